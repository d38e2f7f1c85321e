/*
 * Activity hosting a PromotionDetailFragment for one promotion, with the toolbar titled as a
 * promotion and subtitled with the passed title. Its three string values come from the launching
 * intent on first creation and from the saved state afterwards, under the same keys
 * onSaveInstanceState writes, and are handed to the fragment together with the promotion-list
 * source string.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.booth.PromotionDetailFragment;

import com.zendalix.enjoin.R;

public class PromotionDetailScreen extends AppCompatActivity {
    private PromotionDetailFragment detailFragment;
    private String eventId;
    private String promotionId;
    private String toolbarTitle;

    @Override
    protected final void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // applyOverrideConfiguration must run before resources are first used, which is why it
        // sits in attachBaseContext; the empty Configuration sets no fields.
        applyOverrideConfiguration(new Configuration());
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail_screen);
        // A null bundle means a fresh start, so values come from the intent; otherwise the ones
        // saved below are restored.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                toolbarTitle = intent.getStringExtra("toolbar_title");
                eventId = intent.getStringExtra("event_id");
                promotionId = intent.getStringExtra("promotion_id");
            } else {
                finish();
            }
        } else {
            toolbarTitle = savedInstanceState.getString("toolbar_title");
            eventId = savedInstanceState.getString("event_id");
            promotionId = savedInstanceState.getString("promotion_id");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.toolbar_title_promotion));
                actionBar.setSubtitle(toolbarTitle);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        detailFragment = PromotionDetailFragment.newInstance(getString(R.string.source_promotion_list), eventId, toolbarTitle, promotionId, true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace runs on every onCreate, so after recreation the restored fragment is swapped for
        // a freshly built one.
        transaction.replace(R.id.event_detail_container, detailFragment, null);
        transaction.commit();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Home finishes the activity but the item is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        // Only non-null values are written; a missing key reads back as null in onCreate.
        if (toolbarTitle != null) {
            outState.putString("toolbar_title", toolbarTitle);
        }
        if (eventId != null) {
            outState.putString("event_id", eventId);
        }
        if (promotionId != null) {
            outState.putString("promotion_id", promotionId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // Builds and attaches the fragment only when none is held yet.
        if (detailFragment == null) {
            detailFragment = PromotionDetailFragment.newInstance(getString(R.string.source_promotion_list), eventId, toolbarTitle, promotionId, true);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.event_detail_container, detailFragment, null);
            transaction.commit();
        }
    }
}
