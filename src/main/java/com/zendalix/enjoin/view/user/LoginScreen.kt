/*
 * Runs the email sign-in screen. It collects an email and password, checks them with InputChecks,
 * records a sign-in analytics event and sends a password-grant request to the user API, whose
 * asynchronous answer goes to EmailLoginCallback. When the starting intent carries both
 * "login_usr" and "login_pwd", onCreate fills the fields and signs in at once; otherwise it
 * prefills the email from UserPrefs. The keyboard Done action on the password field and the login
 * button both lead to submitLoginForm, which validates the form and then calls signIn. The tracker
 * is set in onStart and released in onDestroy, so the form can use it only while the activity is
 * started.
 */
package com.zendalix.enjoin.view.user

import analytics.Analytics
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.data.AppHelpers
import app.data.DebouncedClickListener
import app.data.DeviceUtils
import app.data.UserPrefs
import com.zendalix.enjoin.R
import com.zendalix.enjoin.customview.ProgressHelper
import com.zendalix.enjoin.model.LoginInfoSend
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import app.data.InputChecks
import logging.Logger
import org.json.JSONException
import org.json.JSONObject

class LoginScreen : AppCompatActivity() {
    /**
     * Value of the "source" extra, sent as the analytics source parameter; when it is null,
     * submitLoginForm falls back to the source_login string.
     */
    private var source: String? = null
    /**
     * Assigned in onStart and released in onDestroy; submitLoginForm reads it, so it must not be
     * touched before onStart has run.
     */
    lateinit var tracker: Analytics
    /**
     * Replaced with a new ProgressHelper on every signIn call.
     */
    lateinit var progressDialog: ProgressHelper

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        // Applies an override built from a fresh Configuration; applyOverrideConfiguration has to
        // run before the activity first uses its resources, which is why it happens here and not
        // in onCreate.
        applyOverrideConfiguration(Configuration())
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_screen)
        if (intent != null)
            source = intent.getStringExtra("source")

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            this.setSupportActionBar(toolbar)
        }

        // Display an Up icon in the ActionBar
        if (this.supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowTitleEnabled(true)
            supportActionBar!!.setTitle(getString(R.string.caption_sign_in))
        }

        // When a caller passes both credentials, as RegisterScreen does after sign-up, the fields
        // are filled and the request goes out at once, skipping the validation and analytics step
        // of submitLoginForm.
        val username = intent.getStringExtra("login_usr")
        val password = intent.getStringExtra("login_pwd")
        if (username!= null && password != null) {
            findViewById<TextInputEditText>(R.id.login_email)!!.setText(username)
            findViewById<TextInputEditText>(R.id.login_password)!!.setText(password)
            signIn(username, password)
        } else {
            // Retrieve the last login for this user
            val oldName = UserPrefs(applicationContext).getUsername()
            val editText = findViewById<TextInputEditText>(R.id.login_email)!!
            // A null or empty stored username leaves the email field as the layout defines it.
            if (oldName != null && oldName.isNotEmpty()) {
                editText.setText(oldName)
            }

            // Typing in the email field clears its error; this watcher is attached only on the
            // manual-entry branch.
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    findViewById<TextInputLayout>(R.id.login_layout_email)!!.isErrorEnabled = false
                }
            })
        }

        val editText = findViewById<TextInputEditText>(R.id.login_password)!!
        // Done on the keyboard submits the form and returns true to consume the action; any other
        // action returns false, so the default handling still runs.
        editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitLoginForm(this@LoginScreen)
                    return true
                }
                return false
            }
        })
        // Any edit clears the password error that submitLoginForm may have set.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                findViewById<TextInputLayout>(R.id.login_layout_password)!!.isErrorEnabled = false
            }
        })

        val loginButton= findViewById<Button>(R.id.login_button)!!
        // The button and the keyboard Done action share one submission path.
        loginButton.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick() {
                submitLoginForm(this@LoginScreen)
            }
        })

        val signUp = findViewById<Button>(R.id.login_register)!!
        // Opens registration and finishes this screen; CLEAR_TOP brings back an existing
        // RegisterScreen in the task and closes the activities above it.
        signUp.setOnClickListener {
            val intent = Intent(applicationContext, RegisterScreen::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }

        val btnLink = findViewById<Button>(R.id.login_forgot)!!
        // Underlines the link text by setting paintFlags to the underline flag.
        btnLink.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        btnLink.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick() {
                // The forgot-password address is app_url with app_forgot_pwd appended, opened by
                // whatever app handles ACTION_VIEW for it.
                val link = resources.getString(R.string.app_url)+ resources.getString(R.string.app_forgot_pwd)
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                startActivity(browserIntent)
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Fetched on every start, so clicks handled after onStart see a set tracker.
        tracker = Analytics.getInstance(this)

    }


    override fun onDestroy() {
        // Needs onStart to have run at least once, since tracker is lateinit.
        tracker.release()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The Up arrow only finishes the screen; the item is still passed on to super.
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds the password-grant request, shows a progress dialog and enqueues the call; it returns
     * at once, and the response arrives on EmailLoginCallback.
     */
    private fun signIn(username: String, password: String) {
        val loginInfoSend = LoginInfoSend()
        loginInfoSend.setUsername(username)
        loginInfoSend.setPassword(password)
        // Grant type and client id are fixed; the client secret comes from resources and the
        // device id from DeviceUtils.
        loginInfoSend.setGrant_type("password")
        loginInfoSend.setClient_id("ANDROID")
        loginInfoSend.setClient_secret(resources.getString(R.string.app_client_secret))
        loginInfoSend.setDevice_id(DeviceUtils.getAndroidId(applicationContext))

        progressDialog = ProgressHelper(this)
        progressDialog.showProgress(resources.getString(R.string.progress_signing_in))

        val loginService = AppHelpers.userApi(applicationContext)
        // Arguments follow loginAccount's order: grant type, username, password, client id, client
        // secret, device id.
        val call = loginService.loginAccount(loginInfoSend.getGrant_type(),
                loginInfoSend.getUsername(),
                loginInfoSend.getPassword(),
                loginInfoSend.getClient_id(),
                loginInfoSend.getClient_secret(),
                loginInfoSend.getDevice_id())

        call.enqueue(EmailLoginCallback(this, this))
    }

    companion object {
        const val NONE = 0

        /**
         * Validates the form of the given screen; if both fields pass, it logs the sign-in event
         * and calls signIn, otherwise it marks each failing field.
         */
        private fun submitLoginForm(screen: LoginScreen) {
            val login_layout_email = screen.findViewById<TextInputLayout>(R.id.login_layout_email)!!
            val login_layout_password = screen.findViewById<TextInputLayout>(R.id.login_layout_password)!!
            // Old errors are cleared first, so only the outcome of this check is shown.
            login_layout_email.isErrorEnabled = false
            login_layout_password.isErrorEnabled = false

            val login_email = screen.findViewById<TextInputEditText>(R.id.login_email)!!
            val login_password = screen.findViewById<TextInputEditText>(R.id.login_password)!!
            // Hides the soft keyboard whenever some view has focus.
            if (screen.currentFocus != null) {
                val imm = screen.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(screen.currentFocus!!.windowToken, 0)
            }

            // InputChecks.isValidEmail validates the e-mail format, InputChecks.isValidPassword the password length
            if (InputChecks.isValidEmail(login_email.text.toString()) && InputChecks.isValidPassword(login_password.text.toString())) {
                // The event is tracked only when Analytics enables this event name; a
                // JSONException is logged and does not stop the sign-in.
                if (Analytics.isEnabled(screen.getString(R.string.event_sign_in))) {
                    try {
                        val loginParams = JSONObject()
                        // The source is the intent's "source" extra, or source_login when that was
                        // null.
                        loginParams.put(screen.getString(R.string.param_source), screen.source ?: screen.getString(R.string.source_login))
                        loginParams.put(screen.getString(R.string.param_type), screen.getString(R.string.value_email))
                        screen.tracker.track(screen.getString(R.string.event_sign_in), loginParams)
                    } catch (e: JSONException) {
                        Logger.logError("Unable to add properties to JSONObject", e)
                    }
                }

                val emailString = login_email.text.toString()
                val passwordString = login_password.text.toString()
                screen.signIn(emailString, passwordString)
            } else {
                // Each field is judged on its own: a well-formed email with a too-short password
                // disables the email error and shows only the password length error.
                if (!InputChecks.isValidEmail(login_email.text.toString())) {
                    login_layout_email.error = screen.resources.getString(R.string.error_invalid_email_format)
                } else {
                    login_layout_email.isErrorEnabled = false
                }
                if (!InputChecks.isValidPassword(login_password.text.toString())) {
                    login_layout_password.error = screen.resources.getString(R.string.error_invalid_password_length)
                } else {
                    login_layout_password.isErrorEnabled = false
                }
            }
        }
    }
}
