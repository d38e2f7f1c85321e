/*
 * Dismisses the new-user activity's progress dialog once the request ends, whatever the outcome,
 * and finishes the activity only on success.
 */
package com.zendalix.enjoin.view.user;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import app.data.ApiCallback;

final class NewUserNoEmailCallback extends ApiCallback<ResponseBody> {

    /**
     * Set from the first constructor argument; the second argument is passed only to ApiCallback.
     */
    final NewUserWithNoEmailActivity activity;

    NewUserNoEmailCallback(NewUserWithNoEmailActivity newActivity, NewUserWithNoEmailActivity activity) {
        super(activity);
        this.activity = newActivity;
    }

    @Override
    public void onApiSuccess(Response response) {
        // Dismissal is guarded by isShowing, and any exception is swallowed, so a failure while
        // dismissing cannot stop finish below from running.
        try {
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
        } catch (Exception ignored) { }

        activity.finish();
    }

    @Override
    public void onApiError(Response response) {
        try {
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
        } catch (Exception ignored) { }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        try {
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
        } catch (Exception ignored) { }
    }
}
