/*
 * Shows an event's agenda grouped by calendar day: a spinner lists the days, and a recycler view
 * lists the chosen day's items with an hour header before each new hour. onCreate reads the event
 * id and name from the arguments. onViewCreated wires the views, creates the cache and calls
 * fetchAgenda when no items are held yet. fetchAgenda either requests the network (when the cached
 * entry is expired) or falls back to loadAgendaFromCache; both paths refill the shared agendas
 * list and call updateDayList, which rebuilds agendasByDay and dayKeys, preselects today and calls
 * showDay. A sticky EmptyMarker event, received between onStart and onStop, redraws the selected
 * day.
 */
package com.zendalix.enjoin.view.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.api.EventInterface;
import com.zendalix.enjoin.customview.EmptyRecyclerView;
import com.zendalix.enjoin.model.EventAgenda;
import com.zendalix.enjoin.view.eventdetail.AgendaDetailScreen;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Response;

import app.event.adapter.AgendaAdapter;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.data.LocaleHelper;
import io.reactivex.schedulers.Schedulers;
import cache.ResponseCache;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class EventAgendaFragment extends Fragment {

    private LinearLayout loadingView;
    private Spinner daySpinner;
    private EmptyRecyclerView recyclerView;
    private String eventId;
    private String eventName;
    /**
     * Flat list of every agenda item; it is created in onViewCreated only when null, so items
     * loaded earlier are kept when the view is recreated and are then regrouped without a new
     * fetch.
     */
    private ArrayList<EventAgenda> agendas;
    /**
     * Backing list of dayAdapter, so the spinner position passed to showDay is an index into this
     * list; dayAdapter.clear() empties it as well.
     */
    private ArrayList dayKeys;
    /**
     * Maps a formatted day string to that day's items; insertion order keeps the days in the order
     * their first item appears in agendas, which fixes the spinner order.
     */
    private LinkedHashMap<String, ArrayList<EventAgenda>> agendasByDay;
    private ArrayAdapter<String> dayAdapter;
    /**
     * Position last drawn by showDay, reused when the sticky event asks for a redraw.
     */
    private int selectedDay;
    /**
     * Created in onViewCreated before the first fetch; fetchAgenda and loadAgendaFromCache both
     * read it.
     */
    private ResponseCache cache;

    public EventAgendaFragment() {
        agendasByDay = new LinkedHashMap<>();
    }

    /**
     * Goes to the network only while attached and when the cache reports the agenda key as
     * expired, otherwise it reads the stored copy. Callers pass the eventId field, so the key
     * checked and the key written match.
     */
    private void fetchAgenda(String eventId) {

        ResponseCache conn = cache;

        // isAdded also guards the getActivity() call below, which returns null once the fragment
        // is detached.
        if (isAdded() && conn.isExpired("event/agenda?id=" + this.eventId)) {
            EventInterface mApiService = new app.data.ApiClient(getActivity().getApplicationContext()).createRetrofit().create(EventInterface.class);
            Call<ArrayList<EventAgenda>> mService = mApiService.getEventAgenda(eventId);
            mService.enqueue(new app.data.ApiCallback<ArrayList<EventAgenda>>(getActivity()) {

                @Override
                public void onApiSuccess(Response<ArrayList<EventAgenda>> response) {
                    // The list is refilled in place rather than replaced, so the field keeps
                    // pointing at the same list.
                    agendas.clear();
                    agendas.addAll(response.body());
                    if (isAdded()) {
                        // Grouping touches views and resources, so it is skipped when the fragment
                        // has already been detached.
                        updateDayList();
                    }
                    Type type = TypeToken.getParameterized(ArrayList.class, EventAgenda.class).getType();
                    String agendasStr = new Gson().toJson(response.body(), type);
                    // Stored under the same key that loadAgendaFromCache reads, so later HTTP
                    // errors, network failures or unexpired visits can show this copy.
                    cache.put("event/agenda?id=" + eventId, agendasStr);
                }

                @Override
                public void onApiError(Response response) {
                    // An HTTP error response falls back to the last stored copy.
                    if (isAdded()) {
                        loadAgendaFromCache();
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<EventAgenda>> call, Throwable t) {
                    if (isAdded()) {
                        loadAgendaFromCache();
                    }
                }
            });
        } else {
            loadAgendaFromCache();
        }
    }

    /**
     * Parses the stored JSON on an IO thread and applies it on the main thread. If Gson yields
     * null, RxJava 2 rejects the null value and onError runs, which only hides the loading view.
     */
    private void loadAgendaFromCache() {
        Observable.fromCallable(new Callable() {

            @Override
            public Object call() throws Exception {
                ResponseCache cache =
                        EventAgendaFragment.this.cache;
                String key = "event/agenda?id=";
                String joined = key + eventId;
                return (ArrayList) new Gson().fromJson(cache.get(joined), new EventAgendaListTypeToken().getType());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onComplete() {
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Object object) {
                        ArrayList<EventAgenda> agendas = (ArrayList<EventAgenda>) object;
                        EventAgendaFragment.this.agendas.clear();
                        // A missing or empty result leaves agendas cleared, so the recycler view
                        // has no rows; only the loading view is hidden, because updateDayList is
                        // not called.
                        if (agendas != null && agendas.size() > 0) {
                            EventAgendaFragment.this.agendas.addAll(agendas);
                            updateDayList();
                        } else {
                            loadingView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
    }

    /**
     * Builds the rows for one day: items stay in their stored order, and a header row is inserted
     * whenever an item's hour differs from the previous one. Example: items at 9:05, 9:40 and
     * 10:15 give [9:00 header, item, item, 10:00 header, item]. A position past the end of dayKeys
     * does nothing.
     */
    private void showDay(int position) {
        if (position < dayKeys.size()) {
            String key = (String) dayKeys.get(position);
            ArrayList<EventAgenda> all5min = agendasByDay.get(key);

            // all items of the day, with a header row before the first item of each hour
            ArrayList<EventAgenda> filtered = new ArrayList<>();

            String currHour = "";
            // Pattern "k" gives hours 1 to 24, so an item just after midnight gets a "24:00"
            // header.
            SimpleDateFormat sdf = new SimpleDateFormat("k:00",
                    LocaleHelper.getLocale(getResources()));

            for (int agendaIdx = 0; agendaIdx < all5min.size(); agendaIdx++) {
                // Start dates are epoch seconds; the millisecond product is computed as a long,
                // because seconds times 1000 is far beyond the int range.
                int epochSecond = (int) all5min.get(agendaIdx).getStartdate();
                Date d = new Date((long) epochSecond * 1000);
                String hour = sdf.format(d);

                // Comparing against the previous hour only, not all hours seen, so an item that
                // returns to an earlier hour gets a second header.
                if (!hour.equalsIgnoreCase(currHour)) {
                    currHour = sdf.format(d);
                    //insert hour delimiter
                    filtered.add(new EventAgenda(currHour, true));
                }

                //add hour agenda item
                filtered.add(all5min.get(agendaIdx));
            }

            AgendaAdapter adapter = new AgendaAdapter(getActivity(), filtered, eventName);
            recyclerView.setAdapter(adapter);
            // Recorded after the adapter is set, so the sticky-event redraw repeats exactly this
            // day.
            selectedDay = position;
        }
    }

    /**
     * The support action bar exists only on an AppCompatActivity host; the subtitle is set only
     * when an event name was passed.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        if (isAdded() && (getActivity() instanceof AppCompatActivity)) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.toolbar_title_agenda));
                if (eventName != null) {
                    actionBar.setSubtitle(eventName);
                }
            }
        }

    }

    /**
     * The fragment must be created with an arguments bundle; without one, getString is called on
     * null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        eventId = bundle.getString("eventId");
        eventName = bundle.getString("eventName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.event_agenda_screen, container, false);
    }

    /**
     * Because the subscription is sticky, an event posted while this fragment was stopped is
     * delivered as soon as onStart registers. It redraws the current day only if the view exists.
     * Removing the sticky event stops it being delivered again on every later registration.
     */
    @Subscribe(sticky = true)
    public void onEvent(AgendaDetailScreen.EmptyMarker s) {
        if (recyclerView != null) {
            showDay(selectedDay);
        }
        // reset sticky event
        EventBus.getDefault().removeStickyEvent(AgendaDetailScreen.EmptyMarker.class);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with unregister in onStop, so events reach the fragment only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingView = (LinearLayout) view.findViewById(R.id.loading_screen);

        daySpinner = (Spinner) view.findViewById(R.id.event_agenda_spinner);

        if (agendas == null) {
            agendas = new ArrayList<>();
        }

        // A fresh list per view, so the new spinner adapter is bound to it; agendasByDay is not
        // reset here, but updateDayList clears it before regrouping.
        dayKeys = new ArrayList<>();
        dayAdapter = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.custom_spinner_item_eventagenda, dayKeys);
        dayAdapter.setDropDownViewResource(R.layout.custom_spinner_item_eventagenda_dropdown);

        daySpinner.setAdapter(dayAdapter);
        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner reports an initial selection on layout; this check ignores it until days
                // have been grouped.
                if (agendasByDay != null && !agendasByDay.isEmpty()) {
                    daySpinner.setSelection(position);
                    showDay(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.event_agenda_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new decoration.EventItemDecoration(getActivity()));

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.event_agenda_empty);
        recyclerView.setEmptyView(linearLayout);

        Button emptyButton = (Button) linearLayout.findViewById(R.id.event_agenda_empty_retry_button);
        if (emptyButton != null) {
            emptyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The loading view shows during an 800 ms delay before fetchAgenda runs; if
                    // the cache entry is not yet expired, the retry only rereads the stored copy.
                    loadingView.setVisibility(View.VISIBLE);
                    // retry after a short delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchAgenda(eventId);
                        }
                    }, 800);
                }
            });
        }

        Context context = getActivity().getApplicationContext();
        // The cache must exist before the fetch below, which reads it at once.
        cache = new ResponseCache(context);

        // Only an empty list triggers a fetch; items kept from an earlier view are just regrouped.
        if (agendas.size() == 0) {
            fetchAgenda(eventId);
        } else {
            updateDayList();
        }
    }

    /**
     * Regroups agendas by formatted start day, refills dayKeys and selects today's day if present,
     * otherwise the first day. Example: items on Mon, Mon, Tue with today Tue give dayKeys [Mon,
     * Tue] and select position 1. With no items, the spinner is hidden. The loading view is hidden
     * whenever the fragment is attached.
     */
    private void updateDayList() {

        if (isAdded()) {

            dayAdapter.clear();

            int currDayPosition = 0;
            agendasByDay.clear();
            int position = 0;

            if (isAdded()) {
                for (int i = 0; i < agendas.size(); i++) {
                    String key = app.data.AppHelpers.formatDate(agendas.get(i).getStartdate(), LocaleHelper.getLocale(getActivity()));
                    if (agendasByDay.containsKey(key)) {
                        ArrayList<EventAgenda> daySchedules = agendasByDay.get(key);
                        daySchedules.add(agendas.get(i));
                        agendasByDay.put(key, daySchedules);
                    } else {
                        ArrayList<EventAgenda> daySchedules = new ArrayList<>();
                        daySchedules.add(agendas.get(i));
                        agendasByDay.put(key, daySchedules);
                    }
                }

                Date now = new Date();
                // Today is converted to epoch seconds so it is formatted the same way as the
                // items' start dates and can match a key exactly.
                String today = app.data.AppHelpers.formatDate(now.getTime()/1000, LocaleHelper.getLocale(getActivity()));

                for (Map.Entry<String, ArrayList<EventAgenda>> entry : agendasByDay.entrySet()) {

                    dayKeys.add(entry.getKey());

                    if (entry.getKey().equals(today)) {
                        currDayPosition = position;
                    }

                    position++;
                }

                // dayKeys was filled directly, not through the adapter, so the spinner must be
                // told its data changed.
                dayAdapter.notifyDataSetChanged();

                if (dayKeys.size() > 0) {
                    daySpinner.setVisibility(View.VISIBLE);
                    daySpinner.setSelection(currDayPosition);
                    showDay(currDayPosition);
                } else {
                    daySpinner.setVisibility(View.GONE);
                }
            }

            loadingView.setVisibility(View.GONE);

        }
    }
}
