/*
 * Generic single-method interface that receives a value of type T on success.
 */
package app.callbacks;

public interface Callback<T> {
    void onSuccess(T t);
}
