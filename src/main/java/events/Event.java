package events;

import java.util.Map;

/**
 * A named event with its label, parameters and the device id it was recorded on.
 */
public final class Event {
    private final String name;
    private final String label;
    private final Map<String, ? extends Map<String, ?>> params;
    private final String deviceId;

    public Event(String name, String label, Map<String, ? extends Map<String, ?>> params, String deviceId) {
        this.name = name;
        this.label = label;
        this.params = params;
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public Map<String, ? extends Map<String, ?>> getParams() {
        return params;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
