/*
 * Enqueues work under a given id with its input data, returning a future for the outcome.
 */
package workmanager;

import android.content.Context;

import androidx.work.Data;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

public interface WorkEnqueuer {
    ListenableFuture<Void> enqueueWork(Context context, UUID id, Data workData);
}
