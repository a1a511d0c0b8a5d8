package events;

/**
 * Gives the device id that events are recorded with.
 */
public interface DeviceIdProvider {
    String getDeviceId();
}
