// Stand-in for the Amplitude analytics SDK's State, the client's identity store (the analytics
// service is not reachable here): holds the device id, made once per client.
package com.amplitude.core;

import java.util.UUID;

public final class State {
    private final String deviceId = UUID.randomUUID().toString();

    public String getDeviceId() {
        return deviceId;
    }
}
