package tasks;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

/**
 * The result of a piece of work, set once when the work ends: a value or an exception.
 */
public final class Callback<T> {
    private final CountDownLatch done = new CountDownLatch(1);
    private T result;
    private Exception exception;

    Callback() {
    }

    void setResult(T result) {
        this.result = result;
        done.countDown();
    }

    void setException(Exception exception) {
        this.exception = exception;
        done.countDown();
    }

    public boolean isComplete() {
        return done.getCount() == 0;
    }

    /** Waits for the work to end; its exception comes wrapped in an ExecutionException. */
    public T await() throws InterruptedException, ExecutionException {
        done.await();
        if (exception != null) {
            throw new ExecutionException(exception);
        }
        return result;
    }
}
