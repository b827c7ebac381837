package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (no registry serves Firebase here): a data
 * message, whose data are the string extras of the message intent.
 */
public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Every string extra is kept; Firebase's getData leaves out its reserved keys.
                if (value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
    }

    /** The message's data; empty, never null, when it has none. */
    public Map<String, String> getData() {
        return data;
    }
}
