/*
 * Runs event screens against the local API server and checks rules shared by app and server: a
 * notification opening an event by id with its booth on top, joining from a booth page and refusal
 * for a past event, the saved state following the server and staying unsaved when saving fails,
 * and the indoor map built from cached floors. Each test resets the server's data, and freshApp
 * gives a new event bus and real spinner selection before each test.
 */
package com.zendalix.enjoin.event;

import static com.zendalix.enjoin.TestSupport.visibleTexts;
import static com.zendalix.enjoin.TestSupport.waitFor;
import static com.zendalix.enjoin.event.EventPages.api;
import static com.zendalix.enjoin.event.EventPages.app;
import static com.zendalix.enjoin.event.EventPages.open;
import static com.zendalix.enjoin.event.EventPages.started;
import static com.zendalix.enjoin.event.EventPages.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.TestSupport;
import com.zendalix.enjoin.controller.UserAuthenticate;
import com.zendalix.enjoin.customview.IndoorMapSubsamplingScaleImageView;
import com.zendalix.enjoin.model.NotificationInfo;
import com.zendalix.enjoin.view.core.EventDetailScreen;
import com.zendalix.enjoin.view.event.EventScreen;
import com.zendalix.enjoin.view.eventdetail.BoothScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import apistub.ApiServer;
import storage.EventReminderScheduler;

@RunWith(RobolectricTestRunner.class)
public class EventRulesTest {

    @Before
    public void freshApp() throws Exception {
        EventPages.freshApp();
    }

    /**
     * The property is system-wide, so it is cleared for test classes that run after this one.
     */
    @After
    public void defaultSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void notificationOpensEventByIdFilledFromServerWithItsBoothOnTop() throws Exception {
        TestSupport.server();
        // The notification as parsed from JSON: event e1, booth b11, and a flag that the event has
        // a booth.
        NotificationInfo note = new Gson().fromJson("{\"eid\":\"e1\",\"bid\":\"b11\",\"has_booth\":true}", NotificationInfo.class);
        UserAuthenticate start = TestSupport.launch(UserAuthenticate.class, new Intent(app(), UserAuthenticate.class).putExtra("open_event", note));
        // UserAuthenticate may start another screen before the event screen, so one more started
        // screen is taken when the first is not EventScreen.
        Intent event = started(start);
        if (!event.getComponent().getClassName().equals(EventScreen.class.getName())) {
            event = started(start);
        }
        EventScreen screen = open(event);
        // These texts show only once the event fetched by its id fills the dashboard.
        waitFor("dashboard by id", () -> visibleTexts(screen).containsAll(java.util.Arrays.asList("Harbour Tech Expo", "Harbour Hall", "Exhibitors")));
        // With has_booth set, the event screen itself starts the booth page for b11.
        Intent booth = started(screen);
        assertEquals(BoothScreen.class.getName(), booth.getComponent().getClassName());
        assertEquals("b11", booth.getStringExtra("booth_id"));
    }

    @Test
    public void joinRefusedForPastEventAndJoinFromBoothPageShowsOnDashboard() throws Exception {
        TestSupport.server();
        EventPages.signIn("cara@example.com", "carapass1");
        // Joining from a booth's questionnaire while the dashboard waits behind.
        ActivityController<EventScreen> dashboard = Robolectric.buildActivity(EventScreen.class,
                new Intent(app(), EventScreen.class).putExtra("eventId", "e2")).setup();
        waitFor("dashboard", () -> visibleTexts(dashboard.get()).contains("Get ticket"));
        // Pausing and stopping puts the dashboard in the background behind the booth page;
        // restarting it later must pick up the join.
        dashboard.pause().stop();
        BoothScreen booth = TestSupport.launch(BoothScreen.class, new Intent(app(), BoothScreen.class)
                .putExtra("eventId", "e2").putExtra("booth_id", "b21").putExtra("eventName", "Riverside Music Festival"));
        waitFor("booth page", () -> booth.findViewById(R.id.booth_action_button).isShown());
        booth.findViewById(R.id.booth_action_button).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("booth page reloads after the join", booth::isFinishing);
        // The server itself must list user u6 as attending e2.
        assertTrue(EventPages.attends("u6", "e2"));
        dashboard.restart().resume();
        waitFor("dashboard shows the join", () -> visibleTexts(dashboard.get()).contains("I am going"));

        // An event that is over cannot be joined: the server says why, and nothing changes.
        EventScreen past = EventPages.dashboard("Autumn");
        tap(past, "Going");
        waitFor("refusal", () -> EventPages.dialogShows("This event is over or canceled."));
        // The label stays Going, and the server holds no ticket for e4.
        assertTrue(visibleTexts(past).contains("Going"));
        assertTrue(api().getTicketList("e4").execute().body().isEmpty());
    }

    @Test
    public void savedStateFollowsServerAndFailedSaveStaysUnsaved() throws Exception {
        ApiServer server = TestSupport.server();
        EventPages.signIn("ann@example.com", "secret123");
        // Reads the same device preferences the app stores saved events in.
        EventReminderScheduler reminders = new EventReminderScheduler(app());
        // Saved on the server (another device): the dashboard schedules the reminder here too.
        EventPages.dashboard("Spring");
        // e3 is saved on the server only, so it is the dashboard that stores it on the device.
        waitFor("reminder of the saved event", () -> reminders.isScheduled("e3"));

        EventScreen screen = EventPages.dashboard("Harbour");
        // With the server down the bookmark tap fails; the settle lets the failure arrive.
        server.stop();
        try {
            screen.findViewById(R.id.event_dashboard_screen_bookmark).performClick();
            TestSupport.settle(1500);
        } finally {
            // Started again in finally so later tests find the server running even when the tap
            // throws.
            ApiServer.start();
        }
        assertFalse(reminders.isScheduled("e1"));
        // The bookmark icon must still be the unsaved one, read from the resource id it was
        // created from.
        assertEquals(R.drawable.ic_not_bookmark, shadowOf(((android.widget.ImageView) screen.findViewById(R.id.event_dashboard_screen_bookmark)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void indoorMapFromCachedFloorsListsFloorsAndPlacesBooths() throws Exception {
        TestSupport.server();
        // Loading page 6, the exhibitors, fills the floor cache that page 5, the floor plan,
        // reads.
        EventDetailScreen exhibitors = EventPages.page(6, "e1", null);
        waitFor("exhibitors", () -> visibleTexts(exhibitors).contains("ChipForge"));
        // The floors are now cached: the floor-plan page reads them from the cache.
        EventDetailScreen plan = EventPages.page(5, "e1", null);
        Spinner floors = plan.findViewById(R.id.event_indoor_map_spinner);
        waitFor("floors", () -> floors.getCount() == 2 && visibleTexts(plan).contains("Hall A"));
        IndoorMapSubsamplingScaleImageView image = plan.findViewById(R.id.MapView);
        // Each check draws a frame first, since Robolectric draws nothing itself, until three
        // booth locations are placed.
        waitFor("booths placed", () -> EventPages.drawn(image).getLocationList().size() == 3);
    }
}
