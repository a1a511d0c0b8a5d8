// Stand-in for Google Fit: HistoryClient (obfuscated z6.g_2; z = readData). Reads aggregate the
// points the recording client kept (see FitStore).
package z6;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class g_2 extends l6.e_2 {

    g_2(Context context, GoogleSignInAccount account) {
        super(context, account);
    }

    /** readData */
    public Task<c7.a_2> z(b7.a_2 request) {
        try {
            for (DataType type : request.getAggregatedDataTypes()) FitStore.checkAccess(account, type);
            return Tasks.forResult(FitStore.get(context).read(request));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
