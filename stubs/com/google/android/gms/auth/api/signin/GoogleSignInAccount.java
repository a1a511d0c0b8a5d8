// Stand-in for Google Sign-In: GoogleSignInAccount. The account of this device's user; what it may
// do is the set of granted Fit scopes that GoogleSignIn keeps.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import java.util.Set;

public class GoogleSignInAccount {

    private final Context context;

    GoogleSignInAccount(Context context) {
        this.context = context.getApplicationContext();
    }

    public Set<String> getGrantedScopes() {
        return GoogleSignIn.grantedScopes(context);
    }
}
