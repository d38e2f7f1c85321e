/*
 * Runs the sign-up screen. It checks an email, a password and a confirmation with InputChecks and,
 * when all pass, shows progress and enqueues a registerAccount call whose answer goes to
 * RegisterCallback. onCreate renders the user agreement and privacy policy as tappable HTML links
 * and attaches error-clearing watchers to the three fields. It also routes the confirm field's
 * Done action and the register button to submitRegistrationForm. LoginScreen is opened for a
 * result with request code 1001, either from the have-account button or from
 * returnToLoginWithCredentials; a RESULT_OK from it makes onActivityResult start the returned
 * intent, report RESULT_OK to this screen's caller and finish.
 */
package com.zendalix.enjoin.view.user

import analytics.Analytics
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.data.DebouncedClickListener
import app.data.UserPrefs
import com.zendalix.enjoin.R
import com.zendalix.enjoin.customview.ProgressHelper
import com.zendalix.enjoin.model.RegisterAccount
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import app.data.AppHelpers
import app.data.InputChecks

class RegisterScreen : AppCompatActivity() {
    @JvmField var source: String? = null
    /**
     * Set in onStart and released in onDestroy.
     */
    lateinit var tracker: Analytics
    /**
     * Created anew by submitRegistrationForm on each valid submission.
     */
    lateinit var progressDialog: ProgressHelper

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        // Must stay in attachBaseContext, because the override can no longer be applied once
        // resources have been read.
        applyOverrideConfiguration(Configuration())
    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.register_screen)
        if (intent != null) {
            source = intent.getStringExtra("source")
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            this.setSupportActionBar(toolbar)
        }

        if (this.supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowTitleEnabled(true)
            supportActionBar!!.setTitle(getString(R.string.caption_sign_up))

        }

        // The agreement text becomes an anchor to app_url followed by app_agreement, labelled with
        // caption_user_agreement; LinkMovementMethod is what lets a tap on that link open it.
        val agreement = findViewById<TextView>(R.id.register_user_agreement)!!
        agreement.setClickable(true)
        agreement.setMovementMethod(LinkMovementMethod.getInstance())
        val agreement_text = "<a href='" + resources.getString(R.string.app_url) +
                resources.getString(R.string.app_agreement) +"'>"+
                resources.getString(R.string.caption_user_agreement) + " </a>"
        // On API N and above the text goes through the two-argument Html.fromHtml. The one-argument one is
        // deprecated there and is only used on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            agreement.text = Html.fromHtml(agreement_text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            agreement.text = Html.fromHtml(agreement_text)
        }

        // Same construction for the privacy policy, using app_privacy and caption_privacy_policy.
        val policy = findViewById<TextView>(R.id.register_privacy_policy)!!
        policy.setClickable(true)
        policy.setMovementMethod(LinkMovementMethod.getInstance())
        val policy_text = "<a href='" + resources.getString(R.string.app_url) +
                resources.getString(R.string.app_privacy) +"'>"+
                resources.getString(R.string.caption_privacy_policy) + " </a>"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            policy.text = Html.fromHtml(policy_text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            policy.text = Html.fromHtml(policy_text)
        }

        val editText = findViewById<TextInputEditText>(R.id.register_confirm)!!
        // Done on the confirm field hides the keyboard and submits, consuming the action; other
        // actions fall through by returning false.
        editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (currentFocus != null) {
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                    }
                    submitRegistrationForm(this@RegisterScreen)
                    return true
                }
                return false
            }
        })
        // Edits to the confirm field clear any error left by the last submission.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                findViewById<TextInputLayout>(R.id.register_layout_confirm)!!.isErrorEnabled = false
            }
        })

        val registerButton = findViewById<Button>(R.id.register_button)!!
        registerButton.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick() {
                submitRegistrationForm(this@RegisterScreen)
            }
        })

        val signIn = findViewById<Button>(R.id.have_account_button)!!
        // Takes a user who already has an account to sign-in; CLEAR_TOP brings back an existing
        // LoginScreen in the task if there is one.
        signIn.setOnClickListener( object :  View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(applicationContext, LoginScreen::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

                // No result is set here: only LoginScreen's RESULT_OK, relayed in
                // onActivityResult, tells the caller that the user signed in.

                startActivityForResult(intent, 1001)
            }
        })

        // The same variable is reassigned below to the password field, so each of the two fields
        // gets its own error-clearing watcher.
        var editTextEmail = findViewById<TextInputEditText>(R.id.register_email)!!
        editTextEmail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                findViewById<TextInputLayout>(R.id.register_layout_email)!!.isErrorEnabled = false
            }
        })
        editTextEmail = findViewById<TextInputEditText>(R.id.register_password)!!
        editTextEmail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                findViewById<TextInputLayout>(R.id.register_layout_password)!!.isErrorEnabled = false
            }
        })
        // Turns off the show-password toggle on both password layouts.
        findViewById<TextInputLayout>(R.id.register_layout_password)!!.isPasswordVisibilityToggleEnabled = false
        findViewById<TextInputLayout>(R.id.register_layout_confirm)!!.isPasswordVisibilityToggleEnabled = false
    }

    /**
     * Request 1001 comes from both the have-account button and returnToLoginWithCredentials. On
     * RESULT_OK the intent LoginScreen returned is started, and this screen reports RESULT_OK with
     * an empty intent and closes; any other request code or result leaves it open.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            requestCode == 1001 && resultCode == RESULT_OK -> {
                startActivity(data)
                setResult(RESULT_OK, Intent())
                finish()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Fetched on every start, so the field is set while the screen is visible.
        tracker = Analytics.getInstance(this)
    }

    override fun onDestroy() {
        // Requires onStart to have run, since tracker is lateinit.
        tracker.release()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Up reports RESULT_CANCELED so the caller can tell that the user left without
                // signing in.
                setResult(RESULT_CANCELED, Intent())
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        @JvmStatic
        fun setTrackerUserId(screen: RegisterScreen, emailString: String) {
            val tracker = Analytics.getInstance(screen.applicationContext)
            tracker.setSignUpMethod(emailString)

        }

        /**
         * Saves the username and the welcome flag, then opens LoginScreen with both credential
         * extras, so it signs in automatically. The sign-up method is recorded as value_email.
         */
        @JvmStatic
        fun returnToLoginWithCredentials(screen: RegisterScreen, context: Context, username: String, password: String) {

            // The stored username is what LoginScreen prefills when it later opens without
            // credential extras.
            val userPrefs = UserPrefs(context)
            userPrefs.setUsername(username)
            userPrefs.setWelcome(true)

            setTrackerUserId(screen, screen.getString(R.string.value_email))

            val intent = Intent(context, LoginScreen::class.java)
            intent.putExtra("isNewUser", true)
            intent.putExtra("login_usr", username)
            intent.putExtra("login_pwd", password)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

            // Request code 1001 means the automatic sign-in that follows registration also
            // completes through onActivityResult.
            screen.startActivityForResult(intent, 1001)
        }

        /**
         * Reads all three fields and hides the keyboard. The registration is sent only if the
         * email is valid, the password is valid and the two passwords match; otherwise each field
         * shows its own error.
         */
        private fun submitRegistrationForm(screen: RegisterScreen) {
            val register_layout_email = screen.findViewById<TextInputLayout>(R.id.register_layout_email)!!
            val register_layout_password = screen.findViewById<TextInputLayout>(R.id.register_layout_password)!!
            val register_layout_confirm = screen.findViewById<TextInputLayout>(R.id.register_layout_confirm)!!
            val register_email = screen.findViewById<TextInputEditText>(R.id.register_email)!!
            val register_password = screen.findViewById<TextInputEditText>(R.id.register_password)!!
            val register_confirm = screen.findViewById<TextInputEditText>(R.id.register_confirm)!!

            if (screen.currentFocus != null) {
                val imm = screen.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(screen.currentFocus!!.windowToken, 0)
            }

            // Check that all conditions are met: valid email, valid passwords and matching passwords
            val emailString = register_email.text.toString()
            val passwordString = register_password.text.toString()
            val retypePasswordString = register_confirm.text.toString()
            if (InputChecks.isValidEmail(emailString) && InputChecks.isValidPassword(passwordString) && InputChecks.passwordsMatch(passwordString, retypePasswordString)) {
                // The progress dialog is shown before the call is enqueued, and the enqueue
                // returns at once.
                screen.progressDialog = ProgressHelper(screen)
                screen.progressDialog.showProgress(screen.resources.getString(R.string.progress_registering))

                // The request carries the raw text of all three fields, the confirmation included.
                val acctInfoSend = RegisterAccount()
                acctInfoSend.setUsername(register_email.getText().toString())
                acctInfoSend.setPassword(register_password.text.toString())
                acctInfoSend.setConfirmpassword(register_confirm.text.toString())

                val regEmail = screen.findViewById<TextInputEditText>(R.id.register_email)
                val regPassword = screen.findViewById<TextInputEditText>(R.id.register_password)
                val registerService = AppHelpers.userApi(screen.applicationContext)
                val callAcct = registerService.registerAccount(acctInfoSend)
                // The screen and the email and password views go to RegisterCallback, which
                // handles the response asynchronously.
                callAcct.enqueue(RegisterCallback(screen, screen, regEmail, regPassword))
            } else {
                // Form submitted with invalid info
                if (!InputChecks.isValidEmail(register_email.text.toString())) {
                    register_layout_email.error = screen.resources.getString(R.string.error_invalid_email_format)
                } else {
                    register_layout_email.isErrorEnabled = false
                }
                if (!InputChecks.isValidPassword(register_password.text.toString())) {
                    register_layout_password.error = screen.resources.getString(R.string.error_invalid_password_length)
                } else {
                    register_layout_password.isErrorEnabled = false
                }
                // The match check runs on its own. A too-short password with a different
                // confirmation therefore shows both the length error and the mismatch error, while
                // a field that passes has its error disabled.
                if (!InputChecks.passwordsMatch(register_password.text.toString(), register_confirm.text.toString())) {
                    register_layout_confirm.error = screen.resources.getString(R.string.error_invalid_retype_password)
                } else {
                    register_layout_confirm.isErrorEnabled = false
                }
            }
        }
    }
}
