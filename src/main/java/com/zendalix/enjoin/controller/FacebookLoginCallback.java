/*
 * Handles the server reply to a Facebook login for UserAuthenticate and keeps the access token
 * used for that login. A successful response stores the user through ProfileController and
 * normally calls logoutAndNavigate with "Facebook". A new user with no current Facebook access
 * token goes to navigateAfterFailure instead. A failure or an unsuccessful response opens the main
 * screen only when a Facebook token is present and refreshTokenIfExpired returns false; otherwise
 * it logs out of Facebook and calls navigateAfterFailure. Every path hides the progress bar first.
 */
package com.zendalix.enjoin.controller;

import com.zendalix.enjoin.model.LoginInfoReceive;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.data.ProfileController;

final class FacebookLoginCallback implements Callback<LoginInfoReceive> {

    final UserAuthenticate authenticate;
    final AccessToken accessToken;

    FacebookLoginCallback(final UserAuthenticate authenticate, final AccessToken accessToken) {

        this.authenticate = authenticate;
        this.accessToken = accessToken;
    }

    @Override
    public final void onFailure(Call<LoginInfoReceive> call, Throwable t) {

        UserAuthenticate.hideProgressBar(authenticate);

        // Because of the short-circuit, refreshTokenIfExpired is called only when a Facebook token
        // is present.
        if (UserAuthenticate.hasFacebookToken(authenticate) && !UserAuthenticate.refreshTokenIfExpired(authenticate, accessToken)) {
            // User logged in via Facebook, check and move ahead.
            authenticate.openMainScreen();
        } else {
            // Logout from facebook.
            LoginManager.getInstance().logOut();
            UserAuthenticate.navigateAfterFailure(authenticate);
        }
    }

    @Override
    public final void onResponse(final Call<LoginInfoReceive> call, final Response<LoginInfoReceive> response) {
        if (response.isSuccessful()) {
            // Hide Progressbar
            UserAuthenticate.hideProgressBar(authenticate);

            // Without an application context nothing is saved and no navigation happens; only the
            // progress bar is hidden.
            if (authenticate.getApplicationContext() != null) {
                final ProfileController controller = new ProfileController(authenticate.getApplicationContext());
                controller.saveFacebookUser(response.body());

                if (response.body().isNew()) //New User
                {
                    // For a new user the SDK's current token is checked again, not the token
                    // passed to the constructor.
                    if (AccessToken.getCurrentAccessToken() != null) {
                        authenticate.logoutAndNavigate("Facebook");
                    } else {
                        UserAuthenticate.navigateAfterFailure(authenticate);
                    }
                } else {
                    authenticate.logoutAndNavigate("Facebook");
                }
            }

        } else {

            // Hide Progressbar
            UserAuthenticate.hideProgressBar(authenticate);

            if (UserAuthenticate.hasFacebookToken(authenticate) && !UserAuthenticate.refreshTokenIfExpired(authenticate, accessToken)) {
                // User logged in via Facebook, check and move ahead.
                authenticate.openMainScreen();
            } else {
                // Logout from facebook.
                LoginManager.getInstance().logOut();
                UserAuthenticate.navigateAfterFailure(authenticate);
            }
        }
    }
}
