/*
 * Handles the server's reply to a Facebook sign-in sent from FacebookLogin. A successful status
 * saves the profile, marks the user logged in with the Facebook type, links the analytics profile
 * to the stored id and starts the messaging service. It then hands completion to
 * FacebookLogin.finishLogin with the body's email and new-user flags. An error status or a
 * transport failure logs out of the Facebook SDK session, clears the welcome and logged-in flags
 * and cancels the login. Only the failure path also finishes the activity directly.
 */
package com.zendalix.enjoin.view.user;

import android.content.Intent;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.LoginInfoReceive;
import com.zendalix.enjoin.service.FcmMessagingService;
import com.facebook.login.LoginManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.data.ProfileController;
import app.data.UserPrefs;

final class FacebookLoginCallback implements Callback<LoginInfoReceive> {

    final FacebookLogin login;

    FacebookLoginCallback(FacebookLogin facebookLogin) {
        this.login = facebookLogin;
    }

    @Override
    public void onResponse(Call<LoginInfoReceive> call, Response<LoginInfoReceive> response) {
        if (response.isSuccessful()) {
            // With no application context, nothing is saved and finishLogin is not called, so the
            // screen is left as it is.
            if (login.getApplicationContext() != null) {
                new ProfileController(login.getApplicationContext()).saveFacebookUser(
                        response.body());

                UserPrefs userPrefs = new UserPrefs(login.getApplicationContext());
                userPrefs.setLoginType("Facebook");
                userPrefs.setWelcome(true);
                userPrefs.setUserLogin(true);

                // Link the tracked profile to the signed-in user
                MixpanelAPI.People people = login.analytics.getPeople();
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

                // Both flags are read again from response.body(), the same body already passed to
                // saveFacebookUser.
                FacebookLogin.finishLogin(login, response.body().hasEmail(), response.body().isNew());
            }
        } else {
            // Logging out of the Facebook session clears its current access token, so the token
            // the server rejected is not carried into the next attempt.
            LoginManager.getInstance().logOut();

            UserPrefs userPrefs = new UserPrefs(login.getApplicationContext());
            userPrefs.setWelcome(false);
            userPrefs.setUserLogin(false);

            // Unlike onFailure, this path records the login method and does not call finish
            // itself.
            FacebookLogin.setLoginMethod(login, login.getString(R.string.value_facebook));
            FacebookLogin.cancelLogin(login);
        }
    }

    @Override
    public void onFailure(Call<LoginInfoReceive> call, Throwable t) {
        LoginManager.getInstance().logOut();

        UserPrefs userPrefs = new UserPrefs(login.getApplicationContext());
        userPrefs.setWelcome(false);
        userPrefs.setUserLogin(false);

        FacebookLogin.cancelLogin(login);
        login.finish();
    }
}
