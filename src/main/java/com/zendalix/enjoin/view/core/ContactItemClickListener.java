/*
 * Opens the event contact list screen when a row in MyContactListScreen's list is tapped, and
 * passes that row's name and its contacts as intent extras.
 */
package com.zendalix.enjoin.view.core;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zendalix.enjoin.model.ContactList;
import com.zendalix.enjoin.view.EventContactListScreen;

final class ContactItemClickListener implements AdapterView.OnItemClickListener
{
    final MyContactListScreen screen;

    ContactItemClickListener(final MyContactListScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        Intent intent = new Intent(screen.getApplicationContext(), EventContactListScreen.class);
        // The tapped position indexes screen.contacts directly, so the adapter's rows must keep
        // the same order and count as that list.
        intent.putExtra("name", screen.contacts.get(position).getName());
        intent.putParcelableArrayListExtra("list", screen.contacts.get(position).getContacts());
        screen.startActivity(intent);
    }
}
