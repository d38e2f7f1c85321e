/*
 * Shows either UserInterestFragment for a logged-in user or a NeedLoginFragment prompt in
 * frame_container, chosen from UserPrefs each time onCreate runs. The new_account intent extra is
 * passed on to UserInterestFragment as an argument. The toolbar, when present, becomes the action
 * bar with up navigation and the user-interest title.
 */
package com.zendalix.enjoin.view.user;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zendalix.enjoin.R;

import app.ui.account.NeedLoginFragment;
import app.ui.account.UserInterestFragment;
import app.data.UserPrefs;

public class UserInterestActivity extends AppCompatActivity {
    @Override
    protected final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // This must run before resources are first read; it applies an empty Configuration as the
        // override.
        applyOverrideConfiguration(new Configuration());
    }

    @Override
    protected final void onActivityResult(int i, int i2, Intent intent) {
        // This only delegates, so results still reach fragments through the superclass.
        super.onActivityResult(i, i2, intent);
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.user_interest_screen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        Intent intent = getIntent();
        // A missing extra yields false; getBooleanExtra's default alone would give the same result
        // as the hasExtra check.
        boolean booleanExtra = intent.hasExtra("new_account") ? intent.getBooleanExtra("new_account", false) : false;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.toolbar_title_user_interest));
        }
        if (new UserPrefs(getApplicationContext()).isUserLogin()) {
            Fragment userInterestFragment = new UserInterestFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putBoolean("new_account", booleanExtra);
            userInterestFragment.setArguments(bundle2);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, userInterestFragment, null);
            // replace runs on every onCreate, including after recreation, so any fragment restored
            // into the container is swapped for a fresh one.
            transaction.commit();
            return;
        }
        // Passes the add-interests source string and two caption strings to the login prompt.
        NeedLoginFragment newInstance = NeedLoginFragment.newInstance(getString(R.string.source_add_interests), getString(R.string.caption_want_to_customize_your_interest), getString(R.string.caption_please_sign_up_to_use_this_feature));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, newInstance, null);
        transaction.commit();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // finish() runs for this item id, and the item is still handed to the superclass.
        if (menuItem.getItemId() == 16908332) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
