/*
 * Rewrites each outgoing request with a User-Agent, bearer token, client and device identifiers
 * and language, read fresh from UserPrefs and resources on every call. On a 401 it refreshes the
 * token under a lock and replays the request once. If the refresh fails, it ends the stored social
 * login, wipes UserPrefs and all WebView cookies, and hands the 401 back to the caller.
 */
package app.data;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.UserAuthInfo;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class AuthInterceptor implements Interceptor {
  private Context context;

  private String appName;

  private UserPrefs prefs;

  public AuthInterceptor(final Context appContext, final String appName) {
    this.context = appContext;
    prefs = new UserPrefs(appContext);
    // A null appName leaves the field null, which makes buildRequest skip the User-Agent header.
    if (appName != null) {
      this.appName = appName;
    }
  }

  @Override
  public okhttp3.Response intercept(final Chain chain) throws IOException {
    final Request original = chain.request();

    final HttpUrl originalRequestUrl = original.url();

    Request.Builder requestBuilder = buildRequest(original, originalRequestUrl);

    okhttp3.Response response = chain.proceed(requestBuilder.build());

    if (response.code() == 401) {
      // Locking on this interceptor makes concurrent 401 responses refresh one at a time.
      synchronized(this) {
        TokenRefresher tokenRefresher = new TokenRefresher(context);

        // A non-null result from refresh() counts as success. buildAuthInfo then re-reads prefs,
        // so the replay uses whatever token prefs hold at that point.
        if (tokenRefresher.refresh() != null) {
          final String accessToken ="Bearer "+buildAuthInfo().getAccess_token();

          // removeHeader before addHeader leaves the replayed request with a single Authorization
          // value, since buildRequest may already have added one.
          Request.Builder reProcessRequestBuilder =
              buildRequest(original, originalRequestUrl)
                  .removeHeader("Authorization")
                  .addHeader("Authorization", accessToken);

          // OkHttp requires the first response to be closed before chain.proceed is called a
          // second time in the same interceptor.
          response.close();

          return chain.proceed(reProcessRequestBuilder.build());

        } else {
          // The login type picks which provider session to end. A null type skips provider
          // sign-out but still wipes the local state below.
          if (prefs.getLoginType() != null) {
            if (prefs.getLoginType().equalsIgnoreCase("Google")) {
              GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                  .requestEmail()
                  .requestProfile()
                  .build();
              GoogleSignInClient m_mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
              m_mGoogleSignInClient.signOut();
            }

            if (prefs.getLoginType().equalsIgnoreCase("Facebook")) {
              AccessToken fbAccessToken = AccessToken.getCurrentAccessToken();
              if (fbAccessToken != null && !fbAccessToken.isExpired()) {
                LoginManager.getInstance().logOut();
              }
            }
          }

          // Clears every stored preference, tokens included, so later requests carry no
          // Authorization header.
          prefs.logout();

          //clear cookies
          if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
          } else {
            CookieSyncManager cookieSyncMngr =
                CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
          }
          // The original 401 is returned so the caller's callback still sees the failure.
          return response;
        }
      }
    }

    return response;
  }

  /**
   * Starts from the original request and URL, so the method, body and existing query stay intact.
   * client_id, client_secret and device_id are added both as encoded query parameters and as
   * headers, and a null value adds neither.
   */
  private Request.Builder buildRequest(final Request original, final HttpUrl originalRequestUrl) {
    HttpUrl.Builder urlBuilder = originalRequestUrl.newBuilder();

    Request.Builder requestBuilder = original.newBuilder();

    UserAuthInfo authInfo = buildAuthInfo();

    if (appName != null) {
      // Produces appName/<version> (BRAND; MODEL; SDK_INT), dropping the brand or model part when
      // that build field is null.
      String userAgent = appName + "/" + "4.3.10" + " (";

      String brand = Build.BRAND;
      if (brand != null) {
        userAgent = userAgent + brand + "; ";
      }

      String model = Build.MODEL;
      if (model != null) {
        userAgent = userAgent + model + "; ";
      }

      userAgent = userAgent + Build.VERSION.SDK_INT + ")";

      requestBuilder.addHeader("User-Agent", userAgent);
    }

    if (authInfo.getAccess_token() != null) {
      requestBuilder.addHeader("Authorization", "Bearer " + authInfo.getAccess_token());
    }

    if (authInfo.getClient_id() != null) {
      urlBuilder.addEncodedQueryParameter("client_id", authInfo.getClient_id());
      requestBuilder.addHeader("client_id", authInfo.getClient_id());
    }

    if (authInfo.getClient_secret() != null) {
      urlBuilder.addEncodedQueryParameter("client_secret", authInfo.getClient_secret());
      requestBuilder.addHeader("client_secret", authInfo.getClient_secret());
    }

    if (authInfo.getDevice_id() != null) {
      urlBuilder.addEncodedQueryParameter("device_id", authInfo.getDevice_id());
      requestBuilder.addHeader("device_id", authInfo.getDevice_id());
    }

    if (authInfo.getLanguage() != null) {
      requestBuilder.addHeader("language", authInfo.getLanguage());
    }

    requestBuilder.url(urlBuilder.build());

    return requestBuilder;
  }

  /**
   * Builds a new snapshot on every call. client_id is always ANDROID, the secret comes from
   * resources, and the access token is included only while prefs mark the user logged in and hold
   * a token.
   */
  private UserAuthInfo buildAuthInfo() {
    UserAuthInfo authInfo = new UserAuthInfo();

    authInfo.setClient_id("ANDROID");
    authInfo.setClient_secret(context.getResources().getString(R.string.app_client_secret));

    if (prefs.isUserLogin()) {
      if (prefs.getAccessToken() != null) {
        authInfo.setAccess_token(prefs.getAccessToken());
      }
    }

    if (DeviceUtils.getAndroidId(context)!= null) {
      authInfo.setDevice_id(DeviceUtils.getAndroidId(context));
    }

    authInfo.setLanguage(prefs.getLanguage());

    return authInfo;
  }

}
