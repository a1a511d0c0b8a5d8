package app.pubsub;

import java.util.concurrent.Executor;

/**
 * Registers subscribers by event type; without an executor, the registry's default one is used.
 */
public interface EventRegistry {
    <T> void register(Class<T> type, Executor executor, Subscriber<? super T> subscriber);

    <T> void register(Class<T> type, Subscriber<? super T> subscriber);

    <T> void unregister(Class<T> type, Subscriber<? super T> subscriber);
}
