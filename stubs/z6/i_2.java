// Stand-in for Google Fit: RecordingClient (obfuscated z6.i_2; z = listSubscriptions, A =
// subscribe). A subscription makes the store keep the points of that type from the device's
// sensors (see FitStore).
package z6;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

import a7.g_2;

public class i_2 extends l6.e_2 {

    i_2(Context context, GoogleSignInAccount account) {
        super(context, account);
    }

    /** subscribe */
    public Task<Void> A(DataType dataType) {
        try {
            FitStore.checkAccess(account, dataType);
            FitStore.get(context).subscribe(dataType);
            return Tasks.forResult(null);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    /** listSubscriptions */
    public Task<List<g_2>> z() {
        return Tasks.forResult(FitStore.get(context).subscriptions());
    }
}
