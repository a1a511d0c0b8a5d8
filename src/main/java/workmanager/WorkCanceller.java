/*
 * Cancels the work with the given id and details, returning a future for the outcome.
 */
package workmanager;

import android.content.Context;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

public interface WorkCanceller {
    ListenableFuture<Void> cancelWork(Context context, UUID id, WorkDetails workDetails);
}
