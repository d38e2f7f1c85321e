/*
 * Collects a name, email, mobile number and note so the user can ask for contact about one event,
 * then sends them through the event API. onCreate reads the event id and titles from the launching
 * intent and fills name and email from UserPrefs. It then shows the full loading layout and
 * enqueues a user-profile request. UserProfileCallback overwrites the fields with server data and
 * hides that layout. The send button validates the input and calls submitRequest, which shows a
 * progress bar and enqueues the contact request for RequestForContactCallback.
 */
package com.zendalix.enjoin.view.eventdetail

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.data.AppHelpers
import app.data.UserPrefs
import com.zendalix.enjoin.R
import analytics.Analytics
import app.data.InputChecks

class RequestForContactScreen : AppCompatActivity() {
    /**
     * Set only from the "id" extra and sent as the event id by submitRequest; the companion can
     * read it even though it is private.
     */
    private var eventId: String? = null
    /**
     * Taken from the "name" extra and shown as the toolbar subtitle when present.
     */
    @JvmField var eventTitle: String? = null
    @JvmField var eventName: String? = null
    lateinit var nameInput: EditText
    lateinit var emailInput:EditText
    lateinit var mobileInput:EditText
    private lateinit var noteInput:EditText
    /**
     * Full-screen loading view, made visible in onCreate before the profile request; only
     * UserProfileCallback hides it again.
     */
    lateinit var loadingLayout: LinearLayout
    lateinit var analyticsManager: Analytics
    /**
     * An empty Configuration override is applied here because ContextThemeWrapper accepts an
     * override only before resources are first read, which rules out doing it in onCreate.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        applyOverrideConfiguration(Configuration())
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        // finish() does not end onCreate, so without the "id" extra the layout below is still
        // inflated and the profile request is still sent.
        if (intent != null && intent.hasExtra("id"))
        {
            eventId = intent.getStringExtra("id")
            eventTitle = intent.getStringExtra("name")
            eventName = intent.getStringExtra("eventname")
        }
        else
        {
            finish()
        }
        setContentView(R.layout.request_for_layout_screen)
        analyticsManager = Analytics.getInstance(this)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            supportActionBar.title = getString(R.string.toolbar_title_request_for_contact)
            if (eventTitle != null) {
                supportActionBar.subtitle = eventTitle
            }
            supportActionBar.setDisplayHomeAsUpEnabled(true)
        }
        loadingLayout = findViewById(R.id.loading_screen)!!
        loadingLayout.visibility = View.VISIBLE
        nameInput = findViewById(R.id.request_for_layout_name)!!
        emailInput = findViewById(R.id.request_for_layout_email)!!
        mobileInput = findViewById(R.id.request_for_layout_mobile)!!
        noteInput = findViewById(R.id.request_for_layout_note)!!
        val sendButton = findViewById<View>(R.id.request_for_layout_send) as Button
        sendButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Submits only with a non-empty name and an email that passes InputChecks.isValidEmail. Mobile and
                // note may be empty.
                if (nameInput.getText().length > 0 && emailInput.getText().length > 0 && InputChecks.isValidEmail(
                        emailInput.getText()
                            .toString()
                    )
                ) {
                    submitRequest(
                        this@RequestForContactScreen, nameInput.text.toString(),
                        emailInput.text.toString(),
                        mobileInput.text.toString(),
                        noteInput.text.toString()
                    )
                } else {
                    // Name and email are checked independently, so one click can flag both fields
                    // at once.
                    if (nameInput.text.length == 0) {
                        nameInput.error = getString(R.string.error_invalid_no_input_name)
                    }
                    // An empty email gets the no-input message; a non-empty but invalid one gets
                    // the format message, never both.
                    if (emailInput.text.length == 0) {
                        emailInput.error = getString(R.string.error_invalid_no_input_email)
                    } else if (!InputChecks.isValidEmail(
                            emailInput.getText().toString()
                        )
                    ) {
                        emailInput.error = getString(R.string.error_invalid_email_format)
                    }
                }
            }
        })
        val userPrefs = UserPrefs(applicationContext)
        // First and last name are joined with one space; if only one is set it is used alone, e.g.
        // firstname "Ana" with no lastname gives "Ana". If both are null the field is left
        // unchanged.
        var name:String? = null
        if (userPrefs.firstname != null) {
            name = userPrefs.firstname
        }
        if (userPrefs.lastname != null) {
            if (userPrefs.firstname != null) {
                name = name + " " + userPrefs.lastname
            } else {
                name = userPrefs.lastname
            }
        }
        if (name != null) {
            nameInput.setText(name)
        }
        // Only a username that passes the same InputChecks.isValidEmail check as the send button is copied into the
        // email field.
        if (userPrefs.username != null && InputChecks.isValidEmail(
                userPrefs.username
            )
        ) {
            emailInput.setText(userPrefs.username)
        }
        // The request is sent after the prefs prefill, so server values that arrive later replace
        // the prefilled ones.
        val userProfileCall = AppHelpers.userApi(this).userProfile
        userProfileCall.enqueue(UserProfileCallback(this, this))
        }

    override fun onDestroy() {
        // Analytics is released before super.onDestroy so it is let go while the activity is still
        // valid.
        analyticsManager.release()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the screen, and the item is still passed on to super.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Lives in the companion, so it takes the screen explicitly and reads its eventId. It
         * finds views, so it must run on the UI thread after setContentView.
         */
        @JvmStatic
        fun submitRequest(
            callback: RequestForContactScreen,
            name: String,
            email: String,
            mobile: String,
            note: String
        ) {
            // Uses a separate ProgressBar rather than loadingLayout to mark the pending submit;
            // nothing in this method hides it again.
            val loadingLayout = callback.findViewById<View>(R.id.request_for_layout_loading) as ProgressBar
            loadingLayout.visibility = View.VISIBLE
            val requestForContactCall = AppHelpers.eventApi(callback)
                .requestContact(callback.eventId, name, email, mobile, note)
            requestForContactCall.enqueue(RequestForContactCallback(callback, callback))
        }
    }
}
