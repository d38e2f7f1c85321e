/*
 * Screen where a user enters an email address that is checked locally and then sent with the
 * registerFacebookWithNoEmail request. The save button's handler disables the button, hides the
 * keyboard and checks the text against an email pattern. On a match it shows a non-cancelable
 * progress dialog and enqueues the request, with NewUserNoEmailCallback taking the response. The
 * dialog is kept in a field and created at most once per activity.
 */
package com.zendalix.enjoin.view.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.data.DeviceUtils;

import com.zendalix.enjoin.R;

import java.util.regex.Pattern;

public class NewUserWithNoEmailActivity extends AppCompatActivity {
    ProgressDialog progressDialog;
    public static final int DEFAULT_FLAGS = 0;

    @Override
    protected final void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        setContentView(R.layout.new_user_no_email_screen);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.toolbar_title_confirm_your_email));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        final EditText editText = (EditText) findViewById(R.id.new_user_no_email_email);
        ((Button) findViewById(R.id.new_user_no_email_save)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // The button is disabled only while this handler runs; it is re-enabled at the end
                // of this same call, before the request completes.
                view.setEnabled(false);
                if (NewUserWithNoEmailActivity.this.getCurrentFocus() != null) {
                    ((InputMethodManager)
                            NewUserWithNoEmailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(NewUserWithNoEmailActivity.this.getCurrentFocus().getWindowToken(), 0);
                }
                Pattern compile = Pattern.compile("^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
                String obj = editText.getText().toString();
                int i = NewUserWithNoEmailActivity.DEFAULT_FLAGS;
                if (!compile.matcher(obj).matches()) {
                    // An invalid address only puts an error on the field, and no request is sent.
                    editText.setError(NewUserWithNoEmailActivity.this.getResources().getString(R.string.error_invalid_email_format));
                } else {
                    if (NewUserWithNoEmailActivity.this.progressDialog == null) {
                        NewUserWithNoEmailActivity.this.progressDialog = new ProgressDialog(NewUserWithNoEmailActivity.this);
                    }
                    try {
                        // The isShowing check avoids reshowing an open dialog, and show failures
                        // are swallowed so the request still goes out.
                        if (!NewUserWithNoEmailActivity.this.progressDialog.isShowing()) {
                            NewUserWithNoEmailActivity.this.progressDialog.setMessage(NewUserWithNoEmailActivity.this.getString(R.string.progress_saving_email));
                            NewUserWithNoEmailActivity.this.progressDialog.setCancelable(false);
                            NewUserWithNoEmailActivity.this.progressDialog.show();
                        }
                    } catch (Exception unused) {
                    }
                    NewUserWithNoEmailActivity newUserWithNoEmailActivity = NewUserWithNoEmailActivity.this;
                    String obj2 = editText.getText().toString();
                    // "ANDROID", the app_client_secret resource and the device's Android id are
                    // sent with the email.
                    app.data.AppHelpers.userApi(newUserWithNoEmailActivity.getApplicationContext()).registerFacebookWithNoEmail(obj2, "ANDROID", newUserWithNoEmailActivity.getResources().getString(R.string.app_client_secret), DeviceUtils.getAndroidId(newUserWithNoEmailActivity.getApplicationContext())).enqueue(new NewUserNoEmailCallback(newUserWithNoEmailActivity, newUserWithNoEmailActivity));
                }
                view.setEnabled(true);
            }
        });
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // finish() runs for this item id, and every item still goes to the superclass.
        if (menuItem.getItemId() == 16908332) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
