/*
 * Builds events through a fluent builder and, on commit, emits them to an EventQueue stamped with
 * the device id from whichever provider is set at that moment.
 */
package events;

import java.util.Map;

/**
 * An EventStore whose committed events go to an EventQueue, stamped with the device id.
 */
public final class QueuedEventStore implements EventStore {
    private final EventQueue queue;
    private DeviceIdProvider deviceIdProvider;

    public QueuedEventStore(EventQueue queue) {
        this.queue = queue;
    }

    @Override
    public EventBuilder newBuilder() {
        return new EventBuilder() {
            private String name;
            private String label;
            private Map<String, ? extends Map<String, ?>> params;

            @Override
            public EventBuilder setName(String name) {
                this.name = name;
                return this;
            }

            @Override
            public EventBuilder setLabel(String label) {
                this.label = label;
                return this;
            }

            @Override
            public EventBuilder setParams(Map<String, ? extends Map<String, ?>> events) {
                this.params = events;
                return this;
            }

            @Override
            public void commit() {
                // The provider is read at commit time, not when the builder was made, so one set
                // later still stamps this event; without a provider the device id is null.
                DeviceIdProvider provider = deviceIdProvider;
                // Fields never set go out as null, and each commit emits a fresh Event, so
                // committing twice queues it twice.
                queue.emit(new Event(name, label, params, provider == null ? null : provider.getDeviceId()));
            }
        };
    }

    @Override
    public void setDeviceIdProvider(DeviceIdProvider deviceIdProvider) {
        this.deviceIdProvider = deviceIdProvider;
    }
}
