// Stand-in for Google Play services common: GoogleApi (obfuscated l6.e_2), the base of the Google
// Fit clients. It holds the context and the signed-in account the client acts for.
package l6;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public abstract class e_2 {

    protected final Context context;
    protected final GoogleSignInAccount account;

    protected e_2(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }
}
