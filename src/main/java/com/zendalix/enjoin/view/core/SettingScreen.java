/*
 * Hosts the settings page under a toolbar and tells it through its arguments whether a user is
 * signed in. It also offers a Google sign-out that the page can call.
 */
package com.zendalix.enjoin.view.core;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.zendalix.enjoin.R;

import app.data.UserPrefs;

/**
 * Hosts SettingFragment (argument islogin) under a toolbar. SettingFragment finishes it with
 * RESULT_OK after a sign-out.
 */
public class SettingScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail_screen);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.toolbar_title_setting);

        // Only on a first start, since a recreated activity gets its fragment back from the
        // fragment manager.
        if (savedInstanceState == null) {
            SettingFragment fragment = new SettingFragment();
            Bundle args = new Bundle();
            // Read once at creation, so a later login change does not update the argument of the
            // existing fragment.
            args.putBoolean("islogin", new UserPrefs(this).isUserLogin());
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.event_detail_container, fragment).commit();
        }
    }

    /** Ends the Google sign-in, so the next Google login asks for the account again. */
    public void signOut() {
        // Builds a client with the default sign-in options and signs it out. The returned task is
        // not awaited, so this returns before the sign-out completes.
        GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()).signOut();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
