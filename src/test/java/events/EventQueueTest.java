/*
 * Commits two events through a QueuedEventStore over a shared EventQueue: the one committed before
 * any subscriber is held and handed over during subscribe, with its name, label, nested params and
 * the provider's device id, and the later one is delivered at once.
 */
package events;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.junit.Test;

public class EventQueueTest {
    @Test
    public void committedEventsAreBufferedUntilSubscribedThenDelivered() {
        EventQueue queue = new EventQueue();
        EventStore store = new QueuedEventStore(queue);
        store.setDeviceIdProvider(() -> "device-1");
        store.newBuilder().setName("open").setLabel("home").setParams(Map.of("screen", Map.of("id", 3))).commit();

        List<Event> got = new ArrayList<>();
        queue.subscribe(event -> {
            got.add(event);
            // A Kotlin function type returning Unit needs Unit.INSTANCE when written in Java.
            return Unit.INSTANCE;
        });
        // One event present right after subscribe shows the buffered event is replayed inside the
        // subscribe call.
        assertEquals(1, got.size());
        assertEquals("open", got.get(0).getName());
        assertEquals("home", got.get(0).getLabel());
        assertEquals(3, got.get(0).getParams().get("screen").get("id"));
        assertEquals("device-1", got.get(0).getDeviceId());

        store.newBuilder().setName("close").commit();
        assertEquals(2, got.size());
        assertEquals("close", got.get(1).getName());
    }
}
