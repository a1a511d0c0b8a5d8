// Stand-in for Firebase Cloud Messaging: RemoteMessage, a received push. Its data are the string
// extras of the push, leaving out the transport's own keys ("from", "google.*", "gcm.*",
// "collapse_key", "message_type").
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            String value = bundle.getString(key);
            if (value == null || key.equals("from") || key.startsWith("google.") || key.startsWith("gcm.")
                    || key.equals("collapse_key") || key.equals("message_type")) continue;
            data.put(key, value);
        }
        return data;
    }
}
