/*
 * Handles the user-profile response for RequestForContactScreen. It fills the screen's name, email
 * and mobile fields from the returned profile. In all three outcomes handled here (API error,
 * success and network failure) it hides the screen's loading layout.
 */
package com.zendalix.enjoin.view.eventdetail

import android.app.Activity
import android.view.View
import com.zendalix.enjoin.model.UserProfile
import app.data.ApiCallback
import app.data.InputChecks
import retrofit2.Call
import retrofit2.Response

internal class UserProfileCallback @JvmOverloads constructor(
    private val screen: RequestForContactScreen,
    context: Activity?
) : ApiCallback<UserProfile>(context) {
    override fun onApiError(response: Response<UserProfile>?) {
        screen.loadingLayout.visibility = View.GONE
    }

    override fun onApiSuccess(response: Response<UserProfile>?) {
        // A null response or body skips every field update but still falls through to hide the
        // loading layout.
        val userProfile = response?.body() as UserProfile?
        if (userProfile != null) {
            // Joins names the same way as the screen's prefs prefill. A profile with only a
            // lastname sets just that lastname; a profile with neither leaves the name field as it
            // was.
            var username: String? = null
            if (userProfile.firstname != null) {
                username = userProfile.firstname
            }
            if (userProfile.lastname != null) {
                if (userProfile.firstname != null) {
                    username = username + " " + userProfile.lastname
                } else {
                    username = userProfile.lastname
                }
            }
            if (screen.nameInput != null && username != null) {
                screen.nameInput.setText(username)
            }
            // The email is written only if it passes InputChecks.isValidEmail, so a malformed email never replaces a
            // prefilled one.
            if (userProfile.email != null && InputChecks.isValidEmail(userProfile.email)) {
                screen.emailInput.setText(userProfile.email)
            }
            // Any non-null telephone, including an empty string, replaces the mobile field without
            // validation.
            if (userProfile.telephone != null) {
                screen.mobileInput.setText(userProfile.telephone)
            }
        }
        screen.loadingLayout.visibility = View.GONE
    }

    override fun onFailure(call: Call<UserProfile>, t: Throwable) {
        screen.loadingLayout.visibility = View.GONE
    }
}
