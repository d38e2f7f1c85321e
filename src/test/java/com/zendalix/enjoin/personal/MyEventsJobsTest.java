/*
 * Exercises the My events tab and the ticket screens, and supplies helpers the other personal
 * tests reuse: signing in, starting the app through its launcher, finding the tab's current list,
 * locating a row by its text and decoding a shown QR code. launch signs in before running the
 * launcher, so the session is stored by the time the launcher decides where to go. It then builds
 * the main screen from the intent the launcher started. Rows are found by text because texts
 * flattens a view tree into one string, and row first lays the list out tall enough to bind its
 * rows. saved reads bookmark state straight from the server.
 */
package com.zendalix.enjoin.personal;

import static com.zendalix.enjoin.TestSupport.follow;
import static com.zendalix.enjoin.TestSupport.visibleTexts;
import static com.zendalix.enjoin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.TestSupport;
import com.zendalix.enjoin.controller.UserAuthenticate;
import com.zendalix.enjoin.model.EventListItem;
import com.zendalix.enjoin.view.event.EventScreen;
import com.zendalix.enjoin.view.core.InternalWebviewScreen;
import com.zendalix.enjoin.view.core.QRCodeTicketScreen;
import com.zendalix.enjoin.view.core.TicketScreen;
import com.zendalix.enjoin.view.main.MainScreen;
import com.zendalix.enjoin.view.user.LoginScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import app.events.MyEventTabsFragment;

@RunWith(RobolectricTestRunner.class)
public class MyEventsJobsTest {

    /**
     * The Robolectric application, used as context for API helpers, intents and preferences.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in through LoginScreen's e-mail path, with no screen of an earlier test still on the event bus. */
    static void signIn(String email, String password) {
        TestSupport.freshEventBus();
        TestSupport.signIn(email, password);
    }

