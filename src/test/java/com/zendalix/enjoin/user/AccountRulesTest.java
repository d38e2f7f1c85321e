/*
 * Robolectric tests that drive the account screens against the server started by
 * TestSupport.server() at the top of each test. They check what the server refuses, what a
 * cancelled social sign-in leaves behind, how stored Facebook and Google sessions are signed in
 * again at start-up, and which settings entries guests and social accounts get. The facebook and
 * google helpers set up a social session through the real login screens by answering them with
 * RESULT_OK, and later steps read the outcome from prefs(). Steps within a test build on each
 * other, so their order matters.
 */
package com.zendalix.enjoin.user;

import static com.zendalix.enjoin.TestSupport.follow;
import static com.zendalix.enjoin.TestSupport.visibleTexts;
import static com.zendalix.enjoin.TestSupport.waitFor;
import static com.zendalix.enjoin.user.UserFlows.answer;
import static com.zendalix.enjoin.user.UserFlows.app;
import static com.zendalix.enjoin.user.UserFlows.dialogMessage;
import static com.zendalix.enjoin.user.UserFlows.entry;
import static com.zendalix.enjoin.user.UserFlows.fieldError;
import static com.zendalix.enjoin.user.UserFlows.prefs;
import static com.zendalix.enjoin.user.UserFlows.returnResult;
import static com.zendalix.enjoin.user.UserFlows.settings;
import static com.zendalix.enjoin.user.UserFlows.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.TestSupport;
import com.zendalix.enjoin.view.core.InternalWebviewScreen;
import com.zendalix.enjoin.view.core.SettingScreen;
import com.zendalix.enjoin.view.core.WelcomeScreen;
import com.zendalix.enjoin.view.main.MainScreen;
import com.zendalix.enjoin.view.user.FacebookLogin;
import com.zendalix.enjoin.view.user.GoogleLogin;
import com.zendalix.enjoin.view.user.NewUserWithNoEmailActivity;
import com.zendalix.enjoin.view.user.UserInterestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * Signs in through the FacebookLogin screen and returns that screen after answering it with
     * RESULT_OK; withEmail goes to LoginManager.setLocalAccount and decides whether the account
     * comes with an e-mail address.
     */
    static Activity facebook(boolean withEmail) {
        // Logging out first means no earlier Facebook session is current when the login screen
        // starts.
        LoginManager.getInstance().logOut();
        LoginManager.setLocalAccount(withEmail);
        try {
            return answer(TestSupport.launch(FacebookLogin.class, new Intent(app(), FacebookLogin.class)), Activity.RESULT_OK);
        } finally {
            // Restored in finally, so the flag goes back to true even if launching or answering
            // throws, and later calls get an account with e-mail.
            LoginManager.setLocalAccount(true);
        }
    }

    static Activity google() {
        // Signing the Google client out first means the login screen starts with no Google
        // session, just as facebook does with logOut.
        GoogleSignIn.getClient(app(), GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        return answer(TestSupport.launch(GoogleLogin.class, new Intent(app(), GoogleLogin.class)), Activity.RESULT_OK);
    }

    @Test
    public void emailFormsShowTheServersRefusal() {
        TestSupport.server();
        // The screen that the start activity opens is used here as the welcome screen of a
        // signed-out user.
        Activity welcome = follow(AccountJobsTest.start());
        welcome.findViewById(R.id.welcome_register_button).performClick();
        Activity register = follow(welcome);
        type(register, R.id.register_email, "ann@example.com");
        type(register, R.id.register_password, "another1");
        type(register, R.id.register_confirm, "another1");
        register.findViewById(R.id.register_button).performClick();
        waitFor("the server's refusal", () -> "The e-mail ann@example.com is already registered.".equals(dialogMessage()));
        // No next activity and a screen that is not finishing mean the refusal keeps the user on
        // the filled form.
        assertNull(shadowOf(register).getNextStartedActivity());
        assertFalse(register.isFinishing());

        // The Facebook account without e-mail: a malformed address is refused here, a used one by the server.
        facebook(false);
        // After facebook(false), the screen that asks a Facebook user without e-mail for an
        // address is launched directly.
        Activity ask = TestSupport.launch(NewUserWithNoEmailActivity.class, new Intent(app(), NewUserWithNoEmailActivity.class));
        type(ask, R.id.new_user_no_email_email, "noel@");
        ask.findViewById(R.id.new_user_no_email_save).performClick();
        // noel@ has no domain, so it fails the local format check and is reported as a field error
        // rather than a server dialog.
        assertEquals("Invalid email format", fieldError(ask, R.id.new_user_no_email_email));
        type(ask, R.id.new_user_no_email_email, "ben@example.com");
        ask.findViewById(R.id.new_user_no_email_save).performClick();
        // A well-formed address that the server already holds is refused in a dialog, and the
        // screen stays open for another try.
        waitFor("the server's refusal", () -> "The e-mail ben@example.com is already registered.".equals(dialogMessage()));
        assertFalse(ask.isFinishing());
    }

    @Test
    public void cancelledOrRefusedSocialSignInsLeaveTheUserSignedOutOnAUsableWelcomeScreen() {
        TestSupport.server();
        Activity welcome = follow(AccountJobsTest.start());
        // Logged out so that the Facebook button starts a real sign-in, which is then cancelled.
        LoginManager.getInstance().logOut();
        welcome.findViewById(R.id.welcome_facebook_register_button).performClick();
        // Starting one sign-in disables the e-mail register button until the login screen's result
        // is handed back below.
        assertFalse(welcome.findViewById(R.id.welcome_register_button).isEnabled());
        // The login screen is answered with RESULT_CANCELED and its result is returned to welcome,
        // after which both buttons must be enabled again.
        returnResult(welcome, answer(follow(welcome), Activity.RESULT_CANCELED));
        assertTrue(welcome.findViewById(R.id.welcome_register_button).isEnabled());
        assertTrue(welcome.findViewById(R.id.welcome_facebook_register_button).isEnabled());

        GoogleSignIn.getClient(app(), GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        welcome.findViewById(R.id.welcome_google_register_button).performClick();
        Activity google = answer(follow(welcome), Activity.RESULT_CANCELED);
        // The Google screen must itself report the cancellation as its result code before welcome
        // receives it.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(google).getResultCode());
        returnResult(welcome, google);
        assertTrue(welcome.findViewById(R.id.welcome_google_register_button).isEnabled());
        assertFalse(welcome.isFinishing());
        // After both cancellations no session is stored: the user is not logged in and there is no
        // access token.
        assertFalse(prefs().isUserLogin());
        assertNull(prefs().getAccessToken());
    }

    @Test
    public void storedSocialSessionsSignInAgainAtTheStartAndAFacebookSessionWithoutTokenDoesNot() {
        TestSupport.server();
        facebook(true);
        // The token from the Facebook sign-in is kept so the start-up sign-in can be shown to
        // store a different one.
        String first = prefs().getAccessToken();
        // A stored Facebook session leads from the start straight to MainScreen, and a changed
        // token shows that a new sign-in took place instead of a reuse.
        assertTrue(follow(AccountJobsTest.start()) instanceof MainScreen);
        assertNotEquals(first, prefs().getAccessToken());
        assertEquals("Facebook", prefs().getLoginType());

        // Same check for Google; the token read next is the one google() stored.
        google();
        first = prefs().getAccessToken();
        assertTrue(follow(AccountJobsTest.start()) instanceof MainScreen);
        assertNotEquals(first, prefs().getAccessToken());
        assertEquals("Google", prefs().getLoginType());

        facebook(true);
        // The SDK session is dropped while prefs still hold the app's login, so the start finds no
        // Facebook token, goes to WelcomeScreen and leaves the user signed out.
        LoginManager.getInstance().logOut();
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(follow(AccountJobsTest.start()) instanceof WelcomeScreen);
        assertFalse(prefs().isUserLogin());
    }

    @Test
    public void guestsAndSocialAccountsSeeOnlyWhatTheyCanUse() {
        TestSupport.server();
        SettingScreen guest = settings();
        // No sign-in has happened yet, so these are a guest's settings: no preference or invite
        // entries, but about is kept.
        assertNull(entry(guest, "userpreference"));
        assertNull(entry(guest, "invite_friends"));
        assertTrue(entry(guest, "about") != null);
        Activity interests = TestSupport.launch(UserInterestActivity.class, new Intent(app(), UserInterestActivity.class));
        // The interests screen opened by a guest shows this prompt text.
        assertTrue(visibleTexts(interests).contains("Want to choose your interests?"));
        Activity page = TestSupport.launch(InternalWebviewScreen.class,
                new Intent(app(), InternalWebviewScreen.class).putExtra("url", "http://127.0.0.1:8089/agreement"));
        WebView web = page.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:8089/agreement", shadowOf(web).getLastLoadedUrl());
        // No extra headers are sent with the page: a guest has no token, unlike the signed-in case
        // in SettingsJobsTest, where Authorization carries the bearer token.
        assertNull(shadowOf(web).getLastAdditionalHttpHeaders());

        // A Facebook account has no password to change.
        facebook(true);
        // Settings after facebook(true) show the social account's entries, with sign-out present
        // and password change absent.
        SettingScreen social = settings();
        assertTrue(entry(social, "signout") != null);
        assertNull(entry(social, "userchangepassword"));
    }
}
