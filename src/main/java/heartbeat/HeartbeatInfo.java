/*
 * Supplies stored heartbeats as an encoded string through an asynchronous Callback.
 */
package heartbeat;

import tasks.Callback;

public interface HeartbeatInfo {
    Callback<String> getEncodedHeartbeats();
}
