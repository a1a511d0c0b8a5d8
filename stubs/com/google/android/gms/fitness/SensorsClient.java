// Stand-in for Google Fit: SensorsClient. Live step points come from the device's step counter
// sensor (see FitStore).
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.request.SensorRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SensorsClient extends GoogleApi {

    SensorsClient(Context context, GoogleSignInAccount account) {
        super(context, account);
    }

    public Task<Boolean> remove(OnDataPointListener listener) {
        return Tasks.forResult(FitStore.get(context).removeStepListener(listener));
    }

    public Task<Void> add(SensorRequest request, OnDataPointListener listener) {
        try {
            FitStore.checkAccess(account, request.getDataType());
            // Only step deltas work here; other types fail the task, while the public client takes
            // any type some data source offers.
            if (request.getDataType() != DataType.TYPE_STEP_COUNT_DELTA)
                throw new IllegalArgumentException("No sensor on this device for " + request.getDataType().getName());
            FitStore.get(context).addStepListener(listener);
            return Tasks.forResult(null);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
