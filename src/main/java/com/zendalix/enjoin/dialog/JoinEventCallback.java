/*
 * Passes the join request's outcome to the owning DialogJoinEvent's listener, along with the
 * prompt dialog. API errors and network failures both report failure, and success also posts a
 * sticky JoinSuccessEvent on the default EventBus.
 */
package com.zendalix.enjoin.dialog;

import android.app.Activity;

import app.data.ApiCallback;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

final class JoinEventCallback extends ApiCallback<ResponseBody>
{
    final DialogJoinEvent owner;
    
    JoinEventCallback(final DialogJoinEvent owner, final Activity activity) {
        super(activity);
        this.owner = owner;
    }
    
    @Override
    public final void onApiError(final Response response) {
        owner.joinListener.onJoinSubmitFail(owner.dialog);
    }
    
    @Override
    public final void onApiSuccess(final Response response) {
        owner.joinListener.onJoinSubmitSuccess(owner.dialog);
        // Because the post is sticky, subscribers that register later still receive the latest
        // success event.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new DialogJoinEvent.JoinSuccessEvent());
    }
    
    @Override
    public final void onFailure(final Call<ResponseBody> call, final Throwable t) {
        owner.joinListener.onJoinSubmitFail(owner.dialog);
    }
}
