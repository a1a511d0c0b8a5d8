package heartbeat;

/**
 * A library that wants heartbeats recorded; HeartbeatController stores them only while one is
 * registered.
 */
public interface HeartbeatConsumer {
}
