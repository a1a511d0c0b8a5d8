// Stand-in for Google Fit: SensorsClient (obfuscated z6.k_2; z = add, A = remove). Live step
// points come from the device's step counter sensor (see FitStore).
package z6;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import b7.b_2;
import b7.c_2;

public class k_2 extends l6.e_2 {

    k_2(Context context, GoogleSignInAccount account) {
        super(context, account);
    }

    /** remove */
    public Task<Boolean> A(b_2 listener) {
        return Tasks.forResult(FitStore.get(context).removeStepListener(listener));
    }

    /** add */
    public Task<Void> z(c_2 request, b_2 listener) {
        try {
            FitStore.checkAccess(account, request.getDataType());
            if (request.getDataType() != DataType.e)
                throw new IllegalArgumentException("No sensor on this device for " + request.getDataType().getName());
            FitStore.get(context).addStepListener(listener);
            return Tasks.forResult(null);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