    /** Signs in, then starts the app as the launcher does and opens the given tab. */
    static ActivityController<MainScreen> launch(String email, String password, int tab) throws Exception {
        signIn(email, password);
        // The launcher decides from the stored session which screen to start; with a signed-in
        // session it is expected to start the main screen.
        Activity launcher = TestSupport.launch(UserAuthenticate.class, new Intent(app(), UserAuthenticate.class));
        // A one-slot array lets the polling lambda keep the intent it finds, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // The launcher may start the next screen later, so the started intent is polled until
        // present.
        waitFor("main screen", () -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        // Building from the launcher's own intent gives the main screen whatever extras the
        // launcher chose.
        ActivityController<MainScreen> main = Robolectric.buildActivity(MainScreen.class, next[0]).setup();
        ((ViewPager) main.get().findViewById(R.id.viewpager)).setCurrentItem(tab);
        return main;
    }

    /**
     * Shortcut for tests that need only the activity and never drive the main screen's lifecycle.
     */
    static MainScreen start(String email, String password, int tab) throws Exception {
        return launch(email, password, tab).get();
    }

    /** The list of the My events tab that shows now (upcoming or past). */
    static RecyclerView myEventList(MainScreen main) {
        // The tab fragment is looked up on each call because the pager may create or replace it as
        // tabs change.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyEventTabsFragment) {
                Fragment shown = f.getChildFragmentManager().findFragmentById(R.id.myevent_container);
                // Returns null while the child fragment or its view does not exist yet. row treats
                // a null list as no match, so callers polling with waitFor keep waiting instead of
                // failing.
                return shown == null || shown.getView() == null ? null : shown.getView().findViewById(R.id.joinedpast_event_recyclerview);
            }
        }
        return null;
    }

    /** The row of a list showing the text, after laying the list out tall enough for all its rows. */
    static View row(RecyclerView list, String text) {
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        // A RecyclerView only creates children for what fits. Scrolling to the end, with the exact
        // 480 by 4000 measure and layout below, makes it bind rows past the first screen before
        // they are searched.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Matching is by substring of a row's flattened text, so a header such as Saved events is
        // found the same way as an event row.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts of a view and its children, each followed by "|". */
    static String texts(View view) {
        // A TextView ends the recursion; leaf views that are not text contribute nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are visited in order, so the result follows layout order. A row with a
                // title A and a nested group holding B gives "A|B|".
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** What a scanner reads from the QR code shown. */
    static String qrText(ImageView view) throws Exception {
        // Precondition: the image must already hold a BitmapDrawable, which is why callers wait
        // for one first; any other drawable fails the cast.
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        // Pixels are read as packed ARGB ints row by row, with the stride equal to the width, the
        // layout RGBLuminanceSource expects.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // The hybrid binarizer turns luminance into black and white before the reader decodes.
        // zxing throws when it finds no code, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    static boolean saved(String eventId) throws Exception {
        // Asks the server for the event's bookmark flag, so a change is shown to be recorded
        // remotely and not only on screen.
        return app.data.AppHelpers.eventApi(app()).getEventDashboard(eventId).execute().body().is_bookmarked();
    }

    @Test
    public void myEventsShowTicketsSavedAndPastEventsAndFollowSavesMadeElsewhere() throws Exception {
        TestSupport.server();
        // Tab 1 is My events; its upcoming list starts with active tickets, followed by saved
        // events.
        MainScreen main = start("ann@example.com", "secret123", 1);
        // The saved event is in the last section, so its row appearing means the whole list has
        // loaded.
        waitFor("saved event", () -> row(myEventList(main), "Spring Food Fair") != null);
        String rows = texts(myEventList(main));
        // The pattern fixes the section order: the ticket header, each ticket event with its
        // count, then the saved header and the saved event. Each .* spans the remaining texts of a
        // row.
        assertTrue(rows, rows.matches("Active tickets\\|Harbour Tech Expo\\|.*Total tickets: 1\\|Riverside Music Festival\\|.*Total tickets: 2\\|.*Saved events\\|Spring Food Fair\\|.*"));

        // A tap on the saved event opens it; unsaving it there takes it off this list, saving it again brings it back.
        row(myEventList(main), "Spring Food Fair").performClick();
        // follow gives the screen the tap opened, so the event page is driven while the main
        // screen stays beneath it.
        Activity event = follow(main);
        View bookmark = event.findViewById(R.id.event_dashboard_screen_bookmark);
        waitFor("event page", () -> bookmark.isShown());
        bookmark.performClick();
        // The main list must follow the change while the event page is still on top. Requiring the
        // Saved events header as well ensures the list was rebuilt, not merely empty or missing,
        // before the row's absence counts.
        waitFor("unsaved list", () -> row(myEventList(main), "Saved events") != null && row(myEventList(main), "Spring Food Fair") == null);
        assertFalse(saved("e3"));
        TestSupport.settle(700); // the bookmark ignores a second tap within 600 ms
        bookmark.performClick();
        waitFor("saved again", () -> row(myEventList(main), "Spring Food Fair") != null);
        assertTrue(saved("e3"));
        event.finish();

        // Long press: View opens the event, Unsave takes it off.
        row(myEventList(main), "Spring Food Fair").performLongClick();
        // Item 0 of the long-press menu is View.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(EventScreen.class.getName(), view.getComponent().getClassName());
        // The event travels as a parcelable under obj, and its id identifies the saved event.
        assertEquals("e3", view.<EventListItem>getParcelableExtra("obj").getId());
        row(myEventList(main), "Spring Food Fair").performLongClick();
        // Item 1 is Unsave.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // The non-empty check keeps a list that is blank during its reload from passing as the row
        // being removed.
        waitFor("unsaved by long press", () -> row(myEventList(main), "Spring Food Fair") == null && !texts(myEventList(main)).isEmpty());
        assertFalse(saved("e3"));

        // Past: the joined events that are over.
        main.findViewById(R.id.myevent_past_button).performClick();
        waitFor("past events", () -> row(myEventList(main), "Autumn Art Show") != null);
        // The past list holds only events that are over, so an event with a current ticket must
        // not appear.
        assertFalse(texts(myEventList(main)).contains("Harbour Tech Expo"));
    }

    @Test
    public void ticketCardOpensTheEventsTicketsWithQrCodesRemarkPageAndFullScreenCode() throws Exception {
        TestSupport.server();
        MainScreen main = start("ann@example.com", "secret123", 1);
        // The ticket cards sit in a pager on the upcoming list, and waiting for the festival's row
        // ensures they have loaded.
        waitFor("ticket cards", () -> row(myEventList(main), "Riverside Music Festival") != null);
        ViewPager cards = main.findViewById(R.id.my_event_ticket_viewpager);
        View card = null;
        for (int i = 0; i < cards.getChildCount(); i++) {
            // The title is a card's first text, so the prefix with its "|" separator picks the
            // festival's own card and not one that merely mentions it.
            if (texts(cards.getChildAt(i)).startsWith("Riverside Music Festival|")) {
                card = cards.getChildAt(i);
            }
        }
        card.performClick();
        Activity tickets = follow(main);
        assertTrue(tickets instanceof TicketScreen);
        // The QR image appears after the tickets load, and qrText cannot read it until it is a
        // BitmapDrawable.
        waitFor("ticket with its QR code", () -> tickets.findViewById(R.id.ticket_tail_qr_code) != null
                && ((ImageView) tickets.findViewById(R.id.ticket_tail_qr_code)).getDrawable() instanceof BitmapDrawable);
        ImageView qr = tickets.findViewById(R.id.ticket_tail_qr_code);
        List<String> texts = visibleTexts(tickets);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("My tickets", "Riverside Music Festival", "Ann Archer", "t21",
                "Weekend pass", "Price: 49 USD", "Valid both days.")));
        assertFalse(texts.contains("t23"));
        // Decoding the shown image proves the code encodes the ticket id, not just that some image
        // is present.
        assertEquals("t21", qrText(qr));

        // The remark button opens its page in the app's web view.
        tickets.findViewById(R.id.ticket_tail_remark_button).performClick();
        Intent page = shadowOf(tickets).getNextStartedActivity();
        assertEquals(InternalWebviewScreen.class.getName(), page.getComponent().getClassName());
        // The page address carries the event's id.
        assertEquals("http://127.0.0.1:8089/ticket?id=e2", page.getStringExtra("url"));

        // The QR code opens full screen; a touch closes it.
        qr.performClick();
        Activity full = follow(tickets);
        assertTrue(full instanceof QRCodeTicketScreen);
        assertTrue(visibleTexts(full).containsAll(Arrays.asList("t21", "Weekend pass")));
        ImageView big = full.findViewById(R.id.qr_code_ticket_image);
        waitFor("full-screen code", () -> big.getDrawable() instanceof BitmapDrawable);
        assertEquals("t21", qrText(big));
        // One ACTION_DOWN at (10, 10), with zero times and zero meta state, is sent with no UP
        // after it, so the screen must close on the down event itself.
        full.findViewById(R.id.qr_code_ticket).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(full.isFinishing());
    }
}
