package com.zendalix.enjoin.controller;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import app.data.AppHelpers;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.NotificationInfo;
import com.zendalix.enjoin.view.core.WelcomeScreen;
import com.zendalix.enjoin.view.event.EventScreen;
import com.zendalix.enjoin.view.main.MainScreen;

import app.data.DeviceUtils;
import app.data.UserPrefs;

/**
 * Launcher. Takes the push token, signs the stored account in again without asking (e-mail with
 * its refresh token, Facebook with its access token, Google by silent sign-in), then opens the
 * main screen, or the welcome screen when nobody is signed in or the sign-in fails. A tapped push
 * notification arrives with "open_event" and ends on that event's screen.
 */
public class UserAuthenticate extends AppCompatActivity {

    /** The account stored on this device; null when nobody is signed in. */
    Session session;
    private ProgressBar progressBar;
    private GoogleApiClient googleApiClient;

    /** The signed-in account: the stored user name under the login type. */
    static final class Session {
        private final Account account;

        Session(Account account) {
            this.account = account;
        }

        Account getAccount() {
            return account;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = new ProgressBar(this);
        FrameLayout layout = new FrameLayout(this);
        layout.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(layout);

        // The token fetch runs alongside the sign-in below; nothing here waits for it.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TokenCompleteListener(this));

        UserPrefs prefs = new UserPrefs(this);
        String type = prefs.getLoginType();
        // The user name is preferred, with the id as a fallback. Account rejects an empty name,
        // hence the isEmpty check.
        String name = prefs.getUsername() != null ? prefs.getUsername() : prefs.getId();
        if (prefs.isUserLogin() && type != null && name != null && !name.isEmpty()) {
            session = new Session(new Account(name, type));
        }
        if (session == null) {
            navigateAfterFailure(this);
        } else if (type.equalsIgnoreCase("Facebook")) {
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (token != null) {
                AppHelpers.userApi(this).loginFacebookAccount(token.getToken()).enqueue(new FacebookLoginCallback(this, token));
            } else {
                // With no token left the Facebook SDK is logged out too, so its state matches the
                // welcome screen.
                LoginManager.getInstance().logOut();
                navigateAfterFailure(this);
            }
        } else if (type.equalsIgnoreCase("Google")) {
            // The server auth code is requested for the backend client id, because the backend
            // receives the code, not a token.
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail().requestServerAuthCode(getString(R.string.google_server_client_id)).build();
            // enableAutoManage ties the client to this activity's lifecycle. Connection failures
            // go to ConnectionFailureListener.
            googleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, new ConnectionFailureListener(this))
                    .addApi(Auth.GOOGLE_SIGN_IN_API, options).build();
            Auth.GoogleSignInApi.silentSignIn(googleApiClient).setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult result) {
                    GoogleSignInAccount account = result.getSignInAccount();
                    if (result.isSuccess() && account != null) {
                        AppHelpers.userApi(UserAuthenticate.this).loginGoogleAccount(account.getServerAuthCode(), account.getEmail())
                                .enqueue(new GoogleLoginCallback(UserAuthenticate.this));
                    } else {
                        // When silent sign-in fails, the stored session is used while it still
                        // holds an access token.
                        handleConnectionFailure(UserAuthenticate.this);
                    }
                }
            });
        } else {
            // Every other login type takes the e-mail path: a refresh-token grant with the stored
            // user name and this device's Android id.
            AppHelpers.userApi(this).refreshAccount("refresh_token", prefs.getUsername(), prefs.getRefreshToken(), "ANDROID",
                    getString(R.string.app_client_secret), DeviceUtils.getAndroidId(this)).enqueue(new EmailLoginCallback(this));
        }
    }

    static void hideProgressBar(UserAuthenticate a) {
        a.progressBar.setVisibility(View.GONE);
    }

    /** True when the account is no longer signed in here (signed out, or its token was dropped). */
    static boolean isAccountUnavailable(UserAuthenticate a, Account account) {
        UserPrefs prefs = new UserPrefs(a);
        // Signing out clears isUserLogin, and a dropped token leaves no access token; either one
        // makes the account unusable.
        return account == null || !prefs.isUserLogin() || prefs.getAccessToken() == null;
    }

    static boolean hasFacebookToken(UserAuthenticate a) {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /** Starts a refresh of an expired Facebook token; true when it had expired. */
    static boolean refreshTokenIfExpired(UserAuthenticate a, AccessToken accessToken) {
        // The refresh is only started here, so true does not mean a fresh token is available yet.
        if (accessToken != null && accessToken.isExpired()) {
            AccessToken.refreshCurrentAccessTokenAsync();
            return true;
        }
        return false;
    }

    /** Google could not sign in: the stored session is used while it lasts, else the welcome screen. */
    static void handleConnectionFailure(UserAuthenticate a) {
        hideProgressBar(a);
        if (a.session != null && !isAccountUnavailable(a, a.session.getAccount())) {
            a.openMainScreen();
        } else {
            navigateAfterFailure(a);
        }
    }

    /** Nobody is (or stays) signed in: the welcome screen. */
    static void navigateAfterFailure(UserAuthenticate a) {
        // Clearing the flag means the next launch builds no session and goes straight to the
        // welcome screen.
        new UserPrefs(a).setUserLogin(false);
        a.open(new Intent(a, WelcomeScreen.class));
    }

    /** The sign-in of the given provider succeeded: it is recorded, then the main screen opens. */
    final void logoutAndNavigate(String provider) {
        UserPrefs prefs = new UserPrefs(this);
        // The type is stored first, so the next launch takes the same sign-in path.
        prefs.setLoginType(provider);
        prefs.markLoggedIn();
        openMainScreen();
    }

    final void openMainScreen() {
        open(new Intent(this, MainScreen.class));
    }

    /** Opens the screen, with the event of a tapped notification on top of it. */
    private void open(Intent screen) {
        // This extra is only present when the launch came from a tapped push notification.
        NotificationInfo info = getIntent().getParcelableExtra("open_event");
        if (info != null && info.getEventId() != null) {
            Intent event = new Intent(this, EventScreen.class);
            event.putExtra("OpenEventFrom", "notification");
            event.putExtra("eventId", info.getEventId());
            if (info.getBoothId() != null && !info.getBoothId().isEmpty()) {
                event.putExtra("booth_id", info.getBoothId());
            }
            if (info.getAgendaId() != null && !info.getAgendaId().isEmpty()) {
                event.putExtra("agenda_id", info.getAgendaId());
            }
            // The event goes on top of the screen, so back from the event lands on the main or
            // welcome screen.
            startActivities(new Intent[] {screen, event});
        } else {
            startActivity(screen);
        }
        // The launcher finishes so that it does not stay in the back stack.
        finish();
    }
}
