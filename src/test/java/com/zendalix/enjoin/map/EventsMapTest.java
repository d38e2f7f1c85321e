/*
 * Robolectric tests of the map tab of the main screen. openMap builds MainScreen, pages to index
 * 3, waits for the EventsMapFragment to be visible and captures its GoogleMap through getMapAsync.
 * The fields it fills, and the menu that pickRange builds, are shared by the helpers, so openMap
 * must run first. pickRange drives the fragment's date filter popup, and assertVenues waits for
 * the marker titles and the found-count text to match. The tests check what each date range shows,
 * that a marker's event list opens EventScreen, and that the saved-only checkbox keeps only events
 * with a reminder.
 */
package com.zendalix.enjoin.map;

import static com.zendalix.enjoin.TestSupport.visibleTexts;
import static com.zendalix.enjoin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.TestSupport;
import com.zendalix.enjoin.model.EventListItem;
import com.zendalix.enjoin.view.event.EventScreen;
import com.zendalix.enjoin.view.event.EventsMapFragment;
import com.zendalix.enjoin.view.main.MainScreen;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.TreeSet;

import storage.EventReminderScheduler;

/** The events map, the main screen's map tab. */
@RunWith(RobolectricTestRunner.class)
public class EventsMapTest {

    final Application app = RuntimeEnvironment.getApplication();
    AppCompatActivity host;
    EventsMapFragment fragment;
    GoogleMap map;
    /**
     * Built once by pickRange and reused, so the date action and its label stay the same views
     * across picks.
     */
    Menu menu;

    void openMap() {
        // setup takes the activity through create, start and resume before the tab is changed.
        host = Robolectric.buildActivity(MainScreen.class).setup().get();
        ((ViewPager) host.findViewById(R.id.viewpager)).setCurrentItem(3);
        waitFor("the map tab", () -> host.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof EventsMapFragment && f.isVisible()));
        // get() throws if no map fragment exists; the wait above makes sure one is visible.
        fragment = (EventsMapFragment) host.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof EventsMapFragment).findFirst().get();
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.MapView)).getMapAsync(m -> map = m);
        // The map is captured asynchronously; the wait ends once it exists and the default range
        // has placed markers.
        waitFor("today's events", () -> map != null && !map.getMarkers().isEmpty());
    }

    Set<String> venues() {
        // Marker titles are venue names; the set drops order and duplicates, so two markers at one
        // venue count once.
        Set<String> venues = new TreeSet<>();
        for (Marker marker : map.getMarkers()) {
            venues.add(marker.getTitle());
        }
        return venues;
    }

    /** Waits until the map marks these venues (one event each here) and says how many events it found. */
    void assertVenues(String... expected) {
        waitFor(Set.of(expected).toString(), () -> venues().equals(Set.of(expected)));
        // The count equals the number of venues only because each venue here holds one event.
        assertTrue(visibleTexts(host).contains("Events found: " + expected.length));
    }

    /** Picks a range in the popup that the date action of the fragment's menu opens. */
    void pickRange(int position) {
        if (menu == null) {
            // The PopupMenu serves only as a source of a Menu for the fragment to fill through its
            // own option callbacks.
            menu = new PopupMenu(host, host.getWindow().getDecorView()).getMenu();
            fragment.onCreateOptionsMenu(menu, host.getMenuInflater());
            fragment.onPrepareOptionsMenu(menu);
        }
        // Clicking the date action's view opens the ranges popup; its ListView is read from the
        // latest popup window.
        menu.findItem(R.id.action_explore_map_date_filter).getActionView().performClick();
        ListView ranges = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Position doubles as the id; the view argument is null because no row view is needed.
        ranges.performItemClick(null, position, position);
    }

    @Test
    public void eachDateRangeLoadsItsEventsAndAMarkerListsItsEventsThatOpen() {
        TestSupport.server();
        openMap();
        assertVenues("Harbour Hall");
        pickRange(1);
        assertVenues("Harbour Hall");
        pickRange(2);
        assertVenues("Harbour Hall", "Riverside Park");
        pickRange(3);
        assertVenues("Market Square");
        pickRange(5);
        assertVenues("Library Hall");
        pickRange(4);
        assertVenues("Harbour Hall", "Market Square", "Riverside Park");
        TextView label = menu.findItem(R.id.action_explore_map_date_filter).getActionView().findViewById(R.id.filter_menu_text);
        // Position 4, picked last, is labelled "This month" and covers the venues of ranges 2 and
        // 3.
        assertEquals("This month", label.getText().toString());

        Marker park = map.getMarkers().stream().filter(m -> m.getTitle().equals("Riverside Park")).findFirst().get();
        assertEquals("Total event: 1", park.getSnippet());
        map.performMarkerClick(park);
        waitFor("venue's events", () -> visibleTexts(host).contains("Riverside Music Festival"));
        RecyclerView list = host.findViewById(R.id.explore_map_recyclerview);
        // Riverside Park holds one event, so position 0 of its list is e2.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent event = shadowOf(host).getNextStartedActivity();
        assertEquals(EventScreen.class.getName(), event.getComponent().getClassName());
        assertEquals("e2", ((EventListItem) event.getParcelableExtra("obj")).getId());
    }

    @Test
    public void savedOnlyKeepsTheEventsWithAReminder() {
        TestSupport.server();
        EventListItem saved = new EventListItem("e2");
        // A reminder scheduled for e2 makes it a saved event.
        new EventReminderScheduler(app).schedule(saved);
        openMap();
        pickRange(4);
        assertVenues("Harbour Hall", "Market Square", "Riverside Park");
        ((CheckBox) host.findViewById(R.id.explore_map_date_filter_checkbox)).setChecked(true);
        // Only e2's venue, Riverside Park, is left when saved-only is on; unchecking brings back
        // all three venues of the range.
        assertVenues("Riverside Park");
        ((CheckBox) host.findViewById(R.id.explore_map_date_filter_checkbox)).setChecked(false);
        assertVenues("Harbour Hall", "Market Square", "Riverside Park");
    }
}
