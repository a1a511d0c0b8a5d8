package workmanager;

import android.content.Context;

import java.util.UUID;

/**
 * Enqueues work under id, carrying workData as its input.
 */
public interface WorkEnqueuer {
    y8.a_2<Void> enqueueWork(Context context, UUID id, androidx.work.b_2 workData);
}
