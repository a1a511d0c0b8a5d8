/*
 * Declares equality checking, model application and context access for a generic dispatcher.
 */
package app.dispatch;

import app.context.NetworkUtil;

public interface Dispatcher<R> {
    boolean isEqual(Object a, Object b);
    void apply(Object model);
    NetworkUtil getContext();
}
