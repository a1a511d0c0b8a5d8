package tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class Callbacks {
    private Callbacks() {
    }

    /** A callback already holding result. */
    public static <T> Callback<T> forResult(T result) {
        Callback<T> callback = new Callback<>();
        callback.setResult(result);
        return callback;
    }

    /** Runs work on executor; the callback gets its value or its exception. */
    public static <T> Callback<T> call(Executor executor, Callable<T> work) {
        Callback<T> callback = new Callback<>();
        executor.execute(() -> {
            try {
                callback.setResult(work.call());
            } catch (Exception e) {
                callback.setException(e);
            }
        });
        return callback;
    }
}
