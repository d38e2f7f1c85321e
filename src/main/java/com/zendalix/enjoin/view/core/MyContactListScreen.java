/*
 * Lists the user's contact groups fetched from the user API and refetches them whenever the screen
 * comes back from another activity. onCreate sets up the toolbar, shows the progress bar, binds a
 * ContactGroupAdapter over an empty contacts list and enqueues the first fetch;
 * ContactListCallback receives the response. Item taps go to ContactItemClickListener.
 */
package com.zendalix.enjoin.view.core;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import app.data.AppHelpers;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.ContactList;

import java.util.ArrayList;

import app.event.adapter.ContactGroupAdapter;

public class MyContactListScreen extends AppCompatActivity {

    ListView listView;
    ArrayList<ContactList> contacts;
    ContactGroupAdapter adapter;
    ContentLoadingProgressBar progressBar;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        applyOverrideConfiguration(new Configuration());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_contact_list_screen);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(getString(R.string.caption_contact_list));
            }
        }

        progressBar = findViewById(R.id.loading_progress);
        listView = findViewById(R.id.my_contact_list_listview);

        // contacts is only assigned here, so for a new activity instance this block runs on each
        // onCreate.
        if (contacts == null) {
            progressBar.setVisibility(View.VISIBLE);

            contacts = new ArrayList<>();
            // The adapter and the screen share this same list object.
            adapter = new ContactGroupAdapter(getApplicationContext(), contacts);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new ContactItemClickListener(this));

            AppHelpers.userApi(getApplicationContext()).getContactList().enqueue(new ContactListCallback(this, this));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from a group, whose contacts may have been changed or removed: the groups are fetched again.
        AppHelpers.userApi(getApplicationContext()).getContactList().enqueue(new ContactListCallback(this, this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes the screen.
        if (item.getItemId() == android.R.id.home) { finish(); }
        return super.onOptionsItemSelected(item);
    }
}
