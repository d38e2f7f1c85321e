package com.zendalix.enjoin.view.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.zendalix.enjoin.model.EventListItem;
import com.zendalix.enjoin.view.eventdetail.AgendaDetailScreen;
import com.zendalix.enjoin.view.eventdetail.BoothScreen;

/**
 * One event's screen. It hosts EventDashboardFragment for the event passed as "obj" (an
 * EventListItem) or by "eventId" alone (QR scans, install referrer), with "show_action" and
 * "OpenEventFrom". A scanned "booth_id" or "agenda_id" also opens that booth or agenda on top.
 * The fragment installs its own toolbar and ends the postponed enter transition.
 */
public class EventScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the restore check, so a restored fragment can also end the postponed
        // transition.
        supportPostponeEnterTransition();
        // On recreation the restored fragment keeps its arguments, and the booth and agenda
        // screens are not opened again.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        EventListItem event = intent.getParcelableExtra("obj");
        if (event == null) {
            // Built from the id alone. The id is null if neither extra was passed.
            event = new EventListItem(intent.getStringExtra("eventId"));
        }
        String from = intent.getStringExtra("OpenEventFrom");
        Bundle args = new Bundle();
        args.putParcelable("obj", event);
        // Actions are shown unless the caller passes false.
        args.putBoolean("show_action", intent.getBooleanExtra("show_action", true));
        args.putString("OpenEventFrom", from);
        EventDashboardFragment fragment = new EventDashboardFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        if (intent.getStringExtra("booth_id") != null) {
            startActivity(new Intent(this, BoothScreen.class).putExtra("eventId", event.getId())
                    .putExtra("booth_id", intent.getStringExtra("booth_id")).putExtra("OpenBoothFrom", from));
        }
        // If both ids are passed, both screens start, with the agenda on top of the booth.
        if (intent.getStringExtra("agenda_id") != null) {
            startActivity(new Intent(this, AgendaDetailScreen.class)
                    .putExtra("agenda_id", intent.getStringExtra("agenda_id")).putExtra("OpenAgendaFrom", from));
        }
    }

    /** Titles the toolbar the dashboard installed with the event's name. */
    public void setEventName(String name) {
        // The dashboard installs the toolbar, so it may not exist yet when this is called.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(name);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Plays the return transition before finishing.
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
