/*
 * Shows a single ticket. It reads an EventListItem parcel under "obj" from the launching intent,
 * or from a later one delivered through onNewIntent, and displays it by replacing the ticket
 * container with a CalendarActionListener fragment that gets the event id and the item. A null
 * intent finishes the activity. An intent without the item leaves whatever the container already
 * shows.
 */
package com.zendalix.enjoin.view.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.booth.CalendarActionListener;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.EventListItem;

public class TicketScreen extends AppCompatActivity
{
    private EventListItem eventItem;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        applyOverrideConfiguration(new Configuration());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticket_layout);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setTitle(getString(R.string.toolbar_title_my_ticket));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        // onNewIntent calls the same method, so a reused instance swaps in the new ticket.
        // replace() keeps only one fragment in the container.
        showTicket(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        showTicket(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home)
        {
            // The Up button finishes this screen, and the item is still passed to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showTicket(Intent intent)
    {
        if (intent != null) {

            Bundle extras = intent.getExtras();
            // getExtras() can be null for an intent without extras, and no ticket is read then.
            eventItem = extras != null ? extras.getParcelable("obj") : null;

            // With no item, the intent is ignored rather than closing the screen. Only a null
            // intent finishes the activity.
            if (eventItem != null) {
                String eventId = eventItem.getId();
                EventListItem selectItem = eventItem;

                Fragment newContent = new CalendarActionListener();
                Bundle args = new Bundle();
                // The fragment receives the id separately as well as the whole item under the same
                // "obj" key.
                args.putString("eventId", eventId);
                args.putParcelable("obj", selectItem);
                newContent.setArguments(args);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.ticket_container, newContent, null);
                transaction.commit();
            }
        }
        else {
            finish();
        }
    }
}
