package heartbeat;

/**
 * Tells which heartbeat, if any, is due with the next request.
 */
public interface HeartbeatReporter {
    enum HeartbeatType { NONE, GLOBAL }

    HeartbeatType getHeartbeatType(String heartbeatsHeader);
}
