/*
 * Lists the user's upcoming events page by page. Each response is split into ticketed events and
 * saved events, and both lists feed one UpcomingEventsAdapter. currentPage records the last page
 * requested and call holds that request. reload cancels the request, clears both lists and
 * restarts at page 1; it runs on the first onStart, on pull-to-refresh and on each sticky
 * SavedEventSuccess. Scrolling to the end requests the next page, and a page that fails is rolled
 * back so it is requested again.
 */
package app.events;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.data.ApiCallback;
import app.event.adapter.UpcomingEventsAdapter;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.customview.CustomSwipeRefreshLayout;
import com.zendalix.enjoin.customview.EmptyRecyclerView;
import com.zendalix.enjoin.model.EventListItem;
import com.zendalix.enjoin.model.SavedEventSuccess;
import com.zendalix.enjoin.view.event.EventScreen;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

import decoration.EventItemDecoration;
import storage.EventReminderScheduler;

/**
 * The upcoming tab of My events: the events with tickets in the ticket pager and the saved events
 * below, page by page from the upcoming endpoint. A long press on a saved event offers View and
 * Unsave; the list reloads whenever an event is saved or unsaved (SavedEventSuccess).
 */
public class JoinedPastFragment extends Fragment {
    /**
     * Saved (ticketless) events from all loaded pages; context-menu positions index into this
     * list.
     */
    private final ArrayList<EventListItem> events = new ArrayList<>();
    private final ArrayList<EventListItem> tickets = new ArrayList<>();
    /**
     * The last page requested, advanced before its response arrives; 0 means nothing has been
     * requested yet.
     */
    private int currentPage = 0;
    /**
     * The latest page request; reload cancels it.
     */
    private Call<ArrayList<EventListItem>> call;

    private UpcomingEventsAdapter adapter;
    private EmptyRecyclerView recyclerView;
    private LinearLayout loadingView;
    private CustomSwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.joinedpast_event_listview_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.joinedpast_event_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new EventItemDecoration(getActivity()));
        recyclerView.setEmptyView(view.findViewById(R.id.joinedpast_event_empty));
        recyclerView.setLoadingListener(new EmptyRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                loadPage(currentPage + 1);
            }
        });
        loadingView = view.findViewById(R.id.loading_screen);
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.accent_color);
        // Pull-to-refresh discards all loaded pages and starts over from page 1.
        swipeRefreshLayout.setOnRefreshListener(this::reload);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A pending sticky SavedEventSuccess is delivered here and already starts the load.
        EventBus.getDefault().register(this);
        // Only the first start loads; later starts keep the loaded pages, because call is already
        // set.
        if (call == null) {
            reload();
        }
    }

    @Override
    public void onStop() {
        // While unregistered, a posted sticky SavedEventSuccess waits and is delivered on the next
        // register.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(SavedEventSuccess event) {
        // Removed so that the next register in onStart does not reload again for the same save.
        EventBus.getDefault().removeStickyEvent(event);
        reload();
    }

    /**
     * Drops the loaded pages and loads the first one again.
     */
    void reload() {
        // Retrofit reports a cancelled request through onFailure, which skips cancelled calls, so
        // the old request cannot roll back the new currentPage.
        if (call != null) {
            call.cancel();
        }
        events.clear();
        tickets.clear();
        adapter = null;
        currentPage = 0;
        recyclerView.resetLoadState();
        loadingView.setVisibility(View.VISIBLE);
        loadPage(1);
    }

    private void loadPage(final int page) {
        // Rejects any page at or below the last one requested, for example a second loadPage(2)
        // while page 2 is in flight. It also rejects requests while the fragment is detached, when
        // getActivity would be null.
        if (currentPage >= page || !isAdded()) {
            return;
        }
        currentPage = page;
        call = app.data.AppHelpers.eventApi(getActivity()).getEventUpcomingList(page);
        call.enqueue(new ApiCallback<ArrayList<EventListItem>>() {
            @Override
            public void onApiSuccess(Response<ArrayList<EventListItem>> response) {
                ArrayList<EventListItem> result = response.body();
                boolean newTickets = false;
                // An empty or missing page marks the end of the list; showList still runs, so the
                // loading overlay and the refresh spinner are hidden.
                if (result == null || result.isEmpty()) {
                    recyclerView.showNoMore();
                } else {
                    // Events with a ticket go to the ticket pager, the others are saved events.
                    for (EventListItem item : result) {
                        if (item.hasTicket()) {
                            tickets.add(item);
                            newTickets = true;
                        } else {
                            events.add(item);
                        }
                    }
                    recyclerView.setLoadComplete();
                }
                showList(newTickets);
            }

            @Override
            public void onApiError(Response<ArrayList<EventListItem>> response) {
                // Rolls back only if no later page has been requested in the meantime. For
                // example, page 3 failing with currentPage at 3 sets it to 2, so the next
                // load-more asks for page 3 again.
                if (currentPage == page) {
                    currentPage = page - 1;
                }
                showList(false);
            }

            @Override
            public void onFailure(Call<ArrayList<EventListItem>> failed, Throwable t) {
                // Cancelled calls come from reload, which has already reset the state; rolling
                // back a cancelled page 1 would set currentPage to 0 under the new request.
                if (!failed.isCanceled()) {
                    if (currentPage == page) {
                        currentPage = page - 1;
                    }
                    showList(false);
                }
            }
        });
    }

    /**
     * The adapter takes the ticket list when built, so new tickets need a new adapter.
     */
    private void showList(boolean newTickets) {
        if (!isAdded()) {
            return;
        }
        // For example, a first page that contains tickets builds an adapter, and a later page with
        // only saved events just calls notifyDataSetChanged.
        if (adapter == null || newTickets) {
            adapter = new UpcomingEventsAdapter(getActivity(), events, tickets);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        loadingView.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Both menu items carry the row's view id, so the order tells them apart: 0 View, 1 Unsave.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // A context-menu selection is offered to every fragment in the activity, so a tab that is
        // not visible passes it on. The range check rejects a position outside the saved-events
        // list.
        if (adapter == null || !isVisible() || adapter.getContextPosition() < 0
                || adapter.getContextPosition() >= events.size()) {
            return super.onContextItemSelected(item);
        }
        final EventListItem event = events.get(adapter.getContextPosition());
        if (item.getOrder() == 0) {
            Intent intent = new Intent(getActivity(), EventScreen.class);
            intent.putExtra("OpenEventFrom", getString(R.string.source_my_events_upcoming));
            intent.putExtra("obj", event);
            startActivity(intent);
        } else {
            // Errors and failures of the unsave request are ignored; the list changes only through
            // the SavedEventSuccess posted on success.
            app.data.AppHelpers.eventApi(getActivity()).unsaveEvent(event.getId())
                    .enqueue(new ApiCallback<ResponseBody>(getActivity()) {
                        @Override
                        public void onApiSuccess(Response<ResponseBody> response) {
                            if (isAdded()) {
                                // The event's reminder is cancelled only while the fragment has an
                                // activity to build the scheduler with.
                                new EventReminderScheduler(getActivity()).cancel(event.getId());
                            }
                            // Posted as sticky, so a stopped fragment reloads on its next onStart,
                            // while a started one reloads at once in onEvent.
                            EventBus.getDefault().postSticky(new SavedEventSuccess());
                        }

                        @Override
                        public void onApiError(Response<ResponseBody> response) {
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> failed, Throwable t) {
                        }
                    });
        }
        return true;
    }
}
