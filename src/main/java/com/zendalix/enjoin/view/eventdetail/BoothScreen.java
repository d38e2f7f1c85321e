/*
 * Hosts the detail screen for one booth. onCreate creates a ResponseCache and passes the launching
 * intent to onNewIntent. onNewIntent reads the event and booth extras, sets up the toolbar and
 * puts a BoothDetailFragment into booth_screen_container. The restoring flag is true only during
 * that first call after the activity is recreated, so fragments restored from saved state are not
 * replaced. showFragment pushes a promotion detail over the booth detail onto the back stack, and
 * the Up button pops that stack before leaving. Fragments reach the shared cache through
 * getDataManager.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cache.ResponseCache;
import app.booth.BoothDetailFragment;
import app.booth.PromotionDetailFragment;
import app.data.LocaleHelper;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.customview.MarqueeToolbar;

public class BoothScreen extends AppCompatActivity {

    /**
     * Created once in onCreate and handed out through getDataManager; it stays null until onCreate
     * runs.
     */
    private ResponseCache dataManager;
    /**
     * Set for the length of the transaction in showFragment, so a nested call made while it runs
     * is ignored.
     */
    private boolean swapping = false;
    /**
     * True only inside the onNewIntent call made from onCreate with a saved state; intents that
     * arrive later always place a fresh fragment.
     */
    private boolean restoring = false;

    @Override
    protected final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        // Apply an empty override configuration on top of the base context
        applyOverrideConfiguration(new Configuration());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booth_screen);
        dataManager = new ResponseCache(getApplicationContext());
        // Must be set before onNewIntent and cleared right after it, so a later intent to a
        // running activity is not treated as a restore.
        restoring = savedInstanceState != null;
        onNewIntent(getIntent());
        restoring = false;
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // An intent without extras leaves nothing to show, so the activity finishes instead.
        if (intent != null && intent.getExtras() != null) {

            String eventId = intent.getExtras().getString("eventId");
            String boothId = intent.getExtras().getString("booth_id");
            // A missing eventName becomes the empty string, so the subtitle is blanked rather than
            // set from null.
            String eventName = intent.getExtras().getString("eventName", "");
            String openedFrom = intent.getExtras().getString("OpenBoothFrom");
            boolean wishlist = intent.getExtras().getBoolean("booth_wishlist", false);

            final MarqueeToolbar toolbar = (MarqueeToolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setSubtitle(eventName);
            }

            Fragment boothDetailFragment = new BoothDetailFragment();
            // The extras are re-keyed for the fragment: "eventId" becomes "eid", "booth_id"
            // becomes "bid" and "booth_wishlist" becomes "fav".
            Bundle bundle = new Bundle();
            bundle.putString("OpenBoothFrom", openedFrom);
            bundle.putString("eid", eventId);
            bundle.putString("eventName", eventName);
            bundle.putString("bid", boothId);
            bundle.putBoolean("fav", wishlist);
            boothDetailFragment.setArguments(bundle);

            // When the activity is recreated, fragments restored from saved state are kept and
            // the booth detail is only added if the container is empty.
            if (!restoring || getSupportFragmentManager().findFragmentById(R.id.booth_screen_container) == null) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.booth_screen_container, boothDetailFragment, boothDetailFragment.getTag());
                fragmentTransaction.commit();
            }
        } else {
            finish();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                FragmentManager fm = getSupportFragmentManager();
                // One entry is popped only when there are two or more; with one or none the press
                // is handled as a normal Back press.
                if (fm.getBackStackEntryCount() > 1) {
                    fm.popBackStack();
                } else {
                    super.onBackPressed();
                }
                // Home is consumed here; every other item falls through to the superclass.
                return (true);
        }

        return (super.onOptionsItemSelected(item));
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // The app locale is applied again each time the screen returns to the foreground.
        LocaleHelper.applyLocale(getApplicationContext());
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        // The locale is applied before the superclass writes the saved state.
        LocaleHelper.applyLocale(getApplicationContext());
        super.onSaveInstanceState(outState);
    }

    public final ResponseCache getDataManager() {
        return dataManager;
    }

    public final void showFragment(PromotionDetailFragment promotionDetailFragment) {
        // Replaces the container's content with the promotion fragment and records the transaction
        // on the back stack, so Back returns to the booth detail.
        if (!swapping) {
            swapping = true;
            // The transaction is skipped when a fragment with the same tag is already registered.
            if (getSupportFragmentManager().findFragmentByTag(promotionDetailFragment.getTag()) == null) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.booth_screen_container, promotionDetailFragment, promotionDetailFragment.getTag());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
            swapping = false;
        }
    }

}
