/*
 * Routes events to subscribers registered per event class, running each handler on the executor
 * chosen at registration. Posts are queued until drainPending() is called once; that call replays
 * them in order and switches the bus to direct delivery for good. Subscriber maps are changed
 * under the object lock. Delivery iterates a concurrent inner map outside the lock, so handlers
 * never run while the lock is held.
 */
package app.events;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import app.pubsub.Event;
import app.pubsub.Subscriber;
import app.pubsub.EventPoster;
import app.pubsub.EventRegistry;

class EventBus implements
        EventRegistry,     // <T> void register(Class<T>, Executor, Subscriber<? super T>) / unregister(...)
        EventPoster {      // void post(Event<?>)

    /** 타입별 구독자 맵: 동시성 안전(HashMap + synchronized). */
    private final Map<Class<?>, ConcurrentHashMap<Subscriber<Object>, Executor>> subscribersByType = new HashMap<>();

    /** 기본 실행기(구독자 등록 시 executor 미지정일 때 사용). */
    private final Executor defaultExecutor;

    /** 버퍼링 큐(초기엔 소비하지 않음). drainPending()에서 한 번에 소비. */
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

    EventBus(Executor defaultExecutor) {
        this.defaultExecutor = defaultExecutor;
    }

    @SuppressWarnings("unchecked")
    private synchronized Set<Map.Entry<Subscriber<Object>, Executor>> subscribersFor(Event<?> event) {
        ConcurrentHashMap<Subscriber<Object>, Executor> subscribers = subscribersByType.get(event.getType());
        return (subscribers != null) ? subscribers.entrySet() : Collections.emptySet();
    }

    @SuppressWarnings("unchecked")
    private static void notifySubscriber(Map.Entry<Subscriber<Object>, Executor> entry, Event<?> event) {
        // The unchecked cast works because subscribers are stored under the class that
        // event.getType() is looked up by.
        entry.getKey().handle((Event<Object>) event);
    }

    // ========= EventRegistry =========
    @Override
    public synchronized <T> void register(Class<T> event_class, Executor executor, Subscriber<? super T> subscriber) {
        Preconditions.checkNotNull(event_class);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(executor);

        // The inner map is created on the first registration for a class.
        if (!this.subscribersByType.containsKey(event_class)) {
            this.subscribersByType.put(event_class, new ConcurrentHashMap<>());
        }
        // The subscriber is the key, so registering it again only replaces its executor, and it
        // still gets one call per event.
        this.subscribersByType.get(event_class).put((Subscriber<Object>) subscriber, executor);
    }

    @Override
    public <T> void register(Class<T> event_class, Subscriber<? super T> subscriber) {
        register(event_class, this.defaultExecutor, subscriber);
    }

    @Override
    public synchronized <T> void unregister(Class<T> event_class, Subscriber<? super T> subscriber) {
        Preconditions.checkNotNull(event_class);
        Preconditions.checkNotNull(subscriber);
        if (!this.subscribersByType.containsKey(event_class)) {
            return;
        }
        ConcurrentHashMap<Subscriber<Object>, Executor> sub = this.subscribersByType.get(event_class);
        sub.remove((Subscriber<Object>) subscriber);
        // Removing the empty inner map keeps lookups for unused classes on the empty-set path.
        if (sub.isEmpty()) {
            this.subscribersByType.remove(event_class);
        }
    }

    // ========= 버퍼링 =========
    /**
     * 쌓아 둔 이벤트를 한 번에 전달하고, 이후로는 버퍼링하지 않는다.
     */
    void drainPending() {
        Collection<Event<?>> toReplay = null;
        // The swap happens under the lock, so only the first call replays and later calls return
        // at once.
        synchronized (this) {
            if (pendingEvents != null) {
                toReplay = pendingEvents;
                pendingEvents = null;
            }
        }
        if (toReplay == null) {
            return;
        }

        // Replay runs outside the lock in queue order. post skips the buffer now because the field
        // is null. Events posted by other threads after the swap can reach subscribers before
        // replayed ones.
        for (Event<?> drainEvent : toReplay) {
            post(drainEvent);
        }
    }

    // ========= EventPoster =========
    /**
     * drainPending() 호출 전에는 큐에 쌓아 두고,
     * 이후에는 구독자별 실행기로 즉시 전달한다.
     */
    public void post(Event<?> event) {
        Preconditions.checkNotNull(event);

        synchronized (this) {
            // The check and the enqueue share the lock with the drain swap, so an event cannot be
            // added to a queue that has already been taken for replay.
            if (pendingEvents != null) {
                pendingEvents.add(event);
                return;
            }
        }

        for (final Map.Entry<Subscriber<Object>, Executor> entry : subscribersFor(event)) {
            // Each handler runs on its own executor. How a thrown exception surfaces depends on
            // that executor.
            entry.getValue().execute(() -> notifySubscriber(entry, event));
            // 위 람다는 subscribersFor() 호출 후 entry 참조를 즉시 캡처하므로 유지 가능
        }
    }
}
