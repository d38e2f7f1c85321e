/*
 * Lists the contacts passed in the Intent and keeps the shown list in step with edits made in
 * ContactDetailActivity. A tap starts that activity in update mode with the row's contact id and
 * event id. While that activity is in front, this screen is stopped and unregistered from
 * EventBus, so the sticky ContactDetailHelper or ContactDeletedEvent it posts waits until onStart
 * registers again. The two handlers then find the row by contact id and event id, change the
 * shared list and refresh the adapter.
 */
package com.zendalix.enjoin.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.Contact;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

import app.event.adapter.ContactAdapter;

/**
 * The contacts of one group (extras name, list). A tap opens the contact in ContactDetailActivity;
 * the list follows the contacts saved or removed there.
 */
public class EventContactListScreen extends AppCompatActivity {
    /**
     * The same list object the adapter shows; rows changed here become visible through
     * notifyDataSetChanged.
     */
    private ArrayList<Contact> contacts;
    private ContactAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_contact_list_screen);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));

        contacts = getIntent().getParcelableArrayListExtra("list");
        // A missing extra becomes an empty list, so the adapter and indexOf never see null.
        if (contacts == null) {
            contacts = new ArrayList<>();
        }
        adapter = new ContactAdapter(this, contacts);
        ListView listView = findViewById(R.id.my_contact_list_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, ContactDetailActivity.class);
            intent.putExtra("contactId", contacts.get(position).getId());
            intent.putExtra("contactMode", "update");
            // The row's own event id is passed along, so the events posted back carry both keys
            // that indexOf matches on.
            intent.putExtra("eventId", contacts.get(position).getEvent_id());
            startActivity(intent);
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering delivers any sticky event posted while this screen was stopped, such as one
        // from a closed ContactDetailActivity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Scans linearly for the row with both the given contact id and the given event id;
     * TextUtils.equals treats two nulls as equal. For rows (7,A) and (7,B), a lookup of (7,B)
     * returns 1. No match returns -1.
     */
    private int indexOf(String contactId, String eventId) {
        for (int i = 0; i < contacts.size(); i++) {
            if (TextUtils.equals(contacts.get(i).getId(), contactId) && TextUtils.equals(contacts.get(i).getEvent_id(), eventId)) {
                return i;
            }
        }
        return -1;
    }

    @Subscribe(sticky = true)
    public void onEvent(ContactDeletedEvent event) {
        // The sticky event is removed first, so it is not delivered again the next time this
        // screen registers in onStart.
        EventBus.getDefault().removeStickyEvent(event);
        int i = indexOf(event.contactId, event.eventId);
        // An event with no matching row, for example a contact from another group, leaves the list
        // unchanged.
        if (i >= 0) {
            contacts.remove(i);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(sticky = true)
    public void onEvent(ContactDetailActivity.ContactDetailHelper saved) {
        EventBus.getDefault().removeStickyEvent(saved);
        int i = indexOf(saved.contact.getId(), saved.eventId);
        if (i >= 0) {
            // Only the rate is copied into the row; the row's comment, note and purchase fields
            // keep their old values.
            contacts.get(i).setRate(saved.contact.getRate());
            adapter.notifyDataSetChanged();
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

    /** Sticky event: the contact (person id and event) was removed. */
    public static class ContactDeletedEvent {
        public final String contactId;
        public final String eventId;

        public ContactDeletedEvent(String contactId, String eventId) {
            this.contactId = contactId;
            this.eventId = eventId;
        }
    }
}
