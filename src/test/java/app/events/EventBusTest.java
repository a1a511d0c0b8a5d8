/*
 * Checks an EventBus run on a same-thread executor: it holds events posted before drainPending and
 * delivers later ones at once. It also routes each event only to subscribers of its own type and
 * stops delivering after unregister.
 */
package app.events;

import static org.junit.Assert.assertEquals;

import app.pubsub.Event;
import app.pubsub.Subscriber;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventBusTest {
    @Test
    public void eventsReachSubscribersOfTheirTypeOnceDrained() {
        EventBus bus = new EventBus(Runnable::run);
        List<String> got = new ArrayList<>();
        Subscriber<String> subscriber = event -> got.add(event.getPayload());
        bus.register(String.class, subscriber);

        bus.post(new Event<>(String.class, "early"));
        assertEquals(0, got.size());
        bus.drainPending();
        assertEquals(List.of("early"), got);

        bus.post(new Event<>(String.class, "late"));
        // This Integer event does not reach the String subscriber, so the list is unchanged.
        bus.post(new Event<>(Integer.class, 7));
        assertEquals(List.of("early", "late"), got);

        bus.unregister(String.class, subscriber);
        bus.post(new Event<>(String.class, "gone"));
        assertEquals(List.of("early", "late"), got);
    }
}
