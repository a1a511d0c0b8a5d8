package events;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

import nc.w_2;

import yc.l_2;

/**
 * Buffers up to 512 events until a consumer subscribes.
 */
public final class EventQueue implements EventSource {
    private final Object lock;
    private final ArrayBlockingQueue<Event> queue;
    private l_2<? super Event, w_2> consumer;

    public EventQueue() {
        this.lock = new Object();
        this.queue = new ArrayBlockingQueue<Event>(512);
    }

    @Override
    public void subscribe(l_2<? super Event, w_2> consumer) {
        // The consumer is swapped and the buffer drained under the lock. Delivery happens outside
        // it, so consumer code never holds the lock. With a null consumer, drained events are
        // discarded.
        ArrayList<Event> list;
        synchronized (this.lock) {
            this.consumer = consumer;
            list = new ArrayList<>();
            this.queue.drainTo(list);
        }
        for (Event event : list) {
            if (consumer == null) {
                continue;
            }
            consumer.invoke(event);

        }
    }
}
