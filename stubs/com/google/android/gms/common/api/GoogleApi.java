// Stand-in for Google Play services common: GoogleApi, the base of the Google Fit clients. It
// holds the context and the signed-in account the client acts for.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public abstract class GoogleApi {

    protected final Context context;
    protected final GoogleSignInAccount account;

    protected GoogleApi(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }
}
