// Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage: a push message holding its data map.
package com.google.firebase.messaging;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) { this.bundle = bundle; }

    public String getFrom() { return bundle.getString("from"); }

    /** The data payload: every string entry except the "google."/"gcm." ones and the envelope keys. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String k : bundle.keySet()) {
            Object v = bundle.get(k);
            if (v instanceof String && !k.startsWith("google.") && !k.startsWith("gcm.") && !k.equals("from")
                    && !k.equals("message_type") && !k.equals("collapse_key")) data.put(k, (String) v);
        }
        return data;
    }

    /** The notification payload (keys gcm.notification.title / .body), or null when the message has none. */
    public Notification getNotification() {
        return bundle.containsKey("gcm.notification.title") || bundle.containsKey("gcm.notification.body") ? new Notification() : null;
    }

    public class Notification {
        public String getTitle() { return bundle.getString("gcm.notification.title"); }
        public String getBody() { return bundle.getString("gcm.notification.body"); }
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();

        public Builder(String to) { bundle.putString("google.to", to); }

        public Builder addData(String key, String value) { bundle.putString(key, value); return this; }

        public Builder setData(Map<String, String> data) {
            for (Map.Entry<String, String> e : data.entrySet()) bundle.putString(e.getKey(), e.getValue());
            return this;
        }

        public RemoteMessage build() { return new RemoteMessage(new Bundle(bundle)); }
    }
}
