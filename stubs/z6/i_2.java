// Stand-in for Google Fit: RecordingClient (obfuscated z6.i_2; z = listSubscriptions, A =
// subscribe). A subscription makes the store keep the points of that type from the device's
// sensors (see FitStore).
package z6;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataType;

import java.util.List;

import a7.g_2;

public class i_2 extends l6.e_2 {

    i_2(Context context, GoogleSignInAccount account) {
        super(context, account);
    }

    /** subscribe */
    public z7.i_2<Void> A(DataType dataType) {
        try {
            FitStore.checkAccess(account, dataType);
            FitStore.get(context).subscribe(dataType);
            return z7.i_2.forResult(null);
        } catch (RuntimeException e) {
            return z7.i_2.forException(e);
        }
    }

    /** listSubscriptions */
    public z7.i_2<List<g_2>> z() {
        return z7.i_2.forResult(FitStore.get(context).subscriptions());
    }
}
