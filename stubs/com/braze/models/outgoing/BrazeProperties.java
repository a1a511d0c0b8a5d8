// Stand-in for the Braze SDK's BrazeProperties (event properties sent to the marketing service,
// not reachable here): keeps the JSON object it is given.
package com.braze.models.outgoing;

import org.json.JSONObject;

public class BrazeProperties {
    public final JSONObject properties;

    public BrazeProperties(JSONObject properties) {
        this.properties = properties;
    }
}
