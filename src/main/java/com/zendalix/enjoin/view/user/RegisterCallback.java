/*
 * Handles the result of a registration request from RegisterScreen. On success it dismisses the
 * progress dialog and reads the entered email and password from the two fields. It tracks a
 * sign-up event when that event is enabled, then hands the credentials to
 * returnToLoginWithCredentials. On an error status it sets the tracker user id to the email method
 * string and dismisses the dialog; a transport failure only dismisses the dialog.
 */
package com.zendalix.enjoin.view.user;

import android.app.Activity;

import com.zendalix.enjoin.R;
import com.google.android.material.textfield.TextInputEditText;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import analytics.Analytics;
import app.data.ApiCallback;
import logging.Logger;

final class RegisterCallback extends ApiCallback<ResponseBody> {

    final RegisterScreen screen;

    final TextInputEditText emailField;

    final TextInputEditText passwordField;

    RegisterCallback(RegisterScreen registerScreen, Activity activity, TextInputEditText usernameField, TextInputEditText passwordField) {
        super(activity);
        this.screen = registerScreen;
        this.emailField = usernameField;
        this.passwordField = passwordField;
    }

    @Override
    public void onApiSuccess(Response response) {
        screen.progressDialog.dismissProgress();

        // The fields are read when the response arrives, so any edits made while the request was
        // in flight are what gets passed on.
        String userId = emailField.getText().toString();
        String password = passwordField.getText().toString();

        // Without an application context, neither tracking nor the return to login happens, which
        // leaves the screen open with its dialog dismissed.
        if (screen.getApplicationContext() != null) {
            // Tracking is gated by event name; a JSON error drops the event but still lets the
            // return to login go ahead.
            if (Analytics.isEnabled(screen.getString(R.string.event_sign_up))) {
                try {
                    JSONObject params = new JSONObject();
                    // The source falls back to the register source string when the screen's source
                    // is null.
                    params.put(screen.getString(R.string.param_source),
                            screen.source != null ?
                                    screen.source : screen.getString(R.string.source_register));
                    params.put(screen.getString(R.string.param_type),
                            screen.getString(R.string.value_email));

                    screen.tracker.track(screen.getString(R.string.event_sign_up), params);
                } catch (JSONException e) {
                    Logger.error("Unable to add properties to JSONObject", e);
                }
            }

            RegisterScreen.returnToLoginWithCredentials(screen, screen.getApplicationContext(),
                    userId, password);
        }
    }

    @Override
    public void onApiError(Response response) {
        RegisterScreen.setTrackerUserId(screen, screen.getString(R.string.value_email));
        screen.progressDialog.dismissProgress();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        screen.progressDialog.dismissProgress();
    }
}
