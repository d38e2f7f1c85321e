/*
 * Wraps one MixpanelAPI instance as a lazily created singleton that sends named events with
 * optional properties and sets people-profile properties. getInstance has to run first: it loads
 * the enabled-event names from resources into a static set, and until then isEnabled answers false
 * for every name. The track methods send whatever they are given, so any filtering depends on
 * callers. setUserId ties events and the profile to one id, and resetUser drops that link.
 */
package analytics;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.EventListItem;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's tracker over Mixpanel. Only the events listed in R.array.analytics_events are sent;
 * callers check isEnabled before they build the properties.
 */
public final class Analytics {

    private static Analytics instance;
    /**
     * Static and replaced wholesale inside getInstance, so it stays empty until the first
     * getInstance call.
     */
    private static Set<String> enabledEvents = new HashSet<>();

    private final MixpanelAPI mixpanel;

    private Analytics(Context context) {
        // The project token is read from a string resource.
        mixpanel = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token));
    }

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            // The application context is preferred so the singleton does not keep an Activity
            // alive; the fallback covers a context that returns null here.
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            enabledEvents = new HashSet<>(Arrays.asList(app.getResources().getStringArray(R.array.analytics_events)));
            instance = new Analytics(app);
        }
        return instance;
    }

    public static boolean isEnabled(String event) {
        // A null name counts as disabled.
        return event != null && enabledEvents.contains(event);
    }

    public void track(String event, JSONObject properties) {
        mixpanel.track(event, properties);
    }

    public void track(String event) {
        // Sends an empty property object rather than null.
        mixpanel.track(event, new JSONObject());
    }

    public MixpanelAPI.People getPeople() {
        return mixpanel.getPeople();
    }

    public void setUserId(String id) {
        // A null id leaves the current identity as it is; otherwise the id goes to both the event
        // stream and the people profile, so events and profile properties are attributed to the
        // same user.
        if (id != null) {
            mixpanel.identify(id);
            mixpanel.getPeople().identify(id);
        }
    }

    public void setLoginMethod(String method) {
        // A people set replaces the stored value, so only the latest login method is kept.
        mixpanel.getPeople().set("login_method", method);
    }

    public void setSignUpMethod(String method) {
        mixpanel.getPeople().set("sign_up_method", method);
    }

    public void trackShare(EventListItem event) {
        if (event != null) {
            mixpanel.getPeople().set("last_shared_event", event.getName());
        }
    }

    public void trackSearch(String query) {
        mixpanel.getPeople().set("last_search", query);
    }

    public void trackEventView(String name, String id) {
        // The name and the id of the last viewed event are overwritten together by two separate
        // set calls.
        mixpanel.getPeople().set("last_viewed_event", name);
        mixpanel.getPeople().set("last_viewed_event_id", id);
    }

    /** Signing out: later events are no longer tied to the user. */
    public void resetUser() {
        mixpanel.reset();
    }

    /** Sends what is queued; screens call it when they close. */
    public void release() {
        mixpanel.flush();
    }
}
