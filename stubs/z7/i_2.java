// Stand-in for Google Play services Tasks: Task (obfuscated z7.i_2). A task ends once, with a
// result or an exception; listeners added before or after the end are called on the main thread.
// The other stand-ins end their tasks through setResult/setException.
package z7;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class i_2<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private boolean complete;
    private T result;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<>();

    public static <T> i_2<T> forResult(T result) {
        i_2<T> task = new i_2<>();
        task.setResult(result);
        return task;
    }

    public static <T> i_2<T> forException(Exception e) {
        i_2<T> task = new i_2<>();
        task.setException(e);
        return task;
    }

    public void setResult(T result) {
        finish(result, null);
    }

    public void setException(Exception e) {
        finish(null, e);
    }

    private void finish(T result, Exception e) {
        List<Runnable> run;
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            this.complete = true;
            this.result = result;
            this.exception = e;
            run = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : run) MAIN.post(r);
    }

    private i_2<T> whenDone(Runnable r) {
        synchronized (this) {
            if (!complete) {
                pending.add(r);
                return this;
            }
        }
        MAIN.post(r);
        return this;
    }

    /** addOnCompleteListener */
    public i_2<T> c(d_2<T> listener) {
        return whenDone(() -> listener.a(this));
    }

    /** addOnFailureListener(Activity, …) */
    public i_2<T> d(Activity activity, e_2 listener) {
        return f(listener);
    }

    /** addOnFailureListener */
    public i_2<T> f(e_2 listener) {
        return whenDone(() -> { if (exception != null) listener.a(exception); });
    }

    /** addOnSuccessListener(Activity, …) */
    public i_2<T> g(Activity activity, f_2<? super T> listener) {
        return i(listener);
    }

    /** addOnSuccessListener */
    public i_2<T> i(f_2<? super T> listener) {
        return whenDone(() -> { if (exception == null) listener.a(result); });
    }

    /** getResult */
    public synchronized T n() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    /** isSuccessful */
    public synchronized boolean r() {
        return complete && exception == null;
    }
}
