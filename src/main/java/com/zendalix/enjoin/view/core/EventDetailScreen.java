/*
 * Builds the detail page for one dashboard item from the launching intent and places it in the
 * shared container. The screen closes at once when no page exists for the given dashboard id.
 */
package com.zendalix.enjoin.view.core;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.zendalix.enjoin.R;

import app.data.DashboardLabels;

/**
 * Shows the page of one event dashboard item (extras toolbar_title = event name, event_id,
 * dashboard_id, and booth_id for the booth locator) under a toolbar, which the page titles itself.
 */
public class EventDetailScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail_screen);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        String eventName = getIntent().getStringExtra("toolbar_title");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(eventName);

        // Only on a first start, because after recreation the fragment manager restores the page
        // itself and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // A missing dashboard_id extra defaults to 0 and is passed on like any other id.
            Fragment page = DashboardLabels.createDetailFragment(getIntent().getIntExtra("dashboard_id", 0),
                    getIntent().getStringExtra("event_id"), eventName);
            if (page == null) {
                finish();
                return;
            }
            // Assumes the created page already carries an arguments bundle. The booth id is added
            // to that bundle and is null when the extra is absent.
            page.getArguments().putString("booth_id", getIntent().getStringExtra("booth_id"));
            getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_container, page).commit();
        }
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
