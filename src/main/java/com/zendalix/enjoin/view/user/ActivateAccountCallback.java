/*
 * Retrofit callback for the resendConfirmedEmail request made in ChangePasswordCallback. A
 * successful response shows toast_activate_account_first as a long toast and finishes the screen.
 * API errors and transport failures do nothing, so the screen stays open.
 */
package com.zendalix.enjoin.view.user;

import android.widget.Toast;

import com.zendalix.enjoin.R;

import okhttp3.ResponseBody;

import app.data.ApiCallback;

import retrofit2.Call;
import retrofit2.Response;

final class ActivateAccountCallback extends ApiCallback<ResponseBody> {
    final ChangePasswordScreen screen;

    /**
     * The first screen is used for the toast and finish, and the second goes to ApiCallback; the
     * caller shown passes the same screen twice.
     */
    ActivateAccountCallback(ChangePasswordScreen changePasswordScreen, ChangePasswordScreen changePasswordScreen2) {
        super(changePasswordScreen2);
        this.screen = changePasswordScreen;
    }

    @Override
    public final void onApiError(Response response) {
    }

    @Override
    public final void onApiSuccess(Response response) {
        ChangePasswordScreen changePasswordScreen = this.screen;
        Toast.makeText(changePasswordScreen.getApplicationContext(), changePasswordScreen.getResources().getString(R.string.toast_activate_account_first), Toast.LENGTH_LONG).show();
        this.screen.finish();
    }

    @Override
    public final void onFailure(Call<ResponseBody> call, Throwable th) {
    }
}
