/*
 * Handles the change-password response for ChangePasswordScreen. Success shows a long toast and
 * finishes the screen, and a network failure only re-enables the submit button. An API error
 * re-enables the button too. For message "142" it then asks for the confirmation email through
 * ActivateAccountCallback; for any other error it clears the three password fields.
 */
package com.zendalix.enjoin.view.user;

import android.widget.EditText;
import android.widget.Toast;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.api.ErrorUtils;
import com.zendalix.enjoin.model.ApiError;
import com.zendalix.enjoin.model.LoginInfoReceive;

import app.data.ApiCallback;

import retrofit2.Call;
import retrofit2.Response;

final class ChangePasswordCallback extends ApiCallback<LoginInfoReceive> {
    final ChangePasswordScreen screen;

    ChangePasswordCallback(ChangePasswordScreen changePasswordScreen, ChangePasswordScreen changePasswordScreen2) {
        super(changePasswordScreen2);
        this.screen = changePasswordScreen;
    }

    @Override
    public final void onApiError(Response response) {
        ChangePasswordScreen changePasswordScreen;
        // Re-enabled first so the user can submit again on both error paths.
        this.screen.submitButton.setEnabled(true);
        ApiError parseApiError = ErrorUtils.parseApiError(response);
        // Error message "142" triggers a resend of the confirmation email instead of clearing the
        // fields.
        if (parseApiError != null && "142".equalsIgnoreCase(parseApiError.getMessage())) {
            changePasswordScreen = this.screen;
            // The fields are left as typed here, and the screen closes only if the resend
            // succeeds.
            app.data.AppHelpers.userApi(changePasswordScreen.getApplicationContext()).resendConfirmedEmail().enqueue(new ActivateAccountCallback(changePasswordScreen, changePasswordScreen));
            return;
        }
        EditText editText = (EditText) this.screen.findViewById(R.id.change_password_old_password);
        EditText editText2 = (EditText) this.screen.findViewById(R.id.change_password_new_password);
        EditText editText3 = (EditText) this.screen.findViewById(R.id.change_password_confirm_password);
        // All three fields are emptied so the user must retype them before resubmitting.
        editText.setText("");
        editText2.setText("");
        editText3.setText("");
    }

    @Override
    public final void onApiSuccess(Response response) {
        Toast.makeText(this.screen.getApplicationContext(), this.screen.getResources().getString(R.string.toast_change_password_success), Toast.LENGTH_LONG).show();
        this.screen.finish();
    }

    @Override
    public final void onFailure(Call<LoginInfoReceive> call, Throwable th) {
        this.screen.submitButton.setEnabled(true);
    }
}
