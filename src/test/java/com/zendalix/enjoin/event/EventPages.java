package com.zendalix.enjoin.event;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.TestSupport;
import com.zendalix.enjoin.api.EventInterface;
import com.zendalix.enjoin.model.EventListItem;
import com.zendalix.enjoin.view.core.EventDetailScreen;
import com.zendalix.enjoin.view.event.EventScreen;

import org.robolectric.RuntimeEnvironment;

import app.data.AppHelpers;

/** Opens an event's screens as the app does, and taps what a person taps on them. */
final class EventPages {

    /** This test's application (a static field would keep the first test's, with its preferences). */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The server's address as the app knows it (R.string.app_url). */
    static String url(String path) {
        return app().getString(R.string.app_url) + path;
    }

    private EventPages() {
    }

    /** Before each test: a new default event bus, as a fresh app process has (screens of earlier tests stay
     *  subscribed to the old one), and spinners that, as on a device, call their listener only on a change. */
    static void freshApp() throws Exception {
        // The bus is replaced first, so screens opened by this test subscribe only to the new one.
        TestSupport.freshEventBus();
        // This property is cleared again in each test's @After.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /** The app's event service, as the signed-in (or guest) device calls it. */
    static EventInterface api() {
        return AppHelpers.eventApi(app());
    }

    /** On the sign-in prompt: "Sign in", and the login screen comes back signed in (as LoginScreen does). */
    static void signInFromPrompt(Activity screen, String email, String password) throws Exception {
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // This consumes the login intent; receiveResult needs that same intent to route the result
        // back to the screen.
        Intent login = started(screen);
        // The session is stored before the result arrives, so the screen reloads as signed in.
        signIn(email, password);
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent());
        TestSupport.settle(500);
    }

    /** Whether the server lists the user among the event's attendees. */
    static boolean attends(String userId, String eventId) {
        try {
            // Only the first attendee page is checked, so a user listed on a later page counts as
            // not attending.
            return api().getAttendee(eventId, 1).execute().body().stream().anyMatch(a -> a.getId().equals(userId));
        } catch (java.io.IOException e) {
            // IOException is rethrown unchecked, so callers inside assertions and lambdas need not
            // declare it.
            throw new AssertionError(e);
        }
    }

    /** Stores a signed-in session the way the login screen does. */
    static void signIn(String email, String password) throws Exception {
        TestSupport.storeSession(email, password);
    }

    /** The event as a list (explore, search, map, my events) hands it to EventScreen, once its dashboard shows. */
    static EventScreen dashboard(String name) throws Exception {
        // The first search hit is taken, so the name must match that event before any other.
        EventListItem item = api().getEventSearch(1, name, null).execute().body().get(0);
        EventScreen screen = TestSupport.launch(EventScreen.class, new Intent(app(), EventScreen.class).putExtra("obj", item));
        // The grid is missing before the content is inflated and empty before the data arrives;
        // both are waited out.
        TestSupport.waitFor("dashboard of " + name, () -> screen.findViewById(R.id.event_dashboard_screen_gridview) != null
                && ((ViewGroup) screen.findViewById(R.id.event_dashboard_screen_gridview)).getChildCount() > 0);
        return screen;
    }

    /** An event page as a dashboard tile (or a booth's "locate") opens it. */
    static EventDetailScreen page(int dashboardId, String eventId, String boothId) {
        // boothId may be null; the extra is then present but null.
        return TestSupport.launch(EventDetailScreen.class, new Intent(app(), EventDetailScreen.class)
                .putExtra("toolbar_title", "Harbour Tech Expo").putExtra("event_id", eventId)
                .putExtra("dashboard_id", dashboardId).putExtra("booth_id", boothId));
    }

    /** Waits until the text shows, then taps the nearest clickable view around it. */
    static void tap(Activity activity, String text) {
        TestSupport.waitFor("'" + text + "' on " + activity.getClass().getSimpleName(), () -> find(activity.getWindow().getDecorView(), text) != null);
        // The view is found again because waitFor does not hand back what it found.
        View view = find(activity.getWindow().getDecorView(), text);
        // Climbs to the nearest view with a click listener; it stops at the window's root, which
        // is clicked if nothing has a listener.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        TestSupport.settle(100);
    }

    static View find(View view, String text) {
        // A hidden view hides its whole subtree; the search is depth-first, so the first match in
        // child order wins.
        if (!view.isShown()) {
            return null;
        }
        // The whole text must match exactly; contentEquals also compares styled text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the dialog on top shows the text. */
    static boolean dialogShows(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, and only while it is still showing.
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
    }

    /** A finger's tap on the view at (x, y) in its own coordinates. */
    static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t; the up comes 50 ms later, well within a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A single tap is confirmed once the double-tap time has passed on the device's clock.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        TestSupport.settle(100);
    }

    /** Opens the screen the intent names, as the device would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // The cast is unchecked: if T does not match the class in the intent, the failure shows up
        // at the caller's assignment.
        return TestSupport.launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** The view after a frame is drawn, as the device draws the screen (Robolectric draws nothing itself). */
    static <V extends View> V drawn(V view) {
        // Width and height are at least 1 because a bitmap cannot be created with a zero size.
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)));
        return view;
    }

    /** The next screen the activity (or the app, for screens started from its context) opened. */
    static Intent started(Activity activity) {
        Intent[] next = new Intent[1];
        // Each call removes the intent it returns, so repeated calls step through the screens in
        // order; the activity's own starts are checked before the application's.
        TestSupport.waitFor("a started screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                || (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }
}
