// Stand-in for Google Fit: HistoryClient. Reads aggregate the points the recording client kept
// (see FitStore).
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class HistoryClient extends GoogleApi {

    HistoryClient(Context context, GoogleSignInAccount account) {
        super(context, account);
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        try {
            for (DataType type : request.getAggregatedDataTypes()) FitStore.checkAccess(account, type);
            // Reads on the caller's thread and returns a finished task, where the public client
            // reads asynchronously.
            return Tasks.forResult(FitStore.get(context).read(request));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
