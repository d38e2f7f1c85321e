/*
 * Walks the sign-in flows from the launcher activity under Robolectric: the welcome screen, guest
 * entry, e-mail login and registration with their field checks, and the Facebook and Google
 * sign-ins, each against the API server that TestSupport.server() starts. Screens are chained by
 * following each started activity, and results are passed back with UserFlows.returnResult. The
 * order of the follow and returnResult calls therefore matches the order in which the screens
 * finish. Success is checked in UserPrefs, and by calling the user profile API with the stored
 * session.
 */
package com.zendalix.enjoin.user;

import static com.zendalix.enjoin.TestSupport.follow;
import static com.zendalix.enjoin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zendalix.enjoin.user.UserFlows.answer;
import static com.zendalix.enjoin.user.UserFlows.app;
import static com.zendalix.enjoin.user.UserFlows.dialogMessage;
import static com.zendalix.enjoin.user.UserFlows.prefs;
import static com.zendalix.enjoin.user.UserFlows.returnResult;
import static com.zendalix.enjoin.TestSupport.signIn;
import static com.zendalix.enjoin.user.UserFlows.type;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.TestSupport;
import com.zendalix.enjoin.controller.UserAuthenticate;
import com.zendalix.enjoin.model.UserProfile;
import com.zendalix.enjoin.view.core.WelcomeScreen;
import com.zendalix.enjoin.view.main.MainScreen;
import com.zendalix.enjoin.view.user.FacebookLogin;
import com.zendalix.enjoin.view.user.GoogleLogin;
import com.zendalix.enjoin.view.user.LoginScreen;
import com.zendalix.enjoin.view.user.NewUserWithNoEmailActivity;
import com.zendalix.enjoin.view.user.RegisterScreen;
import com.zendalix.enjoin.view.user.UserInterestActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.data.AppHelpers;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** The launcher as the device starts it. */
    static Activity start() {
        // An ACTION_MAIN intent with CATEGORY_LAUNCHER, aimed at UserAuthenticate and taken
        // through setup(), that is create, start and resume.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), UserAuthenticate.class);
        return Robolectric.buildActivity(UserAuthenticate.class, launcher).setup().get();
    }

    @Test
    public void startShowsWelcomeThenGuestMainAndSignsStoredSessionInSilently() throws Exception {
        TestSupport.server();
        // With no stored session the launcher starts the welcome screen. Its "later" button opens
        // MainScreen as a guest and finishes the welcome screen.
        Activity welcome = follow(start());
        assertTrue(welcome instanceof WelcomeScreen);
        welcome.findViewById(R.id.welcome_later_button).performClick();
        Activity main = follow(welcome);
        assertTrue(main instanceof MainScreen);
        assertTrue(welcome.isFinishing());
        assertFalse(prefs().isUserLogin());

        // With a stored e-mail session the launcher signs in again with the refresh token.
        signIn("ann@example.com", "secret123");
        // The token before relaunch. A different token afterwards shows that the launcher signed
        // in again instead of reusing it.
        String oldToken = prefs().getAccessToken();
        Activity next = follow(start());
        assertTrue(next instanceof MainScreen);
        assertNotEquals(oldToken, prefs().getAccessToken());
        assertEquals("Ann", AppHelpers.userApi(app()).getUserProfile().execute().body().getFirstname());
    }

    /**
     * Reads the TextInputLayout's error text. Null means the field passed its check.
     */
    static String error(Activity screen, int layoutId) {
        CharSequence error = ((TextInputLayout) screen.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void loginRefusesBadInputShowsServerErrorThenSignsInAndOpensMain() throws Exception {
        TestSupport.server();
        Activity welcome = follow(start());
        welcome.findViewById(R.id.welcome_register_button).performClick();
        Activity register = follow(welcome);
        register.findViewById(R.id.have_account_button).performClick();
        Activity login = follow(register);
        assertTrue(login instanceof LoginScreen);

        // "ann@" has no domain and "123" is too short. Both field errors show, and no alert dialog
        // appears.
        type(login, R.id.login_email, "ann@");
        type(login, R.id.login_password, "123");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("Invalid email format", error(login, R.id.login_layout_email));
        assertEquals("Password is too short", error(login, R.id.login_layout_password));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        type(login, R.id.login_email, "ann@example.com");
        type(login, R.id.login_password, "wrongpass");
        ((TextView) login.findViewById(R.id.login_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The keyboard's Done action submits like the login button does. A wrong password brings
        // the server's message in a dialog and leaves the user signed out.
        waitFor("the server's error", () -> "Wrong email or password".equals(dialogMessage()));
        assertFalse(prefs().isUserLogin());

        type(login, R.id.login_password, "secret123");
        ((TextView) login.findViewById(R.id.login_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("signed in", login::isFinishing);
        assertTrue(prefs().isUserLogin());
        assertEquals("Email", prefs().getLoginType());
        // The login screen finished with a result. Handing it to register makes register start
        // MainScreen, and handing register's result to welcome finishes welcome.
        returnResult(register, login);
        assertTrue(follow(register) instanceof MainScreen);
        returnResult(welcome, register);
        assertTrue(welcome.isFinishing());
        assertEquals("ann@example.com", AppHelpers.userApi(app()).getUserProfile().execute().body().getEmail());

        // "Forgot password" opens the server's page; "sign up" goes to registration.
        Activity again = TestSupport.launch(LoginScreen.class, new Intent(app(), LoginScreen.class));
        again.findViewById(R.id.login_forgot).performClick();
        // "Forgot password" opens a page on the same host and port as the API server.
        assertEquals(Uri.parse("http://127.0.0.1:8089/password/forgot"), shadowOf(again).getNextStartedActivity().getData());
        again.findViewById(R.id.login_register).performClick();
        assertTrue(follow(again) instanceof RegisterScreen);
        // "Sign up" starts RegisterScreen and finishes the login screen.
        assertTrue(again.isFinishing());
    }

    @Test
    public void registerChecksFieldsCreatesAccountSignsInAndAsksForInterests() throws Exception {
        TestSupport.server();
        Activity welcome = follow(start());
        welcome.findViewById(R.id.welcome_register_button).performClick();
        Activity register = follow(welcome);
        // Three bad fields are submitted at once, and each layout is expected to get its own
        // error.
        type(register, R.id.register_email, "zoe@example");
        type(register, R.id.register_password, "zoe");
        type(register, R.id.register_confirm, "zoe1");
        ((TextView) register.findViewById(R.id.register_confirm)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Invalid email format", error(register, R.id.register_layout_email));
        assertEquals("Password is too short", error(register, R.id.register_layout_password));
        assertEquals("Passwords do not match", error(register, R.id.register_layout_confirm));

        type(register, R.id.register_email, "zoe@example.com");
        type(register, R.id.register_password, "zoepass1");
        type(register, R.id.register_confirm, "zoepass1");
        // A valid registration starts LoginScreen with the new e-mail filled in. That screen signs
        // in by itself and finishes.
        register.findViewById(R.id.register_button).performClick();
        Activity login = follow(register);
        assertEquals("zoe@example.com", ((TextView) login.findViewById(R.id.login_email)).getText().toString());
        waitFor("signed in", login::isFinishing);
        returnResult(register, login);
        Activity main = follow(register);
        returnResult(welcome, register);
        assertTrue(welcome.isFinishing());
        assertTrue(main instanceof MainScreen);
        // A new account makes MainScreen start UserInterestActivity, with new_account set to true.
        Activity interests = follow(main);
        assertTrue(interests instanceof UserInterestActivity);
        assertTrue(interests.getIntent().getBooleanExtra("new_account", false));
        assertEquals("zoe@example.com", AppHelpers.userApi(app()).getUserProfile().execute().body().getEmail());
    }

    @Test
    public void facebookSignsInAndAnAccountWithoutEmailIsAskedForOne() throws Exception {
        TestSupport.server();
        // Logging out first makes the sign-in start with no Facebook session left over from
        // another test.
        LoginManager.getInstance().logOut();
        LoginManager.setLocalAccount(true);
        Activity welcome = follow(start());
        welcome.findViewById(R.id.welcome_facebook_register_button).performClick();
        // Once the Facebook screen is answered with RESULT_OK, the login type is stored as
        // Facebook.
        Activity facebook = answer(follow(welcome), Activity.RESULT_OK);
        assertEquals("Facebook", prefs().getLoginType());
        returnResult(welcome, facebook);
        assertTrue(follow(welcome) instanceof MainScreen);
        assertEquals("Fay", AppHelpers.userApi(app()).getUserProfile().execute().body().getFirstname());

        // The account without e-mail (1000002, Noel) is asked for one, which the server keeps.
        LoginManager.getInstance().logOut();
        LoginManager.setLocalAccount(false);
        // Access tokens last one second inside this block. The finally clause restores 3600 even
        // if an assertion fails, so later tests get long-lived tokens.
        ApiServer.accessTokenSeconds = 1;
        try {
            Activity noMail = answer(TestSupport.launch(FacebookLogin.class, new Intent(app(), FacebookLogin.class)), Activity.RESULT_OK);
            // The Facebook screen's result intent is launched as MainScreen, which then starts the
            // screen asking for an e-mail.
            Intent mainIntent = shadowOf(noMail).getResultIntent();
            Activity main = TestSupport.launch(MainScreen.class, mainIntent);
            Activity ask = follow(main);
            assertTrue(ask instanceof NewUserWithNoEmailActivity);
            type(ask, R.id.new_user_no_email_email, "noel@example.com");
            ask.findViewById(R.id.new_user_no_email_save).performClick();
            waitFor("e-mail saved", ask::isFinishing);
            LoginManager.setLocalAccount(true);
            // Its token expires: the refresh, sent with the stored name facebook:1000002, is accepted and the call retried.
            assertEquals("facebook:1000002", prefs().getUsername());
            String expired = prefs().getAccessToken();
            // Sleeping 2.1 s, more than twice the one-second lifetime, ensures the stored token
            // has expired before the profile call.
            Thread.sleep(2100);
            UserProfile noel = AppHelpers.userApi(app()).getUserProfile().execute().body();
            assertEquals("Noel", noel.getFirstname());
            assertEquals("noel@example.com", noel.getEmail());
            // The call returns the profile with the saved e-mail and a new stored token, so the
            // refresh and retry happened inside this single call.
            assertNotEquals(expired, prefs().getAccessToken());
        } finally {
            ApiServer.accessTokenSeconds = 3600;
        }
    }

    @Test
    public void googleSignsInWithTheServerCode() throws Exception {
        TestSupport.server();
        // Signing out first makes the sign-in start with no Google account left over from another
        // test.
        GoogleSignIn.getClient(app(), GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        Activity welcome = follow(start());
        welcome.findViewById(R.id.welcome_google_register_button).performClick();
        // Given RESULT_OK, the Google screen is expected to leave the user signed in with the
        // login type Google, before welcome receives its result.
        Activity google = answer(follow(welcome), Activity.RESULT_OK);
        assertTrue(google instanceof GoogleLogin);
        assertEquals("Google", prefs().getLoginType());
        assertTrue(prefs().isUserLogin());
        returnResult(welcome, google);
        assertTrue(follow(welcome) instanceof MainScreen);
        assertEquals("Gina", AppHelpers.userApi(app()).getUserProfile().execute().body().getFirstname());
    }
}
