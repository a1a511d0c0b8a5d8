// Stand-in for Google Play services Tasks: Task (obfuscated z7.i_2). The stand-ins' work is done
// by the time they hand out a task, so a task is made ended, with a result or an exception;
// its listeners are called on the main thread, as Play services calls them.
package z7;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class i_2<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final T result;
    private final Exception exception;

    private i_2(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> i_2<T> forResult(T result) {
        return new i_2<>(result, null);
    }

    public static <T> i_2<T> forException(Exception e) {
        return new i_2<>(null, e);
    }

    /** addOnCompleteListener */
    public i_2<T> c(d_2<T> listener) {
        MAIN.post(() -> listener.a(this));
        return this;
    }

    /** addOnFailureListener(Activity, …) */
    public i_2<T> d(Activity activity, e_2 listener) {
        return f(listener);
    }

    /** addOnFailureListener */
    public i_2<T> f(e_2 listener) {
        if (exception != null) MAIN.post(() -> listener.a(exception));
        return this;
    }

    /** addOnSuccessListener(Activity, …) */
    public i_2<T> g(Activity activity, f_2<? super T> listener) {
        return i(listener);
    }

    /** addOnSuccessListener */
    public i_2<T> i(f_2<? super T> listener) {
        if (exception == null) MAIN.post(() -> listener.a(result));
        return this;
    }

    /** getResult */
    public T n() {
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    /** isSuccessful */
    public boolean r() {
        return exception == null;
    }
}
