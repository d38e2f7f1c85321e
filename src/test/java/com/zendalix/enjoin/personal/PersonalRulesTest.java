/*
 * Checks the edge rules of the personal screens. One test covers behaviour with the server stopped
 * and a cached profile; the other covers how the profile's QR scan treats cancels, links it will
 * not follow, and ids the server refuses to add. mainScreen opens the main screen directly, so it
 * depends on a session already stored by signIn rather than on the launcher. The offline test runs
 * in two rounds: the first, with the server back, fills the cache from which the second, with the
 * server stopped again, must be served.
 */
package com.zendalix.enjoin.personal;

import static com.zendalix.enjoin.TestSupport.visibleTexts;
import static com.zendalix.enjoin.TestSupport.waitFor;
import static com.zendalix.enjoin.personal.MyEventsJobsTest.app;
import static com.zendalix.enjoin.personal.MyEventsJobsTest.launch;
import static com.zendalix.enjoin.personal.MyEventsJobsTest.myEventList;
import static com.zendalix.enjoin.personal.MyEventsJobsTest.row;
import static com.zendalix.enjoin.personal.MyEventsJobsTest.signIn;
import static com.zendalix.enjoin.personal.MyEventsJobsTest.texts;
import static com.zendalix.enjoin.personal.ProfileTabJobsTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.TestSupport;
import com.zendalix.enjoin.model.EventListItem;
import com.zendalix.enjoin.view.ContactDetailActivity;
import com.zendalix.enjoin.view.core.TicketScreen;
import com.zendalix.enjoin.view.eventdetail.BrochurePagerScreen;
import com.zendalix.enjoin.view.main.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import apistub.ApiServer;
import app.data.UserPrefs;

@RunWith(RobolectricTestRunner.class)
public class PersonalRulesTest {

    /** The main screen as the launcher opens it for the stored session, on the given tab. */
    static ActivityController<MainScreen> mainScreen(int tab) {
        // No launcher runs here, so only the stored session decides what the main screen loads.
        ActivityController<MainScreen> main = Robolectric.buildActivity(MainScreen.class, new Intent(app(), MainScreen.class)).setup();
        ((ViewPager) main.get().findViewById(R.id.viewpager)).setCurrentItem(tab);
        return main;
    }

    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener. Reading it
        // by reflection lets a refresh run without a drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // Idling three seconds of looper time lets the refresh's posted and delayed work finish
        // before the caller checks the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void offlineTheProfileOffersRetryOrShowsTheCachedCardPastEventsComeFromCacheAndTicketsSaySo() throws Exception {
        ApiServer server = TestSupport.server();
        signIn("ann@example.com", "secret123");
        // Stopping right after sign-in leaves a session but nothing of the profile cached yet.
        server.stop();

        // Nothing cached yet: the card offers a retry, which loads it once the server is back.
        ActivityController<MainScreen> first = mainScreen(2);
        waitFor("retry offered", () -> first.get().findViewById(R.id.mainprofile_namecard_retry).isShown());
        assertFalse(visibleTexts(first.get()).contains("Ann Archer"));
        // A server is started and the session signed in again before the retry, so the retry has
        // something to load.
        TestSupport.server();
        signIn("ann@example.com", "secret123");
        first.get().findViewById(R.id.mainprofile_namecard_retry_button).performClick();
        UserPrefs prefs = new UserPrefs(app());
        // Once both the card's text and the avatar in preferences have arrived, the profile is
        // cached for the offline round.
        waitFor("card and avatar", () -> visibleTexts(first.get()).contains("Ann Archer") && prefs.getProfileImage() != null);
        first.get().findViewById(R.id.myevent_past_button).performClick();
        // Loading the past events here is what puts them in the cache used offline.
        waitFor("past events", () -> row(myEventList(first.get()), "Autumn Art Show") != null);
        // Destroying the first screen keeps it from reacting during the offline round.
        first.pause().stop().destroy();

