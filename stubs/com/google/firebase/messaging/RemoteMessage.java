// Stand-in for Firebase Messaging's RemoteMessage: made, as the platform makes it, from the extras of the pushed
// intent; "from" is the sender and the other string extras are the message's data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (!key.equals("from") && bundle.get(key) instanceof String) data.put(key, bundle.getString(key));
        }
        return data;
    }

    public String getFrom() {
        return bundle.getString("from");
    }
}
