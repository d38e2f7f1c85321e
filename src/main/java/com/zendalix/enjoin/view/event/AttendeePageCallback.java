/*
 * Handles the network result for one page of an event's attendees by writing into the owning
 * EventAttendeeListFragment's fields. On success it appends the page once, hides the loading and
 * empty views, and stores the page as JSON in the response cache. On an API error or a transport
 * failure it hands over to the fragment's showAttendees, which reads that same cache.
 */
package com.zendalix.enjoin.view.event;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.data.ApiCallback;

import com.zendalix.enjoin.model.Attendee;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

import cache.ResponseCache;

final class AttendeePageCallback extends ApiCallback<ArrayList<Attendee>> {

    final EventAttendeeListFragment fragment;
    final int page;
    final String eventId;

    AttendeePageCallback(final EventAttendeeListFragment fragment, final FragmentActivity activity, final int page, final String eventId) {
        super(activity);
        this.fragment = fragment;
        this.page = page;
        this.eventId = eventId;
    }

    @Override
    public void onApiError(final Response<ArrayList<Attendee>> response) {
        this.fragment.showAttendees(this.page);
    }

    @Override
    public void onApiSuccess(final Response<ArrayList<Attendee>> response) {
        final ArrayList<Attendee> attendees = response.body();
        // Guards against appending a page twice: if page 2 arrives while lastPage is already 2,
        // nothing is added, but the page is still cached below. A null body still advances
        // lastPage.
        if (this.fragment.lastPage < this.page) {
            this.fragment.lastPage = this.page;
            if (attendees != null) {
                this.fragment.attendees.addAll(attendees);
            }
            this.fragment.adapter.notifyDataSetChanged();
        }
        if (this.fragment.loadingScreen != null) {
            this.fragment.loadingScreen.setVisibility(View.GONE);
        }
        if (this.fragment.emptyView != null) {
            this.fragment.emptyView.setVisibility(View.GONE);
        }
        if (attendees != null) {
            final Gson gson = new Gson();
            if (this.fragment.cache != null) {
                final ResponseCache cache = this.fragment.cache;
                final StringBuilder sb = new StringBuilder();
                sb.append("event/attendee?id=");
                sb.append(this.eventId);
                sb.append("&page=");
                sb.append(String.valueOf(this.page));
                // The key must match the one the fragment builds, e.g.
                // event/attendee?id=42&page=3, or cached pages are never found.
                cache.put(sb.toString(), gson.toJson(attendees, TypeToken.getParameterized(ArrayList.class, Attendee.class).getType()));
            }
        }
    }

    @Override
    public void onFailure(final Call<ArrayList<Attendee>> call, final Throwable t) {
        this.fragment.showAttendees(this.page);
    }
}
