/*
 * Shows the signed-in user's tickets for one event in a vertical list. onViewCreated reads the
 * parcelled event (obj) and its id (eventId) from the arguments, requests that event's ticket list
 * through the events API and, on success, hands the event and the tickets to TicketAdapter. Each
 * of the three callbacks hides the loading overlay. Of them, only onFailure shows a toast.
 */
package app.booth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.ApiCallback;
import app.event.adapter.TicketAdapter;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.EventListItem;
import com.zendalix.enjoin.model.EventTicket;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The ticket fragment of TicketScreen (arguments eventId and obj): the user's tickets of one
 * event, one card each, from the event's ticket list.
 */
public class CalendarActionListener extends Fragment {
    /**
     * Kept in a field so the asynchronous callbacks can hide it after onViewCreated has returned.
     */
    private View loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ticket_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The event is not fetched here; it arrives parcelled from the caller and is only passed
        // on to the adapter.
        final EventListItem event = getArguments().getParcelable("obj");
        final RecyclerView list = view.findViewById(R.id.ticket_list_recyclerview);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadingView = view.findViewById(R.id.loading_screen);
        app.data.AppHelpers.eventApi(getActivity()).getTicketList(getArguments().getString("eventId"))
                .enqueue(new ApiCallback<ArrayList<EventTicket>>(getActivity()) {
                    @Override
                    public void onApiSuccess(Response<ArrayList<EventTicket>> response) {
                        loadingView.setVisibility(View.GONE);
                        // The response can arrive after the fragment is detached, when getActivity
                        // would return null; a null body is also skipped, which leaves the list
                        // empty.
                        if (isAdded() && response.body() != null) {
                            list.setAdapter(new TicketAdapter(getActivity(), event, response.body()));
                        }
                    }

                    @Override
                    public void onApiError(Response<ArrayList<EventTicket>> response) {
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<ArrayList<EventTicket>> call, Throwable t) {
                        loadingView.setVisibility(View.GONE);
                        // The toast needs the activity as its context, so it is skipped once the
                        // fragment is detached.
                        if (isAdded()) {
                            Toast.makeText(getActivity(), R.string.toast_internet_connection_problem, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
