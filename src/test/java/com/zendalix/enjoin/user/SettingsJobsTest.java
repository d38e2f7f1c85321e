/*
 * Robolectric tests of a signed-in user's settings and session handling: switching language,
 * opening the linked pages, inviting, signing out, refreshing an expired token and using the
 * in-app web view. Sign-in goes through signIn and screens are reached with follow, while
 * statusWith asks the server directly whether a token is still accepted, independent of the app.
 * Each test starts the server itself, and the second keeps the returned ApiServer so it can reset
 * it mid-test. Static settings changed for a test, the default locale and the token lifetime, are
 * restored in finally blocks.
 */
package com.zendalix.enjoin.user;

import static com.zendalix.enjoin.TestSupport.follow;
import static com.zendalix.enjoin.TestSupport.waitFor;
import static com.zendalix.enjoin.user.UserFlows.app;
import static com.zendalix.enjoin.user.UserFlows.entry;
import static com.zendalix.enjoin.user.UserFlows.prefs;
import static com.zendalix.enjoin.TestSupport.signIn;
import static com.zendalix.enjoin.user.UserFlows.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.TestSupport;
import com.zendalix.enjoin.controller.UserAuthenticate;
import com.zendalix.enjoin.view.core.AboutScreen;
import com.zendalix.enjoin.view.core.InternalWebviewScreen;
import com.zendalix.enjoin.view.core.SettingScreen;
import com.zendalix.enjoin.view.core.WelcomeScreen;
import com.zendalix.enjoin.view.main.MainScreen;
import com.zendalix.enjoin.view.user.EditProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import apistub.ApiServer;
import cache.ResponseCache;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** The HTTP status of a GET on the API stand-in with the given bearer token. */
    static int statusWith(String path, String token) throws Exception {
        // client_id and client_secret headers go along with the bearer token. getResponseCode
        // sends the GET and returns its status, for example 401 for a token ended by sign-out and
        // 200 for a refreshed one.
        HttpURLConnection http = (HttpURLConnection) new URL(ApiServer.BASE + path).openConnection();
        http.setRequestProperty("client_id", ApiServer.CLIENT_ID);
        http.setRequestProperty("client_secret", ApiServer.CLIENT_SECRET);
        http.setRequestProperty("Authorization", "Bearer " + token);
        return http.getResponseCode();
    }

    static EditProfileActivity editor() {
        // Launches the editor directly, without going through settings.
        return TestSupport.launch(EditProfileActivity.class, new Intent(app(), EditProfileActivity.class));
    }

    static String firstname(Activity editor) {
        return ((TextView) editor.findViewById(R.id.edit_profile_edittext_firstname)).getText().toString();
    }

    @Test
    public void settingsSwitchLanguageOpenPagesInviteAndSignOutEverywhere() throws Exception {
        TestSupport.server();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c21d0e4b7a8");
        signIn("ann@example.com", "secret123");
        // Settings from the profile tab, as a signed-in user reaches them.
        MainScreen main = TestSupport.launch(MainScreen.class, new Intent(app(), MainScreen.class));
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        // With tab 2 of the ViewPager selected, a non-null prefs id shows that the profile has
        // loaded before the settings menu item is clicked.
        waitFor("the profile", () -> prefs().getId() != null);
        shadowOf(main).clickMenuItem(R.id.action_mainprofile_setting);
        SettingScreen settings = (SettingScreen) follow(main);

        // The JVM default locale is saved because the language change calls Locale.setDefault,
        // which would otherwise carry into later tests.
        Locale device = Locale.getDefault();
        try {
            Preference language = entry(settings, "language");
            // The listener is called directly, as the preference would be on a change. It must
            // store th, switch the default locale and the resource configuration, and finish
            // settings so it reopens.
            language.getOnPreferenceChangeListener().onPreferenceChange(language, "th");
            assertEquals("th", prefs().getLanguage());
            assertEquals("th", Locale.getDefault().getLanguage());
            assertEquals("th", app().getResources().getConfiguration().locale.getLanguage());
            assertTrue(settings.isFinishing());
            // The reopened settings screen, whose texts and entry titles are then checked in the
            // th locale.
            settings = (SettingScreen) follow(settings);
            assertTrue(TestSupport.visibleTexts(settings).contains("ตั้งค่า"));
            assertEquals("แก้ไขโปรไฟล์", entry(settings, "userprofile").getTitle().toString());
            // The main screen behind reloads in the new language as well.
            Activity thai = follow(settings);
            assertTrue(thai instanceof MainScreen);
            // The main screen behind is finished and a new MainScreen follows from settings.
            assertTrue(main.isFinishing());
            assertTrue(TestSupport.visibleTexts(thai).containsAll(java.util.Arrays.asList("สำรวจ", "อีเวนต์ของฉัน", "ผู้ติดต่อของฉัน")));

            // And back to English.
            language = entry(settings, "language");
            // Switching back to en repeats the reload, and the titles are then checked in English.
            language.getOnPreferenceChangeListener().onPreferenceChange(language, "en");
            settings = (SettingScreen) follow(settings);
            assertTrue(TestSupport.visibleTexts(settings).contains("Settings"));
            assertEquals("Edit profile", entry(settings, "userprofile").getTitle().toString());
            assertTrue(TestSupport.visibleTexts(follow(settings)).containsAll(java.util.Arrays.asList("Explore", "My events", "My contacts")));
        } finally {
            Locale.setDefault(device);
        }

        tap(settings, "agreement");
        // Agreement and privacy open outside the app with the page URL as intent data; about opens
        // AboutScreen and invite starts the app-invite action.
        assertEquals(Uri.parse("http://127.0.0.1:8089/agreement"), shadowOf(settings).getNextStartedActivity().getData());
        tap(settings, "privacy");
        assertEquals(Uri.parse("http://127.0.0.1:8089/privacy"), shadowOf(settings).getNextStartedActivity().getData());
        tap(settings, "about");
        assertTrue(follow(settings) instanceof AboutScreen);
        tap(settings, "invite_friends");
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", shadowOf(settings).getNextStartedActivity().getAction());

        // Sign out: the server ends the session; the session, cache and notifications go; back to the start.
        String token = prefs().getAccessToken();
        // A cached explore page and a posted notification are set up first, so that sign-out can
        // be shown to remove both.
        assertTrue(new ResponseCache(app()).get("explore?page=1") != null);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(7, new Notification.Builder(app(), "events").setContentTitle("Harbour Tech Expo").build());
        // Intents started by the earlier taps are cleared, so the next started intent is the one
        // sign-out starts.
        shadowOf(settings).clearNextStartedActivities();
        tap(settings, "signout");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog leads to UserAuthenticate, which goes on to WelcomeScreen.
        Activity start = follow(settings);
        assertTrue(start instanceof UserAuthenticate);
        assertTrue(follow(start) instanceof WelcomeScreen);
        // The server refuses the old token, so sign-out ended the session there too, not only in
        // prefs.
        assertEquals(401, statusWith("/api/v3/User", token));
        assertFalse(prefs().isUserLogin());
        assertNull(prefs().getAccessToken());
        assertNull(new ResponseCache(app()).get("explore?page=1"));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndRetriedAndAFailedRefreshSignsOut() throws Exception {
        ApiServer server = TestSupport.server();
        // accessTokenSeconds is a static of ApiServer, so the one-second lifetime applies only
        // around signIn and is restored to 3600 in finally.
        ApiServer.accessTokenSeconds = 1;
        try {
            signIn("ann@example.com", "secret123");
        } finally {
            ApiServer.accessTokenSeconds = 3600;
        }
        String expired = prefs().getAccessToken();
        // 2.1 s of sleep outlasts the 1 s lifetime, so the stored token is expired when the editor
        // loads. The profile still loads, and prefs then hold a new token that the server accepts.
        Thread.sleep(2100);
        Activity editor = editor();
        waitFor("the profile", () -> "Ann".equals(firstname(editor)));
        assertNotEquals(expired, prefs().getAccessToken());
        assertEquals(200, statusWith("/api/v3/User", prefs().getAccessToken()));

        // The server forgets every session: the refresh fails too, so the user is signed out and starts over.
        server.reset();
        Activity again = editor();
        Activity start = follow(again);
        assertTrue(start instanceof UserAuthenticate);
        assertTrue(follow(start) instanceof WelcomeScreen);
        assertFalse(prefs().isUserLogin());
        assertNull(prefs().getRefreshToken());
    }

    @Test
    public void theAppsOwnPagesOpenInsideWithTheTokenOtherHostsGoToTheChooser() throws Exception {
        TestSupport.server();
        signIn("ann@example.com", "secret123");
        Activity editor = editor();
        waitFor("the profile", () -> "Ann".equals(firstname(editor)));
        // The e-mail confirmation status opens an app page in InternalWebviewScreen, with the
        // Authorization header set to the current bearer token.
        editor.findViewById(R.id.edit_profile_email_confirm_status).performClick();
        Activity page = follow(editor);
        assertTrue(page instanceof InternalWebviewScreen);
        WebView web = page.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("Bearer " + prefs().getAccessToken(), shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
        // The loaded URL is fetched directly and must answer 200.
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, http.getResponseCode());
        // Turning the device rebuilds the screen from its saved state, on the same page.
        Bundle state = new Bundle();
        ((InternalWebviewScreen) page).onSaveInstanceState(state);
        // A new screen is built from the same intent and the saved Bundle, and it must load the
        // same URL.
        Activity turned = Robolectric.buildActivity(InternalWebviewScreen.class, page.getIntent()).setup(state).get();
        assertEquals(url, shadowOf((WebView) turned.findViewById(R.id.webview)).getLastLoadedUrl());

        // A link to another host (as an agenda page sends it) goes to the apps that open it.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        String link = "https://example.org/speakers";
        // Registering a resolver for ACTION_VIEW on the link gives the chooser a target. The web
        // screen for another host starts ACTION_CHOOSER wrapping an intent for that package, then
        // finishes itself.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
        Activity other = TestSupport.launch(InternalWebviewScreen.class, new Intent(app(), InternalWebviewScreen.class).putExtra("url", link));
        Intent chooser = shadowOf(other).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("com.example.browser", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        assertTrue(other.isFinishing());
    }
}
