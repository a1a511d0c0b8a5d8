package app.async;

/**
 * A result of type T that becomes available later.
 */
public interface Callback<T> {
    T getResult();
}
