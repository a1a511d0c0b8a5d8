// Stand-in for Google Fit: RecordingClient. A subscription makes the store keep the points of that type from the device's
// sensors (see FitStore).
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Subscription;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class RecordingClient extends GoogleApi {

    RecordingClient(Context context, GoogleSignInAccount account) {
        super(context, account);
    }

    public Task<Void> subscribe(DataType dataType) {
        try {
            FitStore.checkAccess(account, dataType);
            FitStore.get(context).subscribe(dataType);
            return Tasks.forResult(null);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    public Task<List<Subscription>> listSubscriptions() {
        return Tasks.forResult(FitStore.get(context).subscriptions());
    }
}
