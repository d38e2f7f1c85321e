/*
 * Runs a Facebook login that asks for the email permission, then sends the resulting access token
 * to the server through UserInterface.loginFacebookAccount. onCreate registers a FacebookCallback
 * on a CallbackManager and starts the login; onActivityResult must feed that manager. Success
 * shows a progress dialog and calls sendFacebookLogin, while cancel or error return
 * RESULT_CANCELED. finishLogin records sign-up or sign-in analytics tagged with the launching
 * intent's source extra and hands back a MainScreen intent as RESULT_OK data. The requestSent flag
 * limits the server request to one per activity instance.
 */
package com.zendalix.enjoin.view.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.api.UserInterface;
import com.zendalix.enjoin.view.main.MainScreen;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.Analytics;
import app.data.ApiClient;
import logging.Logger;

public class FacebookLogin extends AppCompatActivity {
    private CallbackManager callbackManager;
    private String source;
    private boolean requestSent = false;
    Analytics analytics;

    @Override
    protected final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // applyOverrideConfiguration must be called before the activity's resources are first
        // read, which is why it comes right after attaching the base context.
        applyOverrideConfiguration(new Configuration());
    }

    @Override
    protected final void onActivityResult(int i, int i2, Intent intent) {
        // The SDK's login result only reaches the FacebookCallback registered in onCreate if it is
        // passed to callbackManager here.
        this.callbackManager.onActivityResult(i, i2, intent);
        super.onActivityResult(i, i2, intent);
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        final Window window = getWindow();
        if (window != null) {
            int i = Build.VERSION.SDK_INT;
            // A translucent status bar is only the fallback on the branch where setStatusBarColor
            // is not used.
            if (i >= 21) {
                final Context context = window.getContext();
                final Resources resources = context.getResources();
                window.setStatusBarColor(androidx.core.content.res.ResourcesCompat.getColor(resources, android.R.color.transparent, null));
            } else if (i > 19) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().hide();
        }
        setContentView(R.layout.facebook_login_screen);
        analytics = Analytics.getInstance(this);
        Intent intent = getIntent();
        if (intent != null) {
            // source stays null when the intent or the extra is absent, and it is later written
            // into analytics properties as is.
            this.source = intent.getStringExtra("source");
        }
        // The SDK is fully initialized before CallbackManager and LoginManager are used below.
        FacebookSdk.fullyInitialize();
        this.callbackManager = CallbackManager.Factory.create();
        // Only the email read permission is requested.
        ArrayList arrayList = new ArrayList();
        arrayList.add("email");
        LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public final void onSuccess(LoginResult loginResult) {
                // Auto-init is switched on only after a successful login and switched off on
                // cancel or error.
                FacebookSdk.setAutoInitEnabled(true);
                if (FacebookLogin.this.getApplicationContext() != null) {
                    ProgressDialog progressDialog = new ProgressDialog(FacebookLogin.this);
                    progressDialog.setMessage(FacebookLogin.this.getString(R.string.progress_please_wait));
                    progressDialog.setCancelable(false);
                    try {
                        // show() can throw once the window is gone, and the exception is swallowed so
                        // that the login request still goes out.
                        progressDialog.show();
                    } catch (Exception unused) {
                    }
                }
                // The token is read from AccessToken.getCurrentAccessToken, not from loginResult.
                FacebookLogin.sendFacebookLogin(FacebookLogin.this, AccessToken.getCurrentAccessToken().getToken());
            }

            @Override
            public final void onCancel() {
                FacebookSdk.setAutoInitEnabled(false);
                FacebookLogin.cancelLogin(FacebookLogin.this);
                FacebookLogin.this.finish();
            }

            @Override
            public final void onError(FacebookException facebookException) {
                FacebookSdk.setAutoInitEnabled(false);
                Logger.logException(facebookException);
                FacebookLogin.cancelLogin(FacebookLogin.this);
                FacebookLogin.this.finish();
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, arrayList);
    }

    /**
     * A new Retrofit client is built on every call, but only the first call per activity enqueues
     * loginFacebookAccount. Later calls send nothing because requestSent stays true, and
     * FacebookLoginCallback receives the response.
     */
    static void sendFacebookLogin(FacebookLogin facebookLogin, String accessToken) {
        UserInterface userInterface = new ApiClient(facebookLogin.getApplicationContext()).createRetrofit().create(UserInterface.class);
        if (!facebookLogin.requestSent) {
            facebookLogin.requestSent = true;
            userInterface.loginFacebookAccount(accessToken).enqueue(new FacebookLoginCallback(facebookLogin));
        }
    }

    /**
     * Records method as the login method on the shared Analytics instance without tracking an
     * event.
     */
    static void setLoginMethod(FacebookLogin facebookLogin, String method) {
        Analytics.getInstance(facebookLogin.getApplicationContext()).setLoginMethod(method);
    }

    /**
     * hasEmail false adds "no_email" and isNewAccount true adds "new_account". Either way the event
     * and properties carry source (which may be null) and type facebook, and the result is RESULT_OK.
     */
    static void finishLogin(FacebookLogin facebookLogin, boolean hasEmail, boolean isNewAccount) {
        JSONObject jSONObject;
        // The intent is not started here; it becomes the result data, so the caller decides
        // whether to open MainScreen with these extras and flag.
        Intent intent = new Intent(facebookLogin.getApplicationContext(), MainScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String string = "";
        if (!hasEmail) {
            intent.putExtra("no_email", true);
        }
        if (isNewAccount) {
            intent.putExtra("new_account", true);
            // Sign-up properties are sent only when that event is enabled, but setSignUpMethod below
            // always runs.
            if (Analytics.isEnabled(facebookLogin.getString(R.string.event_sign_up))) {
                try {
                    jSONObject = new JSONObject();
                    jSONObject.put(facebookLogin.getString(R.string.param_source), facebookLogin.source);
                    jSONObject.put(facebookLogin.getString(R.string.param_type), facebookLogin.getString(R.string.value_facebook));
                    facebookLogin.analytics.track(facebookLogin.getString(R.string.event_sign_up), jSONObject);
                } catch (JSONException e) {
                    Logger.logError("Unable to add properties to JSONObject", e);
                }
            }
            string = facebookLogin.getString(R.string.value_facebook);
            Analytics instance = Analytics.getInstance(facebookLogin.getApplicationContext());
            instance.setSignUpMethod(string);
        } else {
            // For an existing account the sign-in event carries the same two properties, and
            // setLoginMethod runs whether or not that event is enabled.
            if (Analytics.isEnabled(facebookLogin.getString(R.string.event_sign_in))) {
                try {
                    jSONObject = new JSONObject();
                    jSONObject.put(facebookLogin.getString(R.string.param_source), facebookLogin.source);
                    jSONObject.put(facebookLogin.getString(R.string.param_type), facebookLogin.getString(R.string.value_facebook));
                    facebookLogin.analytics.track(facebookLogin.getString(R.string.event_sign_in), jSONObject);
                } catch (JSONException e) {
                    Logger.logError("Unable to add properties to JSONObject", e);
                }
            }
            string = facebookLogin.getString(R.string.value_facebook);
            Analytics instance = Analytics.getInstance(facebookLogin.getApplicationContext());
            instance.setLoginMethod(string);
        }
        // RESULT_OK is set before finish so it reaches the launching activity.
        facebookLogin.setResult(Activity.RESULT_OK, intent);
        facebookLogin.finish();
    }

    static void cancelLogin(FacebookLogin facebookLogin) {
        // An empty intent goes back with RESULT_CANCELED; both callers shown call finish() again
        // after this.
        facebookLogin.setResult(Activity.RESULT_CANCELED, new Intent());
        facebookLogin.finish();
    }

    @Override
    protected final void onDestroy() {
        // Releases the Analytics instance obtained in onCreate.
        analytics.release();
        super.onDestroy();
    }
}
