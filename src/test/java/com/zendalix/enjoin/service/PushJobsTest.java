/*
 * Feeds push messages into FcmMessagingService and GcmIntentService, and checks the notifications
 * they post, what their actions and taps open, and how push tokens are registered through
 * InstanceIDService. Event pushes carry the event's dashboard, which payload() fetches from the
 * running API server. A tap is replayed with tap(), which sends the notification's saved intent
 * through a Parcel before it is launched. Token tests run the IntentService the code started, with
 * runStartedService, and then check UserPrefs and the server's deviceTokens map keyed by
 * ANDROID_ID. Stopping the server covers the offline paths: text-only notifications, and tokens
 * that are not kept.
 */
package com.zendalix.enjoin.service;

import static com.zendalix.enjoin.TestSupport.visibleTexts;
import static com.zendalix.enjoin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zendalix.enjoin.TestSupport;
import com.zendalix.enjoin.controller.UserAuthenticate;
import com.zendalix.enjoin.model.EventDashboardItem;
import com.zendalix.enjoin.view.event.EventScreen;
import com.zendalix.enjoin.view.main.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import apistub.ApiServer;
import app.data.UserPrefs;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * Static accessor, so that the static helpers can reach Robolectric's application.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * All notifications posted to the shadow NotificationManager. Tests read index 0 only when one
     * notification is expected.
     */
    static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The push payload as the server sends it: the notice, and the event's dashboard when it has one. */
    static String payload(String alert, String eventId, String name) throws Exception {
        // Builds the JSON string placed under the message's "data" key. Without an eventId it
        // holds only id and alert, the form used for news pushes. With an eventId, the dashboard
        // is fetched synchronously from the server, so the server must be up during the call. That
        // is why the offline test builds its payloads before server.stop(). Every payload uses the
        // id n1.
        JsonObject data = new JsonObject();
        data.addProperty("id", "n1");
        data.addProperty("alert", alert);
        if (eventId != null) {
            EventDashboardItem dashboard = app.data.AppHelpers.eventApi(app()).getEventDashboard(eventId).execute().body();
            data.addProperty("eid", eventId);
            data.addProperty("name", name);
            data.add("dashboard", new Gson().toJsonTree(dashboard));
        }
        return data.toString();
    }

    /** Taps the notification: its intent crosses to the system and back (as a parcel). */
    static Intent tap(Notification notification) {
        // Writing the intent into a Parcel and reading it back makes the launched intent hold only
        // what survives marshalling, as an intent returned by the system would. The parcel is
        // recycled once the copy is made.
        Intent saved = shadowOf(notification.contentIntent).getSavedIntent();
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return intent;
    }

    @Test
    public void fcmEventPushShowsPictureWithActionsAndTapOpensTheEvent() throws Exception {
        TestSupport.server();
        // create() runs the service's onCreate before any message is handed in.
        FcmMessagingService service = Robolectric.buildService(FcmMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("123456789012@fcm.googleapis.com")
                .addData("data", payload("Doors open at nine!", "e1", "Harbour Tech Expo")).build());
        waitFor("event notification", () -> !notifications().isEmpty());

        Notification notification = notifications().get(0);
        assertEquals("Harbour Tech Expo", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Doors open at nine!", notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        // Event notifications are grouped by their event id.
        assertEquals("e1", notification.getGroup());
        assertNotNull("cover from the server as big picture", notification.extras.get(NotificationCompat.EXTRA_PICTURE));
        assertNotNull("logo from the server", notification.getLargeIcon());
        // The two actions: the first opens the questionnaire screen, and the second shares text
        // that includes the venue, Harbour Hall.
        assertEquals(2, notification.actions.length);
        assertEquals("com.zendalix.enjoin.view.eventdetail.QuestionaireActivity",
                shadowOf(notification.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        Intent share = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Harbour Hall"));

        // The tap opens the app through the launcher, which puts the event on top of the first screen.
        Intent open = tap(notification);
        // The tap is addressed to UserAuthenticate, not straight to EventScreen. The start screen
        // launched from it is what starts EventScreen.
        assertEquals(UserAuthenticate.class.getName(), open.getComponent().getClassName());
        Activity start = TestSupport.launch(UserAuthenticate.class, open);
        Activity event = TestSupport.follow(start);
        assertTrue(event instanceof EventScreen);
        waitFor("event page", () -> visibleTexts(event).contains("Harbour Tech Expo"));
    }



    @Test
    public void newsPushesAreGroupedAndTapShowsTheNoticeOnTheMainScreen() throws Exception {
        TestSupport.server();
        FcmMessagingService service = Robolectric.buildService(FcmMessagingService.class).create().get();
        // Two news pushes without an event id, so a group summary is expected to be posted with
        // them.
        service.onMessageReceived(new RemoteMessage.Builder("to").addData("data", payload("Early-bird tickets end tonight", null, null)).build());
        service.onMessageReceived(new RemoteMessage.Builder("to").addData("data", payload("New events this week", null, null)).build());
        TestSupport.settle(100);

        Notification first = null;
        Notification summary = null;
        // Sorts the posted notifications: the one with FLAG_GROUP_SUMMARY set is the summary, and
        // the first notice is found by its text.
        for (Notification n : notifications()) {
            if ((n.flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
                summary = n;
            } else if ("Early-bird tickets end tonight".equals(String.valueOf(n.extras.getCharSequence(NotificationCompat.EXTRA_TEXT)))) {
                first = n;
            }
        }
        // Three in all: two notices plus one summary, whose text lines count the two notices.
        assertEquals(3, notifications().size());
        // News notices use the app name as their title and share the group_no_event group.
        assertEquals("Enjoin", first.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("group_no_event", first.getGroup());
        assertEquals(2, summary.extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES).length);

        // Tapping a news notice opens MainScreen, which is expected to show the notice's text in
        // an alert dialog.
        Intent open = tap(first);
        assertEquals(MainScreen.class.getName(), open.getComponent().getClassName());
        TestSupport.launch(MainScreen.class, open);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Early-bird tickets end tonight", shadowOf(notice).getMessage().toString());
    }

    @Test
    public void pushesWithoutMessageOrFromStrangersAreDroppedAndOfflineEventPushIsTextOnly() throws Exception {
        ApiServer server = TestSupport.server();
        FcmMessagingService fcm = Robolectric.buildService(FcmMessagingService.class).create().get();
        // Three messages that are expected to post nothing: an event push with an empty alert, an
        // FCM message without a "data" key, and a GCM message from sender "999".
        fcm.onMessageReceived(new RemoteMessage.Builder("to").addData("data", payload("", "e1", "Harbour Tech Expo")).build());
        fcm.onMessageReceived(new RemoteMessage.Builder("to").addData("other", "x").build());
        Bundle data = new Bundle();
        data.putString("data", payload("Hello", null, null));
        Robolectric.buildService(GcmIntentService.class).create().get().onMessageReceived("999", data);
        TestSupport.settle(1000);
        assertTrue(notifications().isEmpty());

        // Server unreachable: the event push still comes, as text without pictures, with the dashboard's actions.
        String longMessage = payload("The opening keynote moves to Hall B, please follow the signs from the entrance.", "e1", "Harbour Tech Expo");
        // Both remaining payloads are built while the server is still up. In the second, the venue
        // is removed from the dashboard.
        JsonObject withoutVenue = new Gson().fromJson(payload("The stream starts soon", "e1", "Harbour Tech Expo"), JsonObject.class);
        withoutVenue.getAsJsonObject("dashboard").remove("venue");
        server.stop();
        // With the server stopped, no picture can be fetched. The long message is expected as big
        // text with no picture, still carrying both dashboard actions.
        fcm.onMessageReceived(new RemoteMessage.Builder("to").addData("data", longMessage).build());
        waitFor("text notification", () -> !notifications().isEmpty());
        Notification notification = notifications().get(0);
        assertNull(notification.extras.get(NotificationCompat.EXTRA_PICTURE));
        assertTrue(notification.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString().startsWith("The opening keynote"));
        assertEquals(2, notification.actions.length);

        // A booth push whose booth cannot be fetched, and an event without a venue, still come as text.
        fcm.onMessageReceived(new RemoteMessage.Builder("to").addData("data",
                "{\"id\":\"n3\",\"alert\":\"Demo at the booth\",\"eid\":\"e1\",\"bid\":\"b11\",\"name\":\"Harbour Tech Expo\"}").build());
        // The booth push carries bid b11. With the server down the booth cannot be fetched, and
        // the notice is still expected as text.
        waitFor("booth text notification", () -> withText("Demo at the booth") != null);
        fcm.onMessageReceived(new RemoteMessage.Builder("to").addData("data", withoutVenue.toString()).build());
        waitFor("notification without venue", () -> withText("The stream starts soon") != null);
        // Without a venue, the share text is expected to start with the event name followed by a
        // newline.
        Intent share = shadowOf(withText("The stream starts soon").actions[1].actionIntent).getSavedIntent();
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Harbour Tech Expo\n"));
    }

    /**
     * Returns the first posted notification whose EXTRA_TEXT equals text, or null if none does.
     * String.valueOf turns a missing text into "null" instead of throwing.
     */
    static Notification withText(String text) {
        for (Notification n : notifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(NotificationCompat.EXTRA_TEXT)))) {
                return n;
            }
        }
        return null;
    }
    @Test
    public void gcmBoothPushShowsTheBoothImagesAndTapOpensTheBooth() throws Exception {
        TestSupport.server();
        Bundle data = new Bundle();
        data.putString("data", "{\"id\":\"n2\",\"alert\":\"RoboWorks demo starts now\",\"eid\":\"e1\",\"bid\":\"b11\",\"name\":\"Harbour Tech Expo\"}");
        // A booth push through GCM. The bundle's "data" carries eid and bid, so the notification
        // is expected to show the booth's cover and logo.
        Robolectric.buildService(GcmIntentService.class).create().get().onMessageReceived("123456789012", data);
        waitFor("booth notification", () -> !notifications().isEmpty());

        Notification notification = notifications().get(0);
        assertEquals("Harbour Tech Expo", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("e1", notification.getGroup());
        assertNotNull("booth cover", notification.extras.get(NotificationCompat.EXTRA_PICTURE));
        assertNotNull("booth logo", notification.getLargeIcon());

        // The tap goes through UserAuthenticate, which starts EventScreen, which in turn starts
        // the booth page.
        Activity event = TestSupport.follow(TestSupport.launch(UserAuthenticate.class, tap(notification)));
        assertTrue(event instanceof EventScreen);
        Activity booth = TestSupport.follow(event);
        waitFor("booth page", () -> visibleTexts(booth).contains("RoboWorks"));
    }
    @Test
    public void newPushTokenIsRegisteredAndTheAnsweredVersionIsStored() {
        ApiServer server = TestSupport.server();
        // ANDROID_ID is the key under which the server's deviceTokens map records this device.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-13");
        UserPrefs prefs = new UserPrefs(app());
        // An old token and older version data are stored first, so the test can see them dropped
        // or replaced.
        prefs.setRegistrationId("old-token");
        prefs.setLatestImportantVersion(140);
        prefs.setLatestImportantNotify(12345L);

        // Firebase hands over a new token: the old one is dropped and InstanceIDService registers the new one.
        Robolectric.buildService(FcmMessagingService.class).create().get().onNewToken("fcm-new-token");
        // The old token is cleared synchronously by onNewToken. The new one is stored only once
        // InstanceIDService has run and the server has accepted it.
        assertNull(prefs.getRegistrationId());
        runStartedService();
        waitFor("token registered", () -> "fcm-new-token".equals(prefs.getRegistrationId()));
        assertEquals("fcm-new-token", server.deviceTokens().get("device-13"));
        // The registration reply brings version 146 and its what's-new text. Being newer than the
        // stored 140, it resets the notify time to 0 and is also stored as the app version.
        assertEquals(146, prefs.getLatestImportantVersion());
        assertEquals("Bug fixes and a faster agenda.", prefs.getImportantWhatsNew());
        assertEquals(0L, prefs.getLatestImportantNotify());
        assertEquals(146, prefs.getAppVersion());

        // A GCM token refresh fetches a fresh instance-id token and registers it the same way.
        Robolectric.buildService(GcmInstanceIDListenerService.class).create().get().onTokenRefresh();
        // onTokenRefresh also starts InstanceIDService, which is expected to fetch a fresh
        // instance-id token and register it under the same device key.
        runStartedService();
        waitFor("GCM token registered", () -> "gcm-token-123456789012-GCM".equals(prefs.getRegistrationId()));
        assertEquals("gcm-token-123456789012-GCM", server.deviceTokens().get("device-13"));
    }


    @Test
    public void tokenIsKeptOnlyWhenTheServerTookItAndOnlyANewerVersionIsNoted() {
        ApiServer server = TestSupport.server();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-13");
        UserPrefs prefs = new UserPrefs(app());
        // With the server stopped, registration fails, so after a fixed wait no token is stored.
        server.stop();
        Robolectric.buildService(FcmMessagingService.class).create().get().onNewToken("fcm-offline-token");
        runStartedService();
        TestSupport.settle(1000);
        assertNull(prefs.getRegistrationId());

        // The new server must be assigned back to server, so that deviceTokens is read from the
        // running instance.
        server = TestSupport.server();
        // A non-zero notify time lets the test check that this registration leaves it, and the
        // empty what's-new text, unchanged.
        prefs.setLatestImportantNotify(777L);
        Robolectric.buildService(FcmMessagingService.class).create().get().onNewToken("fcm-online-token");
        runStartedService();
        waitFor("token registered", () -> "fcm-online-token".equals(prefs.getRegistrationId()));
        assertEquals("fcm-online-token", server.deviceTokens().get("device-13"));
        assertEquals(777L, prefs.getLatestImportantNotify());
        assertEquals("", prefs.getImportantWhatsNew());
    }

    /** Runs the IntentService that the code started, as the system would. */
    static void runStartedService() {
        // Takes the next started service from the application's shadow and fails unless it is
        // InstanceIDService. It then runs the service with that intent through onCreate and
        // onStartCommand (flags 0, start id 1), since Robolectric does not run started services on
        // its own.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(InstanceIDService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(InstanceIDService.class, started).create().startCommand(0, 1);
    }
}
