/*
 * Buffers up to 512 events until a consumer subscribes, then hands the buffered ones over and
 * delivers later events directly. One lock guards the consumer and the queue, while consumer calls
 * run outside it.
 */
package events;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class EventQueue implements EventSource {
    private final Object lock;
    private final ArrayBlockingQueue<Event> queue;
    private Function1<? super Event, Unit> consumer;

    public EventQueue() {
        this.lock = new Object();
        this.queue = new ArrayBlockingQueue<Event>(512);
    }

    /**
     * Delivers the event to the consumer, or buffers it while there is none. When the buffer is
     * full, the event is dropped.
     */
    public void emit(Event event) {
        Function1<? super Event, Unit> current;
        synchronized (this.lock) {
            current = this.consumer;
            if (current == null) {
                // offer returns false on a full queue, so the event is discarded without blocking.
                this.queue.offer(event);
                return;
            }
        }
        // Invoked outside the lock so a slow or reentrant consumer does not block other emitters.
        current.invoke(event);
    }

    @Override
    public void subscribe(Function1<? super Event, Unit> consumer) {
        ArrayList<Event> list;
        synchronized (this.lock) {
            this.consumer = consumer;
            list = new ArrayList<>();
            // Draining under the same lock that sets the consumer means no event is left buffered
            // after the switch.
            this.queue.drainTo(list);
        }
        for (Event event : list) {
            // With a null consumer the drained events are simply discarded.
            if (consumer == null) {
                continue;
            }
            consumer.invoke(event);

        }
    }
}
