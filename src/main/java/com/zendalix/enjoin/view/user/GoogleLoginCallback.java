/*
 * Handles the server's reply to a Google sign-in for the account chosen in GoogleLogin. If a
 * successful body carries a refresh token that is present but empty, it calls revokeGoogleAccess
 * instead of logging in. Otherwise it saves the profile with the account, marks the user logged in
 * with the Google type, links the analytics profile to the stored id and starts the messaging
 * service. GoogleLogin.completeLogin then receives the email and new-user flags. Error statuses
 * and transport failures clear the welcome and logged-in flags and cancel the login.
 */
package com.zendalix.enjoin.view.user;

import android.content.Intent;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.LoginInfoReceive;
import com.zendalix.enjoin.service.FcmMessagingService;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.data.ProfileController;
import app.data.UserPrefs;

final class GoogleLoginCallback implements Callback<LoginInfoReceive> {

    final GoogleLogin login;

    /**
     * Account from the Google sign-in step; saveGoogleUser stores it together with the server's
     * response body.
     */
    final GoogleSignInAccount account;

    GoogleLoginCallback(GoogleLogin login, GoogleSignInAccount account) {
        this.login =login;
        this.account = account;
    }

    @Override
    public void onResponse(Call<LoginInfoReceive> call, Response<LoginInfoReceive> response) {
        if (response.isSuccessful()) {
            LoginInfoReceive loginInfoReceive = response.body();
            // A successful status with a null body, or with no application context, does nothing
            // at all: no save, no cancel and no finish.
            if (loginInfoReceive != null && login.getApplicationContext() != null) {
                // Only a token that is present and empty leads to revocation; a null token falls
                // through to the normal save and login.
                if (loginInfoReceive.getRefresh_token() != null &&
                        loginInfoReceive.getRefresh_token().isEmpty()) {
                    GoogleLogin.revokeGoogleAccess(login);
                } else {
                    new ProfileController(login.getApplicationContext()).saveGoogleUser(
                            response.body(), account);

                    UserPrefs userPrefs = new UserPrefs(login.getApplicationContext());
                    userPrefs.setWelcome(true);
                    userPrefs.setUserLogin(true);
                    userPrefs.setLoginType("Google");

                    // Link the tracked profile to the signed-in user
                    MixpanelAPI.People people = login.analyticsManager.getPeople();
                    if (people != null && userPrefs.getId() != null) {
                        people.identify(userPrefs.getId());
                        if (userPrefs.getFirstname() != null) {
                            people.set("$first_name", userPrefs.getFirstname());
                        }
                        if (userPrefs.getLastname() != null) {
                            people.set("$last_name", userPrefs.getLastname());
                        }
                        if (userPrefs.getUsername() != null) {
                            people.set("$email", userPrefs.getUsername());
                        }
                    }

                    Intent fcmIntent = new Intent(login.getApplicationContext(),
                            FcmMessagingService.class);
                    login.startService(fcmIntent);

                    GoogleLogin.completeLogin(login, response.body().hasEmail(), response.body().isNew());
                }
            }
        } else {
            // The error status path ends the sign-in too: cancelLogin finishes the activity.
            UserPrefs userPrefs = new UserPrefs(login.getApplicationContext());
            userPrefs.setWelcome(false);
            userPrefs.setUserLogin(false);

            GoogleLogin.cancelLogin(login);
            // The login method is recorded only on the error-status path, after cancelLogin, and
            // not on a transport failure.
            GoogleLogin.saveLoginMethod(login, login.getString(R.string.value_google));
        }
    }

    @Override
    public void onFailure(Call<LoginInfoReceive> call, Throwable t) {
        UserPrefs userPrefs = new UserPrefs(login.getApplicationContext());
        userPrefs.setWelcome(false);
        userPrefs.setUserLogin(false);

        GoogleLogin.cancelLogin(login);
        // Finishing here as well as calling cancelLogin ends the screen after a network failure.
        login.finish();
    }
}