        // Offline again: the cached name and picture, the cached past events (also after a pull), and the tickets say so.
        TestSupport.server().stop();
        MainScreen main = mainScreen(2).get();
        ImageView avatar = main.findViewById(R.id.mainprofile_profile_img);
        waitFor("cached card", () -> visibleTexts(main).contains("Ann Archer") && avatar.getDrawable() instanceof BitmapDrawable);
        assertFalse(main.findViewById(R.id.mainprofile_namecard_retry).isShown());
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        main.findViewById(R.id.myevent_past_button).performClick();
        waitFor("cached past events", () -> row(myEventList(main), "Autumn Art Show") != null);
        pullToRefresh((SwipeRefreshLayout) myEventList(main).getParent());
        TestSupport.settle(500);
        // Called only for its layout side effect, so every row is bound before the count below.
        row(myEventList(main), "Autumn Art Show");
        // Counts occurrences by splitting. "x|Autumn Art Show|y|" splits into two pieces, giving
        // one occurrence. The name is always followed by "|", so no trailing empty piece is
        // dropped and the count is exact. Exactly one shows the pull did not add the cached row
        // twice.
        assertEquals(texts(myEventList(main)), 1, texts(myEventList(main)).split("Autumn Art Show").length - 1);

        // Opened directly with an event and the ticket-tail flag. Offline, it must show the
        // connection toast and hide its loading view.
        Activity tickets = TestSupport.launch(TicketScreen.class, new Intent(app(), TicketScreen.class)
                .putExtra("obj", new EventListItem("e1", "Harbour Tech Expo")).putExtra("tickettail", true));
        waitFor("offline toast", () -> "Internet connection problem".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(tickets.findViewById(R.id.loading_screen).isShown());
        TestSupport.server();
    }

    @Test
    public void scanIgnoresCancelsAndLinksWithoutEventCompletesBareLinksAndAddingRefusalsKeepTheCardOpen() throws Exception {
        TestSupport.server();
        MainScreen main = launch("ann@example.com", "secret123", 2).get();
        waitFor("card", () -> visibleTexts(main).contains("Ann Archer"));

        main.findViewById(R.id.mainprofile_namecard_scan_button).performClick();
        // A cancelled scan comes back with no data, and the assert below shows nothing is opened.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        // A booth link that names no event opens nothing.
        assertNull(scan(main, "zipeventapp://booth?bid=b11"));
        // A link without a scheme is still recognised as a brochure, and its id is passed on.
        Intent brochure = scan(main, "127.0.0.1:8089/brochure?id=p12");
        assertEquals(BrochurePagerScreen.class.getName(), brochure.getComponent().getClassName());
        assertEquals("p12", brochure.getStringExtra("brochureSetId"));
        // A link on the server's host that is not a known path opens nothing by itself; a dialog
        // shows the link for the user to confirm.
        assertNull(scan(main, "http://127.0.0.1:8089/agreement"));
        assertEquals("http://127.0.0.1:8089/agreement", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Yourself, someone already in the contacts, or an id nobody has: the server's answer shows, nothing is added.
        String[][] refusals = {{"u1", "You cannot add yourself as a contact."}, {"u5", "This person is already in your contacts."},
                {"no-such-person", app().getString(R.string.error_request_not_found)}};
        for (String[] refusal : refusals) {
            // Text that is not a link is taken as a person's id, so scanning the id yields the
            // intent for that person's card.
            Activity card = TestSupport.launch(ContactDetailActivity.class, scan(main, refusal[0]));
            waitFor("card of " + refusal[0], () -> !card.findViewById(R.id.loading_screen).isShown());
            // Resetting drops earlier dialogs, such as the link prompt or the previous refusal, so
            // the wait below only passes on this save's dialog.
            ShadowAlertDialog.reset();
            card.findViewById(R.id.contact_detail_save).performClick();
            waitFor("refusal of " + refusal[0], () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // For the id nobody has, the expected text is the app's own not-found string resource
            // rather than a message from the server.
            assertEquals(refusal[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertFalse(card.isFinishing());
        }
        // The groups match the seeded state, so no refusal added anyone.
        assertEquals("Harbour Tech Expo:1 Autumn Art Show:1", ContactJobsTest.contactGroups());
    }
}
