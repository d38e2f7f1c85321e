/*
 * Robolectric tests of how the main screen starts and reacts. They cover the signed-in and guest
 * ways in through UserAuthenticate, the daily sync task scheduled on a signed-in start, and the
 * critical-update prompt fed by push-token registration. They also cover notices carried by push
 * notifications, the double back press to exit, and the offline banner driven by network
 * callbacks. Each test first calls TestSupport.server(); follow(...) is used to step to the screen
 * the previous one started. Sessions and preferences written in one step stay on the application
 * for the later steps of the same test.
 */
package com.zendalix.enjoin.main;

import static com.zendalix.enjoin.TestSupport.follow;
import static com.zendalix.enjoin.TestSupport.visibleTexts;
import static com.zendalix.enjoin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.TestSupport;
import com.zendalix.enjoin.controller.UserAuthenticate;
import com.zendalix.enjoin.service.EventSyncService;
import com.zendalix.enjoin.service.FcmMessagingService;
import com.zendalix.enjoin.service.InstanceIDService;
import com.zendalix.enjoin.view.core.WelcomeScreen;
import com.zendalix.enjoin.view.main.MainScreen;
import com.zendalix.enjoin.view.user.LoginScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import apistub.ApiServer;
import app.data.UserPrefs;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    final Application app = RuntimeEnvironment.getApplication();

    /** Signs in through the login screen's auto sign-in extras, storing the session on the device. */
    void signIn(String email, String password) {
        // The login screen signs in from its "login_usr" and "login_pwd" extras; the screen
        // finishing is taken as the end of sign-in.
        Activity login = TestSupport.launch(LoginScreen.class,
                new Intent(app, LoginScreen.class).putExtra("login_usr", email).putExtra("login_pwd", password));
        waitFor("sign-in", login::isFinishing);
    }

    /** The guest's way in: the welcome screen's "Later". */
    MainScreen guestMainScreen() {
        // Without a stored session, UserAuthenticate leads to the welcome screen, which the
        // assertion checks.
        Activity welcome = follow(TestSupport.launch(UserAuthenticate.class, new Intent(app, UserAuthenticate.class)));
        assertTrue(welcome instanceof WelcomeScreen);
        welcome.findViewById(R.id.welcome_later_button).performClick();
        return (MainScreen) follow(welcome);
    }

    @Test
    public void signedInStartShowsMyEventsAndContactsTabsAndSchedulesDailySync() {
        TestSupport.server();
        // Tasks left from earlier runs are cancelled, so the single task expected below comes only
        // from this start.
        GcmNetworkManager.getInstance(app).cancelAllTasks(EventSyncService.class);
        signIn("ann@example.com", "secret123");
        // With the session stored by signIn, the same entry point now leads to MainScreen.
        Activity main = follow(TestSupport.launch(UserAuthenticate.class, new Intent(app, UserAuthenticate.class)));
        assertTrue(main instanceof MainScreen);
        TabLayout tabs = main.findViewById(R.id.tablayout);
        assertEquals(4, tabs.getTabCount());
        // Tab 1 is my events and tab 2 the profile; both load their content from the server, hence
        // the waits.
        tabs.getTabAt(1).select();
        waitFor("my events", () -> visibleTexts(main).contains("Riverside Music Festival"));
        assertTrue(visibleTexts(main).contains("Active tickets"));
        tabs.getTabAt(2).select();
        waitFor("profile", () -> visibleTexts(main).contains("Ann Archer"));
        assertTrue(visibleTexts(main).contains("Contact list"));
        // A signed-in person sees no sign-up prompt on the profile tab.
        assertFalse(visibleTexts(main).contains("Please sign up to use this feature"));

        List<Task> tasks = GcmNetworkManager.getInstance(app).getScheduledTasks();
        assertEquals(1, tasks.size());
        PeriodicTask sync = (PeriodicTask) tasks.get(0);
        assertEquals(EventSyncService.class.getName(), sync.getServiceName());
        assertEquals("prefetch|[0,60]", sync.getTag());
        // The period is in seconds: 86400 s is one day.
        assertEquals(86400L, sync.getPeriod());
        assertTrue(sync.isPersisted());
    }

    @Test
    public void guestGetsSignUpPromptsAndLeavesOnlyOnASecondBackWithinTwoSeconds() {
        TestSupport.server();
        MainScreen main = guestMainScreen();
        TabLayout tabs = main.findViewById(R.id.tablayout);
        assertEquals("My events", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(2).select();
        // 200 ms lets the guest prompts of the selected tab render before the texts are read.
        TestSupport.settle(200);
        List<String> texts = visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("Want to see your tickets and saved events?")
                && texts.contains("Want to save contacts and make the most of the events you go to?")
                && texts.contains("Please sign up to use this feature"));

        // The first back only shows the toast; the screen stays open.
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 2100 ms is just past the two-second window, so the next back counts as a first press
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse("a back press after two seconds starts over", main.isFinishing());
        // A back right after the previous one falls inside the window and finishes the screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void criticalUpdateFromServerIsPromptedOnceADayAndOpensTheStore() {
        ApiServer server = TestSupport.server();
        // The server will answer registration with version 150 and these release notes.
        server.setVersion(150, "Faster maps.");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a9d3f0c2e1b4");
        // A new push token is registered with the server, which answers with its latest version.
        Robolectric.setupService(FcmMessagingService.class).onNewToken("fcm-local-token");
        // The new token starts InstanceIDService, but Robolectric does not run started services,
        // so the test builds it from that intent and runs its start command by hand.
        Robolectric.buildService(InstanceIDService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Registration is done once the server holds the token and the device has stored 150 as
        // the latest important version.
        waitFor("registration", () -> server.deviceTokens().containsValue("fcm-local-token")
                && new UserPrefs(app).getLatestImportantVersion() == 150);
        // Clears earlier dialogs, so the latest alert dialog is the one this launch shows.
        ShadowAlertDialog.reset();
        MainScreen main = TestSupport.launch(MainScreen.class, new Intent(app, MainScreen.class));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New critical update available", shadowOf(prompt).getTitle().toString());
        assertEquals("Faster maps.", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the store page for this app's package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        ShadowAlertDialog.reset();
        TestSupport.launch(MainScreen.class, new Intent(app, MainScreen.class));
        // A second launch on the same day shows no update dialog.
        assertNull("not again the same day", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noticeFromNotificationShowsOnceBeforeItExpires() {
        TestSupport.server();
        // The push carries the notice as JSON in its "data" field: an id and the text to show.
        Robolectric.setupService(FcmMessagingService.class).onMessageReceived(new RemoteMessage.Builder("to")
                .addData("data", "{\"id\":\"n1\",\"alert\":\"Doors open at nine.\"}").build());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message is expected to post one notification; its content intent is what a tap would
        // start.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        ShadowAlertDialog.reset();
        // buildActivity is used instead of launch so the same screen can be recreated below.
        ActivityController<MainScreen> screen = Robolectric.buildActivity(MainScreen.class, tap).setup();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Doors open at nine.", shadowOf(notice).getMessage().toString());
        ShadowAlertDialog.reset();
        // After recreation the notice stays hidden, so shown-once survives a configuration change.
        screen.recreate();
        assertNull("shown once", ShadowAlertDialog.getLatestAlertDialog());

        // An expiry one millisecond in the past makes the same tap show nothing.
        tap.putExtra("notice_expire", System.currentTimeMillis() - 1);
        TestSupport.launch(MainScreen.class, tap);
        assertNull("expired", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void offlineBannerFollowsTheConnection() {
        TestSupport.server();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored at the end.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        MainScreen main = TestSupport.launch(MainScreen.class, new Intent(app, MainScreen.class));
        View banner = main.findViewById(R.id.mainevent_connection_notice);
        assertEquals(View.GONE, banner.getVisibility());

        // Losing the network is simulated as the system would report it: no active network, then
        // onLost on each registered callback.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(1));
        }
        // Idling runs the banner updates the callbacks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
