// Stand-in for Mixpanel's com.mixpanel.android.mpmetrics.MixpanelAPI: records what it is given (tracked events,
// identity, people properties) and sends nothing.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelAPI {
    private static final Map<String, MixpanelAPI> INSTANCES = new HashMap<>();
    /** Stand-in record: each tracked event as {"event": name, "properties": {...}}, oldest first. */
    public final List<JSONObject> tracked = new ArrayList<>();
    private final People people = new People();
    /** Stand-in record: the id given to identify. */
    public String distinctId;

    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI api = INSTANCES.get(token);
        if (api == null) INSTANCES.put(token, api = new MixpanelAPI());
        return api;
    }

    public synchronized void track(String eventName, JSONObject properties) {
        tracked.add(People.put(People.put(new JSONObject(), "event", eventName), "properties", properties));
    }

    public void identify(String distinctId) { this.distinctId = distinctId; }
    public void flush() {}

    /**
     * Leaves the id null, whereas the library generates a fresh anonymous id on reset.
     */
    public synchronized void reset() {
        distinctId = people.distinctId = null;
        people.properties = new JSONObject();
    }

    public People getPeople() { return people; }

    /** Stand-in for MixpanelAPI.People: records the profile properties it is given. */
    public static class People {
        /** Stand-in record: the id given to identify and the profile properties set so far. */
        public String distinctId;
        public JSONObject properties = new JSONObject();

        public void identify(String distinctId) { this.distinctId = distinctId; }
        public synchronized void set(String property, Object value) { put(properties, property, value); }

        static JSONObject put(JSONObject o, String key, Object value) {
            try {
                return o.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
