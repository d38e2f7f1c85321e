package app.data;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.view.event.EventAgendaFragment;
import com.zendalix.enjoin.view.event.EventAttendeeListFragment;
import com.zendalix.enjoin.view.event.EventBoothListFragment;
import com.zendalix.enjoin.view.event.EventGalleryFragment;
import com.zendalix.enjoin.view.event.EventIndoorMapFragment;
import com.zendalix.enjoin.view.event.EventInfoFragment;
import com.zendalix.enjoin.view.event.EventReviewFragment;
import com.zendalix.enjoin.view.event.IndoorMapFragment;
import com.zendalix.enjoin.view.event.PromotionListFragment;

/**
 * The items of an event dashboard, by the id the server sends: 1 info, 2 gallery, 3 agenda,
 * 4 promotions, 5 indoor map, 6 exhibitors, 7 attendees, 8 reviews, 9 questionnaire, 11 indoor map
 * locating a booth.
 */
public final class DashboardLabels {

    private DashboardLabels() {
    }

    /** The tile label, or null for an id the app has no tile for. */
    public static String getLabel(Context context, int id) {
        // Ids 5 and 11 share one label; 10 and any other id give null, so callers must check
        // before showing a tile.
        switch (id) {
            case 1: return context.getString(R.string.toolbar_title_info);
            case 2: return context.getString(R.string.toolbar_title_gallery);
            case 3: return context.getString(R.string.toolbar_title_agenda);
            case 4: return context.getString(R.string.toolbar_title_promotion);
            case 5:
            case 11: return context.getString(R.string.toolbar_title_indoor_map);
            case 6: return context.getString(R.string.toolbar_title_exhibitors);
            case 7: return context.getString(R.string.toolbar_title_attendees);
            case 8: return context.getString(R.string.toolbar_title_reviews);
            case 9: return context.getString(R.string.toolbar_title_questionnaire);
            default: return null;
        }
    }

    /**
     * The page EventDetailScreen shows for the item, with args eventId and eventName; null when the
     * item has no such page (the questionnaire opens its own screen).
     */
    public static Fragment createDetailFragment(Integer id, String eventId, String eventName) {
        Fragment fragment;
        // A null id is switched on as 0, which avoids unboxing a null and so returns null.
        switch (id == null ? 0 : id) {
            case 1: fragment = new EventInfoFragment(); break;
            case 2: fragment = new EventGalleryFragment(); break;
            case 3: fragment = new EventAgendaFragment(); break;
            case 4: fragment = new PromotionListFragment(); break;
            case 5: fragment = new IndoorMapFragment(); break;
            case 6: fragment = new EventBoothListFragment(); break;
            case 7: fragment = new EventAttendeeListFragment(); break;
            case 8: fragment = new EventReviewFragment(); break;
            // Id 11 opens a different page than 5, though both carry the indoor map label.
            case 11: fragment = new EventIndoorMapFragment(); break;
            // The questionnaire (9), 10 and unknown ids give no page.
            default: return null;
        }
        // Every page gets the same two arguments in a new Bundle.
        Bundle args = new Bundle();
        args.putString("eventId", eventId);
        args.putString("eventName", eventName);
        fragment.setArguments(args);
        return fragment;
    }
}
