package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendalix.enjoin.model.EventListItem;

/**
 * The local list of saved events (event id -> start time in epoch seconds), kept in step with the
 * server's bookmarks so lists can mark saved events without asking the server.
 */
public final class EventReminderScheduler {

    private final SharedPreferences preferences;

    public EventReminderScheduler(Context context) {
        preferences = context.getSharedPreferences("event_reminders", Context.MODE_PRIVATE);
    }

    public void schedule(EventListItem event) {
        // A null event or id is ignored, as in cancel and isScheduled.
        if (event != null && event.getId() != null) {
            // The cast drops any fraction of the start time.
            preferences.edit().putLong(event.getId(), (long) event.getStartdate()).apply();
        }
    }

    public void cancel(String eventId) {
        if (eventId != null) {
            preferences.edit().remove(eventId).apply();
        }
    }

    public boolean isScheduled(String eventId) {
        // Only presence counts; the stored time is not read here.
        return eventId != null && preferences.contains(eventId);
    }
}
