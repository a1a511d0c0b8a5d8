/*
 * Builds and commits named events with a label and nested parameter maps, and accepts a device id
 * provider.
 */
package events;

import java.util.Map;

public interface EventStore {
    EventBuilder newBuilder();
    void setDeviceIdProvider(DeviceIdProvider deviceIdProvider);

    interface EventBuilder {
        EventBuilder setName(String name);
        EventBuilder setLabel(String label);
        EventBuilder setParams(Map<String, ? extends Map<String, ?>> events);
        void commit();
    }
}
