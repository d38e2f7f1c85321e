/*
 * Handles the response to a profile update made from EditProfileActivity. Every outcome dismisses
 * the activity's progress dialog, and only success goes further. On success it saves or clears the
 * cached avatar, stores the new first and last names in UserPrefs and sets RESULT_OK. It then
 * tracks the edit event, updates the Mixpanel people profile, posts ProfileUpdatedEvent on the
 * default EventBus and finishes the activity.
 */
package com.zendalix.enjoin.view.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.UserProfile;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import analytics.Analytics;
import app.data.ApiCallback;
import app.data.UserPrefs;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import org.greenrobot.eventbus.EventBus;

final class ProfileUpdateCallback extends ApiCallback<ResponseBody> {
    final EditProfileActivity activity;
    final UserProfile profile;

    ProfileUpdateCallback(EditProfileActivity editProfileActivity, Activity activity2, UserProfile userProfile) {
        super(activity2);
        this.activity = editProfileActivity;
        this.profile = userProfile;
    }

    @Override
    public final void onApiError(Response response) {
        // Any exception, including one from a null dialog, is swallowed, so closing the dialog
        // never stops the callback.
        try {
            if (this.activity.progressDialog.isShowing()) {
                this.activity.progressDialog.dismiss();
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public final void onApiSuccess(Response response) {
        try {
            if (this.activity.progressDialog.isShowing()) {
                this.activity.progressDialog.dismiss();
            }
        } catch (Exception unused) {
        }
        Context applicationContext = this.activity.getApplicationContext();
        UserPrefs userPrefs = new UserPrefs(applicationContext);
        // A null avatarBitmap clears the stored image, so the cache matches the activity's avatar
        // at the time the response arrives.
        if (this.activity.avatarBitmap != null) {
            userPrefs.setProfileImage(this.activity.avatarBitmap);
        } else {
            userPrefs.clearProfileImage();
        }
        Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.toast_update_success), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        // RESULT_OK is set here, before the finish at the end, so the caller sees it.
        this.activity.setResult(Activity.RESULT_OK, intent);
        userPrefs.setFirstname(this.profile.getFirstname());
        userPrefs.setLastname(this.profile.getLastname());
        if (Analytics.isEnabled(this.activity.getString(R.string.event_edit_profile))) {
            this.activity.activityHelper.track(this.activity.getString(R.string.event_edit_profile));
        }
        MixpanelAPI.People people = this.activity.activityHelper.getPeople();
        // The names are read back from UserPrefs after being saved above, so Mixpanel gets the new
        // values; nothing is sent without a user id.
        if (people != null && userPrefs.getId() != null) {
            people.identify(userPrefs.getId());
            if (userPrefs.getFirstname() != null) {
                people.set("$first_name", userPrefs.getFirstname());
            }
            if (userPrefs.getLastname() != null) {
                people.set("$last_name", userPrefs.getLastname());
            }
        }
        EventBus dispatcher = EventBus.getDefault();
        this.profile.getFirstname();
        this.profile.getLastname();
        // The posted event carries no fields.
        dispatcher.post(new EditProfileActivity.ProfileUpdatedEvent());
        this.activity.finish();
    }

    @Override
    public final void onFailure(Call<ResponseBody> call, Throwable th) {
        try {
            if (this.activity.progressDialog.isShowing()) {
                this.activity.progressDialog.dismiss();
            }
        } catch (Exception unused) {
        }
    }
}
