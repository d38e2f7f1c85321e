/*
 * Handles the reply to the email sign-in request made from LoginScreen. On success it stores the
 * returned profile and marks the user as logged in with the Email type. It then links the
 * analytics profile to the stored user id and records the login method. Finally it starts the
 * messaging service and returns to LoginScreen's caller with RESULT_OK and an intent for
 * MainScreen. The error path records the login method and dismisses the progress dialog, while a
 * transport failure only dismisses the dialog.
 */
package com.zendalix.enjoin.view.user;

import android.app.Activity;
import android.content.Intent;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.LoginInfoReceive;
import com.zendalix.enjoin.service.FcmMessagingService;
import com.zendalix.enjoin.view.main.MainScreen;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import retrofit2.Call;
import retrofit2.Response;

import analytics.Analytics;
import app.data.ApiCallback;
import app.data.ProfileController;
import app.data.UserPrefs;

final class EmailLoginCallback extends ApiCallback<LoginInfoReceive> {

    /**
     * Screen whose progress dialog, tracker, strings and launch intent every callback here reaches
     * through; it is set once in the constructor.
     */
    final LoginScreen screen;

    EmailLoginCallback(LoginScreen loginScreen, Activity activity) {
        super(activity);
        this.screen = loginScreen;
    }

    @Override
    public void onDialogClosed() {
        screen.progressDialog.dismissProgress();
    }

    @Override
    public void onApiSuccess(Response response) {
        screen.progressDialog.dismissProgress();

        // Runs before the identity block below, which reads the id and names back through
        // UserPrefs rather than from the response body.
        new ProfileController(screen.getApplicationContext()).saveEmailUser(
                (LoginInfoReceive) response.body());

        UserPrefs userPrefs = new UserPrefs(screen.getApplicationContext());
        userPrefs.setLoginType("Email");
        userPrefs.setWelcome(true);
        userPrefs.setUserLogin(true);

        // Link the tracked profile to the signed-in user
        MixpanelAPI.People people = screen.tracker.getPeople();
        // Identification is skipped entirely when no id is stored; after that, each profile field
        // is sent only when its stored value is non-null.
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
        String loginMethod =  screen.getString(R.string.value_email);
        Analytics.getInstance(
                screen.getApplicationContext()).setLoginMethod(loginMethod);

        Intent intentMain = new Intent(screen.getApplicationContext(),
                MainScreen.class);
        // CLEAR_TOP only takes effect when some caller starts this intent; here it is handed back
        // as result data and not started.
        intentMain.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The new-account flag is copied from LoginScreen's own launch intent, defaulting to false
        // when the extra is absent, and passed on under a different key.
        if (screen.getIntent().getBooleanExtra(
                "isNewUser", false)) {
            intentMain.putExtra("new_account", true);
        }

        Intent fcmIntent = new Intent(
                screen.getApplicationContext(),
                FcmMessagingService.class);
        screen.startService(fcmIntent);

        // The MainScreen intent travels as result data, so the activity that started LoginScreen
        // decides what happens after finish.
        screen.setResult(
                Activity.RESULT_OK, intentMain);
        screen.finish();
    }

    @Override
    public void onApiError(Response response) {
        // The login method is recorded on an error status as well as on success, while onFailure
        // records nothing.
        String loginMethod =  screen.getString(R.string.value_email);
        Analytics.getInstance(
                screen.getApplicationContext()).setLoginMethod(loginMethod);
        screen.progressDialog.dismissProgress();
    }

    @Override
    public void onFailure(Call<LoginInfoReceive> call, Throwable t) {
        screen.progressDialog.dismissProgress();
    }
}
