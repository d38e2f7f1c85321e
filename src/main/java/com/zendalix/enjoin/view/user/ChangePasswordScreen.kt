/*
 * Lets a signed-in user change their password. On each click the three text fields are checked on
 * the device, and only then is the request sent. The user API receives the old, new and retyped
 * passwords, the platform tag "ANDROID", a client secret string resource and the device's Android
 * id. ChangePasswordCallback handles the response. The submit button is disabled at the start of
 * every click and re-enabled on each failed check. When the request is sent it stays disabled
 * here. The password visibility toggles are switched off when the screen is created.
 */
package com.zendalix.enjoin.view.user

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.data.AppHelpers
import app.data.DeviceUtils
import com.zendalix.enjoin.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import app.data.InputChecks

class ChangePasswordScreen : AppCompatActivity() {
    /**
     * Kept as a field rather than a local so the click listener can disable and re-enable it.
     */
    lateinit var submitButton: Button
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        applyOverrideConfiguration(Configuration())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.change_password_screen)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            supportActionBar.title = getString(R.string.toolbar_title_change_password)
            supportActionBar.setDisplayHomeAsUpEnabled(true)
        }
        submitButton = findViewById<View>(R.id.change_password_confirm_submit) as Button
        submitButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Disabling first blocks repeat clicks during checking and while a request is
                // pending, so each early exit below must turn it back on.
                submitButton.isEnabled = false
                // currentFocus is null when no view holds focus, in which case there is no
                // keyboard window token to hide.
                if (currentFocus != null) {
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                }
                // These are the edit texts themselves, looked up on each click; the
                // TextInputLayouts that wrap them are handled at the end of onCreate.
                val oldPassword = findViewById<View>(R.id.change_password_old_password) as TextInputEditText
                val newPassword = findViewById<View>(R.id.change_password_new_password) as TextInputEditText
                val retypeNewPassword = findViewById<View>(R.id.change_password_confirm_password) as TextInputEditText
                // An empty old password only shows an error and stops here, so no request is sent.
                if (oldPassword.getText().toString().length == 0) {
                    oldPassword.error = resources.getString(R.string.error_invalid_old_password)
                    submitButton.isEnabled = true
                    return
                }
                // InputChecks.isValidPassword decides whether the new password is acceptable. If it fails, the length
                // error is shown.
                if (InputChecks.isValidPassword(
                        newPassword.text.toString()
                    )
                ) {
                    // Plain case-sensitive string comparison, e.g. "abc123" against "abc123 "
                    // fails and shows the retype error.
                    if (newPassword.text.toString() == retypeNewPassword.text.toString()) {
                        changePassword(
                            oldPassword.text.toString(),
                            newPassword.text.toString(),
                            retypeNewPassword.text.toString()
                        )
                    } else {
                        retypeNewPassword.error = resources.getString(R.string.error_invalid_retype_password)
                        submitButton.isEnabled = true
                    }
                } else {
                    newPassword.error = resources.getString(R.string.error_invalid_password_length)
                    submitButton.isEnabled = true
                }
            }
        })
        // Turning the toggle off on each wrapping layout removes the show-password icon from all
        // three fields.
        val oldPassword = findViewById<View>(R.id.change_password_layout_old_password) as TextInputLayout
        oldPassword.isPasswordVisibilityToggleEnabled = false
        val newPassword = findViewById<View>(R.id.change_password_layout_new_password) as TextInputLayout
        newPassword.isPasswordVisibilityToggleEnabled = false
        val retypeNewPassword = findViewById<View>(R.id.change_password_layout_confirm_password) as TextInputLayout
        retypeNewPassword.isPasswordVisibilityToggleEnabled = false
    }

    /**
     * The retyped password is sent as well as compared locally. The API uses the application
     * context, while the callback gets this activity. enqueue returns at once and the result
     * arrives later in ChangePasswordCallback.
     */
    private fun changePassword(oldPassword: String, newPassword: String, retype: String) {
        AppHelpers.userApi(applicationContext)
            .changePassword(
                oldPassword, newPassword, retype, "ANDROID",
                resources.getString(R.string.app_client_secret), DeviceUtils.getAndroidId(applicationContext)
            )
            .enqueue(ChangePasswordCallback(this, this))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the screen without sending anything.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
