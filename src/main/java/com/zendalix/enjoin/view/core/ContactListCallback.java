/*
 * Ends a contact-group request for MyContactListScreen. A successful reply with a body replaces
 * the screen's list contents and refreshes its adapter. Success, API error and transport failure
 * all hide the progress bar.
 */
package com.zendalix.enjoin.view.core;

import android.app.Activity;
import android.view.View;

import com.zendalix.enjoin.model.ContactList;

import java.util.ArrayList;

import app.data.ApiCallback;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Fills MyContactListScreen with the fetched contact groups; the progress bar hides on every outcome.
 */
final class ContactListCallback extends ApiCallback<ArrayList<ContactList>> {
    final MyContactListScreen screen;

    ContactListCallback(MyContactListScreen screen, Activity activity) {
        super(activity);
        this.screen = screen;
    }

    @Override
    public void onApiSuccess(Response<ArrayList<ContactList>> response) {
        // A successful reply without a body leaves the current list as it is rather than emptying
        // it.
        if (response.body() != null) {
            // Clears before adding, so a repeated fetch replaces the groups instead of appending
            // duplicates.
            screen.contacts.clear();
            screen.contacts.addAll(response.body());
            screen.adapter.notifyDataSetChanged();
        }
        screen.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onApiError(Response<ArrayList<ContactList>> response) {
        screen.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(Call<ArrayList<ContactList>> call, Throwable t) {
        screen.progressBar.setVisibility(View.GONE);
    }
}
