/*
 * Handles the server reply to an email login for UserAuthenticate. A successful response hides the
 * progress bar, stores the returned user through ProfileController and calls logoutAndNavigate
 * with "Email". A network failure or an unsuccessful response hides the progress bar first. It
 * then opens the main screen when a session exists and its account is still available, and
 * otherwise calls navigateAfterFailure.
 */
package com.zendalix.enjoin.controller;

import com.zendalix.enjoin.model.LoginInfoReceive;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.data.ProfileController;

final class EmailLoginCallback implements Callback<LoginInfoReceive> {

    final UserAuthenticate authenticate;

    EmailLoginCallback(final UserAuthenticate authenticate) {

        this.authenticate = authenticate;
    }

    @Override
    public final void onFailure(Call<LoginInfoReceive> call, Throwable t) {

        UserAuthenticate.hideProgressBar(authenticate);

        // With no session there is no account to check, so the failure navigation follows.
        if (authenticate.session != null) {
            //Here check if email users are still available or not
            if (!UserAuthenticate.isAccountUnavailable(authenticate, authenticate.session.getAccount())) {
                authenticate.openMainScreen();
            } else {
                UserAuthenticate.navigateAfterFailure(authenticate);
            }
        } else {
            UserAuthenticate.navigateAfterFailure(authenticate);
        }
    }

    @Override
    public final void onResponse(Call<LoginInfoReceive> call, Response<LoginInfoReceive> response) {

        if (response.isSuccessful()) {
            // Hide Progressbar
            UserAuthenticate.hideProgressBar(authenticate);

            // The user is saved only when an application context exists, but logoutAndNavigate
            // runs either way.
            if (authenticate.getApplicationContext() != null) {
                final ProfileController controller = new ProfileController(authenticate.getApplicationContext());
                controller.saveEmailUser(response.body());
            }

            authenticate.logoutAndNavigate("Email");
        } else {

            // Hide Progressbar
            UserAuthenticate.hideProgressBar(authenticate);

            if (authenticate.session != null) {
                //Here check if email users are still available or not
                if (!UserAuthenticate.isAccountUnavailable(authenticate, authenticate.session.getAccount())) {
                    authenticate.openMainScreen();
                } else {
                    UserAuthenticate.navigateAfterFailure(authenticate);
                }
            } else {
                UserAuthenticate.navigateAfterFailure(authenticate);
            }
        }
    }
}
