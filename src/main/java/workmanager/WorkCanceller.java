package workmanager;

import android.content.Context;

import java.util.UUID;

/**
 * Cancels the work identified by id, with workDetails describing it.
 */
public interface WorkCanceller {
    y8.a_2<Void> cancelWork(Context context, UUID id, WorkDetails workDetails);
}
