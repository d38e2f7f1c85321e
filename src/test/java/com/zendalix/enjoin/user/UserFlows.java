package com.zendalix.enjoin.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.TestSupport;
import com.zendalix.enjoin.view.core.SettingScreen;

import app.data.UserPrefs;

/** Steps shared by the account tests: sign-in through the app, typing, results, dialogs, settings entries. */
final class UserFlows {

    /**
     * Static steps only; never instantiated.
     */
    private UserFlows() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static UserPrefs prefs() {
        // A new UserPrefs on each call; nothing is kept here between calls.
        return new UserPrefs(app());
    }

    /** The SDK stand-in's screen, opened by FacebookLogin or GoogleLogin, answers; returns the finished sign-in screen. */
    static Activity answer(Activity login, int result) {
        Intent sdk = shadowOf(login).getNextStartedActivityForResult().intent;
        // On RESULT_OK the SDK's own intent comes back as the data. Any other result returns an
        // empty intent.
        shadowOf(login).receiveResult(sdk, result, result == Activity.RESULT_OK ? sdk : new Intent());
        TestSupport.waitFor("the sign-in", login::isFinishing);
        // Cleared so a later follow does not pick up the SDK screen again.
        shadowOf(login).clearNextStartedActivities();
        return login;
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String fieldError(Activity screen, int id) {
        CharSequence error = ((TextView) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The child screen finished: its result goes back to the screen that started it for a result. */
    static void returnResult(Activity parent, Activity child) {
        // The child's own intent stands for the request that started it, with the result code and
        // data the child set.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The message of the dialog shown last (progress dialogs are alert dialogs too). */
    static String dialogMessage() {
        // Null while no dialog has been shown yet.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    static SettingScreen settings() {
        return TestSupport.launch(SettingScreen.class, new Intent(app(), SettingScreen.class));
    }

    static Preference entry(SettingScreen settings, String key) {
        // The preferences live in the fragment inside event_detail_container. An unknown key gives
        // null, and tap then throws NullPointerException.
        return ((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.event_detail_container)).findPreference(key);
    }

    /** Taps a settings entry, as the preference list does. */
    static void tap(SettingScreen settings, String key) {
        Preference entry = entry(settings, key);
        // Skips the preference's own click handling and calls only its listener, so an entry
        // without a click listener throws.
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
    }
}
