// Stand-in for Google Fit: Fitness (obfuscated z6.c_2; d = getSensorsClient, c =
// getRecordingClient, a = getHistoryClient(Activity, …), b = getHistoryClient(Context, …)).
package z6;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class c_2 {

    /** getHistoryClient(Activity, account) */
    public static g_2 a(Activity activity, GoogleSignInAccount account) {
        return new g_2(activity, account);
    }

    /** getHistoryClient(Context, account) */
    public static g_2 b(Context context, GoogleSignInAccount account) {
        return new g_2(context, account);
    }

    /** getRecordingClient */
    public static i_2 c(Activity activity, GoogleSignInAccount account) {
        return new i_2(activity, account);
    }

    /** getSensorsClient */
    public static k_2 d(Activity activity, GoogleSignInAccount account) {
        return new k_2(activity, account);
    }
}
