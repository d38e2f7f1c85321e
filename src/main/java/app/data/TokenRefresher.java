package app.data;

import android.content.Context;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.api.UserInterface;
import com.zendalix.enjoin.model.LoginInfoReceive;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Renews the access token with the stored refresh token. Used by
 * AuthInterceptor after a 401, so the request goes out on a client without that interceptor.
 */
public final class TokenRefresher {

    private final Context context;
    private final UserPrefs prefs;

    public TokenRefresher(Context context) {
        this.context = context;
        this.prefs = new UserPrefs(context);
    }

    /** Blocks for the refresh; returns the new access token (also stored in UserPrefs), or null. */
    public String refresh() {
        // Without a refresh token there is nothing to send.
        if (prefs.getRefreshToken() == null) {
            return null;
        }
        try {
            // Built per call on a plain OkHttpClient, so none of the app's interceptors or client
            // settings apply.
            UserInterface api = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.app_url))
                    .client(new OkHttpClient())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build().create(UserInterface.class);
            // blockingFirst holds the calling thread until the reply; a failed request is rethrown
            // unchecked and returns null below.
            LoginInfoReceive info = api.refreshAccountSync("refresh_token", prefs.getUsername(),
                    prefs.getRefreshToken(), "ANDROID", context.getString(R.string.app_client_secret),
                    DeviceUtils.getAndroidId(context)).blockingFirst();
            if (info == null || info.getAccess_token() == null) {
                return null;
            }
            prefs.setAccessToken(info.getAccess_token());
            // A reply without a refresh token keeps the stored one.
            if (info.getRefresh_token() != null) {
                prefs.setRefreshToken(info.getRefresh_token());
            }
            // Seconds to an absolute deadline in ms, as at sign-in.
            prefs.setAccessExpire(System.currentTimeMillis() + info.getExpires_in() * 1000);
            return info.getAccess_token();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
