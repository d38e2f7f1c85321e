/*
 * Shows an event's attendees as a paged list, where each page is fetched from the network only
 * when its response-cache entry has expired and is otherwise read from that cache. fetchAttendees
 * chooses between the network path (AttendeePageCallback) and the cache path (showAttendees). Both
 * paths append a page only when its number exceeds lastPage, so between reloads a page is added at
 * most once. The adapter asks for further pages through EventBus PageRequestEvents, and a
 * LoginPromptDialog ReloadEvent clears the list and starts again from page 1. Tapping an attendee
 * shows a login prompt or opens the contact detail screen.
 */
package com.zendalix.enjoin.view.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.data.DashboardLabels;
import app.data.UserPrefs;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.adapter.EventAttendeeListAdapter;
import com.zendalix.enjoin.customview.EmptyRecyclerView;
import com.zendalix.enjoin.model.Attendee;
import com.zendalix.enjoin.view.ContactDetailActivity;
import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;

import cache.ResponseCache;
import dialog.LoginPromptDialog;

public class EventAttendeeListFragment extends Fragment {
    EventAttendeeListAdapter adapter;
    /**
     * Shared with AttendeePageCallback, which appends network pages to it; item clicks index into
     * it by adapter position.
     */
    ArrayList<Attendee> attendees = new ArrayList<>();

    /**
     * Highest page number appended so far. A value of 0 means nothing is shown yet, which makes
     * showAttendees reveal the empty view with its retry button.
     */
    int lastPage = 0;

    LinearLayout loadingScreen;
    LinearLayout emptyView;
    /**
     * Created in onActivityCreated; fetchAttendees and showAttendees dereference it, so neither
     * may run earlier.
     */
    ResponseCache cache;
    private String eventId;
    private String eventName;


    /**
     * Goes to the network only while the fragment is attached and the cache entry for this page
     * has expired; in every other case it falls back to showing whatever the cache holds for the
     * page.
     */
    private void fetchAttendees(final int page, final String eventId) {
        if (isAdded() && cache.isExpired("event/attendee?id=" + eventId + "&page=" + String.valueOf(page))) {
            Call<ArrayList<Attendee>> call = app.data.AppHelpers.eventApi(getActivity()).getAttendee(eventId, page);
            call.enqueue(new AttendeePageCallback(this, getActivity(), page, eventId));
        } else {
            showAttendees(page);
        }
    }

    /**
     * Reads one page from the cache and appends it if it is newer than lastPage; an absent or
     * empty entry leaves the list unchanged. It serves both the fresh-cache path and the
     * network-failure path.
     */
    final void showAttendees(final int page) {
        Gson gson = new Gson();
        String existingJSON = cache.get("event/attendee?id=" + eventId + "&page=" + String.valueOf(page));
        ArrayList<Attendee> existingObjects = gson.fromJson(existingJSON, new AttendeeListTypeToken().getType());
        // Example: with lastPage 1, a cached page 2 holding 20 attendees is appended and lastPage
        // becomes 2, while a cached page 1 read again is ignored.
        if (existingObjects != null && existingObjects.size() > 0) {
            if (this.lastPage < page) {
                this.lastPage = page;
                this.attendees.addAll(existingObjects);
                adapter.notifyDataSetChanged();
            }

            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }

        // The loading screen is hidden in every case, even when the cache had nothing for this
        // page.
        if (loadingScreen != null) {
            loadingScreen.setVisibility(View.GONE);
        }

        // A lastPage of 0 means no page has been appended from either source, so the empty view
        // and its retry button are shown.
        if (lastPage == 0) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
                Button retryButton = (Button) emptyView.findViewById(R.id.event_empty_retry_button);
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // lastPage is read at click time, so a retry with an empty list requests
                        // page 1.
                        fetchAttendees(lastPage + 1, eventId);
                    }
                });
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cache = new ResponseCache(getActivity());
        if (isAdded() && getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(DashboardLabels.getLabel(getActivity(), 7));
                if (eventName != null) {
                    actionBar.setSubtitle(eventName);
                }
            }
        }
        // If attendees already holds entries from an earlier pass, no fetch happens here.
        if (attendees.size() == 0) {
            fetchAttendees(1, eventId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        // getArguments() is dereferenced without a check, so the fragment must be created with an
        // arguments bundle. eventName may be absent, because the action bar code checks it for
        // null.
        eventId = args.getString("eventId");
        eventName = args.getString("eventName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_event_attendee_list, container, false);
        return rootView;
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(final EventAttendeeListAdapter.PageRequestEvent event) {
        // Only the page directly after lastPage is fetched. With lastPage 3, a request for page 4
        // proceeds, while repeated requests for page 3 or a jump to page 5 are ignored.
        if (event.getPage() - lastPage == 1) {
            fetchAttendees(event.getPage(), eventId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Page and reload events reach this fragment only between onStart and onStop.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingScreen = (LinearLayout) view.findViewById(R.id.loading_screen);
        emptyView = (LinearLayout) view.findViewById(R.id.event_empty_view);
        EmptyRecyclerView recyclerView = (EmptyRecyclerView) view.findViewById(R.id.event_attendee_list_recyclerview);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EventAttendeeListAdapter(getActivity(), attendees);
        adapter.setItemClickListener(new EventAttendeeListAdapter.EventAttendeeListItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                if (isAdded()) {
                    UserPrefs userPrefs = new UserPrefs(EventAttendeeListFragment.this.getActivity());
                    // Users who are not logged in get the login prompt instead of the contact
                    // screen.
                    if (!userPrefs.isUserLogin()) {
                        String title = getString(R.string.source_attendee_list);
                        String message = getString(R.string.dialog_want_to_see_and_add_a_contact);
                        LoginPromptDialog alertDialogFragment = LoginPromptDialog.newInstance(title, message);
                        alertDialogFragment.show(getActivity().getSupportFragmentManager(), alertDialogFragment.getTag());
                    } else {
                        Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                        intent.putExtra("contactId", attendees.get(position).getId());
                        intent.putExtra("contactMode", "add");
                        intent.putExtra("eventId", eventId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(final LoginPromptDialog.ReloadEvent event) {
        if (event.shouldReload()) {
            // lastPage is reset so that page 1 passes the lastPage < page guard again when it
            // arrives.
            lastPage = 0;
            attendees.clear();
            fetchAttendees(1, eventId);
        }
    }


}
