/*
 * Runs Google sign-in and exchanges the resulting server auth code for an app login. onCreate
 * makes the status bar transparent and hides the action bar. It also stores the "source" extra
 * and, if Play Services are missing, shows their error dialog. onStart begins sign-in through a
 * GoogleApiClient and the sign-in intent. A successful result in onActivityResult enqueues
 * loginGoogleAccount with GoogleLoginCallback; a failed one returns RESULT_CANCELED. The companion
 * helpers finish the flow from outside: completeLogin returns a MainScreen intent and records
 * analytics. The others cancel the login, revoke Google access or record a login method.
 */
package com.zendalix.enjoin.view.user

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import app.data.ApiClient
import com.zendalix.enjoin.R
import com.zendalix.enjoin.api.UserInterface
import com.zendalix.enjoin.view.main.MainScreen
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import org.json.JSONException
import org.json.JSONObject
import analytics.Analytics
import logging.Logger
import app.data.InputChecks

class GoogleLogin : AppCompatActivity(), GoogleApiClient.OnConnectionFailedListener {
    /**
     * Null until startGoogleSignIn runs; onStart and the request code 9000 branch treat non-null
     * as "sign-in already started". onStop disconnects it but leaves the reference set.
     */
    @JvmField var apiClient: GoogleApiClient? = null
    /**
     * Built in startGoogleSignIn; revokeGoogleAccess dereferences it with !!, so revocation is
     * only valid after sign-in has started.
     */
    private var signInOptions: GoogleSignInOptions? = null
    /**
     * Copied into analytics as the source parameter; JSONObject.put with a null value removes the
     * key, so a missing extra leaves the parameter out.
     */
    private var source: String? = null
    lateinit var analyticsManager: Analytics

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        applyOverrideConfiguration(Configuration())
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        if (window != null) {
            // API 21 and above get a transparent status bar colour. The second branch matches only
            // API 20, which gets the translucent flag, so API 19 or lower gets neither.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = ResourcesCompat.getColor(window.context.resources, android.R.color.transparent, null)
            } else if (Build.VERSION.SDK_INT > 19) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
        }
        // The action bar is hidden entirely, so this screen has no title or up navigation.
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.hide()
        }
        setContentView(R.layout.facebook_login_screen)
        analyticsManager = Analytics.getInstance(this)
        val intent = intent
        if (intent != null) {
            source = intent.getStringExtra("source")
        }
        // When InputChecks.isPlayServicesAvailable fails, the Play Services error dialog is shown with request code 9000, which
        // onActivityResult handles. Cancelling the dialog sets RESULT_CANCELED and closes the
        // screen.
        if (!InputChecks.isPlayServicesAvailable(this)) {
            val errorApi = GoogleApiAvailability.getInstance()
            val errorCode = errorApi.isGooglePlayServicesAvailable(this)
            errorApi.showErrorDialogFragment(this, errorCode, 9000,
                DialogInterface.OnCancelListener { cancelLogin(this@GoogleLogin); finish() })
        }
    }

    override fun onStart() {
        super.onStart()
        // Sign-in starts in onStart the first time the activity comes to the foreground while
        // InputChecks.isPlayServicesAvailable holds. Returning to the foreground later does not start it again.
        if (InputChecks.isPlayServicesAvailable(this) && apiClient == null) {
            startGoogleSignIn()
        }
    }

    override fun onDestroy() {
        analyticsManager.release()
        super.onDestroy()
    }


    /**
     * Requests the profile, email, id and a server auth code for the client id from resources;
     * that auth code is what onActivityResult sends to the backend. apiClient is assigned before
     * the intent is launched, so onStart and the 9000 branch see sign-in as started.
     */
    fun startGoogleSignIn() {
        val clientId = getString(R.string.google_server_client_id)
        signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestProfile().requestEmail().requestId().requestServerAuthCode(clientId).build()
        // enableAutoManage ties the client to this activity's lifecycle. onStop undoes it when
        // the activity stops.
        apiClient = GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions).build()
        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient)
        // The result comes back to onActivityResult under RC_SIGN_IN (100).
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            // Null data or a null sign-in result does nothing, so the activity stays open with no
            // result set.
            if (data != null) {
                val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
                if (result != null) {
                    Logger.debug("handleSignInResult:%s",
                        result.isSuccess
                    )
                    if (result.isSuccess) {
                        val account = result.signInAccount
                        // A new Retrofit instance is built for this single login call. The server
                        // auth code is passed with null as the second argument, and
                        // GoogleLoginCallback receives both this activity and the account.
                        val retrofit = ApiClient(applicationContext).createRetrofit()
                        val loginService = retrofit!!.create(UserInterface::class.java)
                        loginService.loginGoogleAccount(account!!.serverAuthCode, null).enqueue(GoogleLoginCallback(this@GoogleLogin, account)) //start login callback
                    } else {
                        setResult(Activity.RESULT_CANCELED, Intent())
                        finish()
                    }
                }
            }
        } else if (requestCode == 9000) {
            // RESULT_OK from the Play Services resolution retries sign-in, unless onStart has
            // already restarted it. Any other result cancels.
            if (resultCode == Activity.RESULT_OK) {
                if (apiClient == null) startGoogleSignIn()
            } else {
                setResult(Activity.RESULT_CANCELED, Intent())
                finish()
            }
        }
    }

    override fun onStop() {
        // Stopping auto-manage before disconnect releases the lifecycle tie set up by
        // enableAutoManage, which lets the client be reused safely in a later session.
        super.onStop()
        if (apiClient != null) {
            apiClient!!.stopAutoManage(this)
            apiClient!!.disconnect()
        }
    }

    /**
     * Finishes without calling setResult, so the caller receives the activity's default result.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        finish()
    }

    companion object {
        private const val RC_SIGN_IN: Int = 100

        /**
         * The MainScreen intent is not started here; it is handed back as the RESULT_OK data with
         * FLAG_ACTIVITY_CLEAR_TOP for the caller to use. For example, email=false and new=true
         * adds no_email=true and new_account=true and tracks a sign-up. A JSONException skips only
         * the event tracking. The sign-up or login method is recorded whether or not the event is
         * enabled.
         */
        @JvmStatic
        fun completeLogin(login: GoogleLogin, email: Boolean, new: Boolean) {
            val mainIntent = Intent(login.applicationContext, MainScreen::class.java)
            mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            if (!email) {
                mainIntent.putExtra("no_email", true)
            }
            if (new) {
                mainIntent.putExtra("new_account", true)
                val analytics = login.getString(R.string.event_sign_up)
                if (Analytics.isEnabled(analytics)) {
                    try {
                        val props = JSONObject()
                        props.put(login.getString(R.string.param_source), login.source)
                        props.put(
                            login.getString(R.string.param_type),
                            login.getString(R.string.value_google)
                        )
                        login.analyticsManager.track(
                            login.getString(R.string.event_sign_up),
                            props
                        )
                    } catch (e: JSONException) {
                        Logger.error("Unable to add properties to JSONObject", e)
                    }
                }
                Analytics.getInstance(login.applicationContext).
                    setSignUpMethod(login.getString(R.string.value_google))
            } else {
                val analytics = login.getString(R.string.event_sign_in)
                if (Analytics.isEnabled(analytics)) {
                    try {
                        val analytics = JSONObject()
                        analytics.put(login.getString(R.string.param_source), login.source)
                        analytics.put(
                            login.getString(R.string.param_type),
                            login.getString(R.string.value_google)
                        )
                        login.analyticsManager.track(
                            login.getString(R.string.event_sign_in),
                            analytics
                        )
                    } catch (e: JSONException) {
                        Logger.error("Unable to add properties to JSONObject", e)
                    }
                }
                Analytics.getInstance(login.applicationContext).setLoginMethod(login.getString(R.string.value_google))
            }
            login.setResult(Activity.RESULT_OK, mainIntent)
            login.finish()
        }

        @JvmStatic
        fun cancelLogin(login: GoogleLogin) {
            login.setResult(Activity.RESULT_CANCELED, Intent())
            login.finish()
        }

        @JvmStatic
        fun revokeGoogleAccess(login: GoogleLogin) {
            GoogleSignIn.getClient(login.applicationContext, login.signInOptions!!).revokeAccess()
                .addOnCompleteListener(GoogleDisconnectListener(login))
        }

        @JvmStatic
        fun saveLoginMethod(login: GoogleLogin, method: String) {
            val analyticsManager = Analytics.getInstance(login.applicationContext)
            analyticsManager.setLoginMethod(method)
        }
    }
}
