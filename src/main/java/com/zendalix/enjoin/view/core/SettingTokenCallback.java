package com.zendalix.enjoin.view.core;

import com.facebook.AccessToken;

import app.data.UserPrefs;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Result of the logout request: whatever the server answers, the session is cleared and the app
 * returns to the authentication screen.
 */
final class SettingTokenCallback implements Callback<ResponseBody> {
    final SettingFragment fragment;
    final UserPrefs userPrefs;
    final AccessToken accessToken;

    SettingTokenCallback(SettingFragment fragment, UserPrefs userPrefs, AccessToken accessToken) {
        this.fragment = fragment;
        this.userPrefs = userPrefs;
        this.accessToken = accessToken;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Any answer, including an error status, clears the session.
        SettingFragment.clearSessionData(fragment, userPrefs, accessToken);
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // A network failure also clears the local session, so a failed logout never leaves the
        // user signed in.
        SettingFragment.clearSessionData(fragment, userPrefs, accessToken);
    }
}
