package app.pubsub;

/**
 * Receives the events of the type it is registered for.
 */
public interface Subscriber<T> {
    void handle(Event<T> event);
}
