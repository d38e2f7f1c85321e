/*
 * Shows events on a Google map. After the view is built and Play services are checked, onResume
 * asks the child map fragment for the map. onMapReady then wires listeners and calls loadEvents
 * for the current date range, which fills the events field from the network or from ResponseCache
 * and then has plotVenueMarkers draw one marker per venue. Tapping a marker lists the events at
 * that coordinate in a horizontal RecyclerView strip, and tapping the map hides it. The
 * options-menu popup and the checkbox both reload through loadEvents, and dateType survives
 * recreation through the saved-instance bundle.
 */
package com.zendalix.enjoin.view.event;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import storage.EventReminderScheduler;
import cache.ResponseCache;
import app.data.ApiCallback;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.adapter.EventsMapAdapter;
import com.zendalix.enjoin.model.EventListItem;
import com.zendalix.enjoin.model.EventVenue;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import retrofit2.Call;
import retrofit2.Response;
import io.reactivex.schedulers.Schedulers;

import decoration.EventItemDecoration;

/**
 * Registers itself as the map's click, marker-click and info-window-click listener in onMapReady,
 * so these callbacks only fire once googleMap is stored.
 */
public class EventsMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener
        , GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {
    /**
     * Range used until the user picks another; it equals the value the popup's today item sets,
     * and the popup items map to 0 through 5.
     */
    public static final int DEFAULT_DATE_TYPE = 0;
    /**
     * Null until onMapReady; initMap uses null to decide whether the map still has to be
     * requested, and plotVenueMarkers returns early while it is null.
     */
    private GoogleMap googleMap;
    private RecyclerView recyclerView;
    private Snackbar snackbar;
    private ContentLoadingProgressBar progressBar;
    private AppCompatCheckBox dateFilterCheckbox;
    /**
     * Filtered list behind the markers and getEventsAt: it holds only events with a venue and
     * non-zero latitude and longitude, and only scheduled ones when the checkbox is ticked. It is
     * created on the first load and cleared, not replaced, on later ones.
     */
    private ArrayList<EventListItem> events;
    /**
     * Created in onActivityCreated; loadEvents dereferences it in its expiry check, so it must
     * exist before the first load, which comes from onMapReady after onResume.
     */
    private ResponseCache eventCache;
    /**
     * Selected range, 0 to 5, sent to the API and embedded in the cache key; it is saved and
     * restored under date_type.
     */
    private int dateType = DEFAULT_DATE_TYPE;


    /**
     * Static helper that takes the fragment explicitly. It clears every existing marker first, so
     * a reload never leaves markers from the previous range; a null list leaves the map empty and
     * the camera unchanged.
     */
    static void plotVenueMarkers(EventsMapFragment fragment, ArrayList<EventListItem> events) {
        if (fragment.googleMap == null) {
            return;
        }
        fragment.googleMap.clear();
        // Group events by venue so each venue gets a single marker
        HashMap<EventVenue, ArrayList<EventListItem>> list = new HashMap<>();
        if (events != null) {
            for (int index = 0; index < events.size(); index += 1) {
                // Grouping relies on EventVenue's equals and hashCode: two events share a marker
                // only when their venues are equal keys; the first event at a venue starts a new
                // list.
                if (list.containsKey(events.get(index).getVenue())) {
                    ArrayList<EventListItem> SLEvents = list.get(events.get(index).getVenue());
                    SLEvents.add(events.get(index));
                    list.put(events.get(index).getVenue(), SLEvents);
                } else {
                    ArrayList<EventListItem> SLEvents = new ArrayList<>();
                    SLEvents.add(events.get(index));
                    list.put(events.get(index).getVenue(), SLEvents);
                }
            }
            // The bounds grow to include each venue that gets a marker and are later used to fit
            // the camera.
            LatLngBounds.Builder builder = LatLngBounds.builder();
            Iterator<Map.Entry<EventVenue, ArrayList<EventListItem>>> iterator = list.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<EventVenue, ArrayList<EventListItem>> entry = iterator.next();
                // A venue at exactly 0 latitude or 0 longitude gets no marker and stays out of the
                // bounds; loadEvents already drops such events from the fragment's list.
                if (entry.getKey().getLatitude() != 0 && entry.getKey().getLongitude() != 0) {
                    LatLng latLng = new LatLng(entry.getKey().getLatitude(), entry.getKey().getLongitude());
                    // The snippet count comes from getEventsAt, which scans the fragment's events
                    // field by exact coordinate rather than this venue's group: two venues at one
                    // point with 2 and 1 events both read Total event: 3.
                    fragment.googleMap.addMarker(new MarkerOptions()
                            .title(entry.getKey().getName())
                            .position(latLng)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_cone_vanila))
                            .snippet("Total event: " + fragment.getEventsAt(latLng).size()));
                    builder.include(latLng);
                }
                // Removing each entry after it is drawn leaves the grouping map empty when the
                // loop ends.
                iterator.remove();
            }

            // builder.build() throws IllegalStateException when no point was included, and
            // moveCamera with bounds throws it before the map is laid out; either is swallowed and
            // the camera keeps its position. Otherwise the camera fits every marker with 100
            // pixels of padding.
            try {
                fragment.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
            } catch (IllegalStateException exception) {
            }
        }
    }

    /**
     * Linear scan that matches events by exact LatLng equality: a marker at 1.0,2.0 collects every
     * event whose venue sits at exactly 1.0,2.0. Venues are read without null checks, which holds
     * because loadEvents only stores events that have one.
     */
    private ArrayList<EventListItem> getEventsAt(LatLng latLng) {
        ArrayList<EventListItem> result = new ArrayList<>();
        for (int index = 0; index < events.size(); index += 1) {
            LatLng temp = new LatLng(events.get(index).getVenue().getLatitude(), events.get(index).getVenue().getLongitude());
            if (temp.equals(latLng)) {
                result.add(events.get(index));
            }
        }
        return result;
    }

    /**
     * If the fragment is attached and the cache entry for the date has expired, this fetches from
     * the API and shows the progress bar. In every other case, including a detached fragment, it
     * reads the cached entry. Both paths apply the same filter, rebuild events, show a count
     * snackbar and replot the markers.
     */
    private void loadEvents(final int date) {
        // The key, explore/search?date= followed by the range number, must match the put and get
        // below for the cache to hit; dateType 2, for example, uses date=2.
        if (isAdded() && eventCache.isExpired("explore/search?date=" + String.valueOf(date))) {
            progressBar.setVisibility(View.VISIBLE);
            app.data.AppHelpers.eventApi(getActivity())
                    .getExploreMap(date)
                    .enqueue(new ApiCallback<ArrayList<EventListItem>>(getActivity()) {
                        @Override
                        public void onApiSuccess(Response<ArrayList<EventListItem>> response) {
                            // The raw body is kept apart from the field so the unfiltered list can
                            // be cached below.
                            ArrayList<EventListItem> events = response.body();
                            EventReminderScheduler scheduler = new EventReminderScheduler(getContext());
                            // A null body leaves events, markers and the snackbar as they were;
                            // only the progress bar is hidden.
                            if (events != null) {
                                if (EventsMapFragment.this.events == null) {
                                    EventsMapFragment.this.events = new ArrayList<>();
                                } else EventsMapFragment.this.events.clear();

                                for (EventListItem event : events) {
                                    // Events with no venue, or with latitude or longitude exactly
                                    // 0, are skipped; this is what lets getEventsAt and
                                    // plotVenueMarkers read venue coordinates without null checks.
                                    if (event.getVenue() == null
                                            || (event.getVenue() != null
                                            && event.getVenue().getLongitude() == 0)
                                            || event.getVenue() != null
                                            && event.getVenue().getLatitude() == 0) {
                                        continue;
                                    }

                                    // With the checkbox ticked, only events the reminder scheduler
                                    // reports as scheduled are kept; unticked, every located event
                                    // is kept.
                                    if (dateFilterCheckbox.isChecked()) {
                                        if (scheduler.isScheduled(event.getId())) {
                                            EventsMapFragment.this.events.add(event);
                                        }
                                        continue;
                                    }
                                    EventsMapFragment.this.events.add(event);
                                }

                                if (isAdded() && !getActivity().isFinishing()) {
                                    // The count shown is the filtered size: 10 fetched events of
                                    // which 3 lack coordinates give 7.
                                    String text = getString(R.string.snackbar_total_events_found) + " " + EventsMapFragment.this.events.size();
                                    Spannable spannable = new SpannableStringBuilder().append(text);
                                    // The white span covers the whole text, from index 0 to its
                                    // length.
                                    spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    snackbar.setText(spannable);
                                    snackbar.show();

                                }
                                plotVenueMarkers(EventsMapFragment.this, EventsMapFragment.this.events);

                                Gson gson = new Gson();

                                // The unfiltered response is cached, so a later cache read
                                // refilters it with whatever the checkbox state is at that time.
                                if (eventCache != null) {
                                    eventCache.put("explore/search?date=" + date
                                            , gson.toJson(events
                                                    , TypeToken.getParameterized(ArrayList.class, EventListItem.class).getType()));
                                }
                            }

                            // Hidden whether or not the body was null.
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onApiError(Response<ArrayList<EventListItem>> response) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<ArrayList<EventListItem>> call, Throwable t) {
                            progressBar.setVisibility(View.GONE);
                            // The toast is shown only while the fragment is attached, since
                            // getString and getActivity need a live host.
                            if (isAdded() && !getActivity().isFinishing())
                                Toast.makeText(EventsMapFragment.this.getActivity()
                                        , getString(R.string.toast_internet_connection_problem), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            // Cache path: no progress bar is shown, the JSON is parsed on the IO scheduler, and
            // the result is delivered on the main thread, where views may be touched.
            Observable.fromCallable(new Callable<ArrayList<EventListItem>>() {
                @Override
                public ArrayList<EventListItem> call() throws Exception {
                    Gson gson = new Gson();
                    // If the stored JSON is null, Gson returns null and RxJava turns that null
                    // into an error, so onError runs instead of onNext and only hides the progress
                    // bar.
                    return gson.fromJson(eventCache.get("explore/search?date=" + date)
                            , new EventListTypeToken().getType());
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ArrayList<EventListItem>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ArrayList<EventListItem> events) {
                            EventReminderScheduler scheduler = new EventReminderScheduler(getContext());
                            if (events != null) {
                                if (EventsMapFragment.this.events == null) {
                                    EventsMapFragment.this.events = new ArrayList<>();
                                } else EventsMapFragment.this.events.clear();

                                for (EventListItem event : events) {
                                    if (event.getVenue() == null
                                            || (event.getVenue() != null
                                            && event.getVenue().getLongitude() == 0)
                                            || event.getVenue() != null
                                            && event.getVenue().getLatitude() == 0) {
                                        continue;
                                    }

                                    if (dateFilterCheckbox.isChecked()) {
                                        if (scheduler.isScheduled(event.getId())) {
                                            EventsMapFragment.this.events.add(event);
                                        }
                                        continue;
                                    }
                                    EventsMapFragment.this.events.add(event);
                                }

                                // Unlike the network path, this also checks that the snackbar
                                // exists before showing the count.
                                if (isAdded() && !getActivity().isFinishing() && snackbar != null) {
                                    String text = getString(R.string.snackbar_total_events_found) + " " + EventsMapFragment.this.events.size();
                                    Spannable spannable = new SpannableStringBuilder().append(text);
                                    spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    snackbar.setText(spannable);
                                    snackbar.show();
                                }
                                plotVenueMarkers(EventsMapFragment.this, EventsMapFragment.this.events);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onComplete() {
                            // onComplete follows onNext, so the bar is hidden after the markers
                            // are drawn.
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                        }
                    });
        }
        // This runs right after either path is started, before results arrive: the strip for a
        // previously tapped marker is hidden and the bottom padding it added is removed.
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (googleMap != null) {
            googleMap.setPadding(0, 0, 0, 0);
        }
    }


    /**
     * Requests the map only once; after onMapReady stores googleMap, later calls from onResume do
     * nothing, and detached, finishing or removing states are skipped. The child
     * SupportMapFragment with id MapView must be present in the inflated layout.
     */
    private void initMap() {
        if (googleMap == null && isAdded()
                && !getActivity().isFinishing() && !isRemoving()) {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.MapView);
            mapFragment.getMapAsync(this);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated, so recyclerView already exists when the snap helper is
        // attached.
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // Restores the range saved by onSaveInstanceState; without a bundle, dateType keeps its
        // default.
        if (savedInstanceState != null) {
            dateType = savedInstanceState.getInt("date_type");
        }

        // Snapping settles the horizontal strip with one item centered after a scroll or fling.
        new androidx.recyclerview.widget.LinearSnapHelper().attachToRecyclerView(recyclerView);

        eventCache = new ResponseCache(getActivity());

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = googleAPI.isGooglePlayServicesAvailable(getActivity().getApplicationContext());

        // Any result other than SUCCESS shows the Play services error dialog with request code
        // 200, and cancelling it backs out of the screen. The dialog does not halt the lifecycle,
        // so onResume still calls initMap.
        if (resultCode != ConnectionResult.SUCCESS) {
            googleAPI.getErrorDialog(getActivity(), resultCode, 200,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            getActivity().onBackPressed();
                        }
                    }).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the menu holding the date-filter action whose view onPrepareOptionsMenu wires
        // up.
        inflater.inflate(R.menu.events_map_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_explore_map, container, false);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map hides the marker strip and removes the bottom padding onMarkerClick
        // added; googleMap is set whenever this fires, because the listener is registered only
        // after it is stored.
        if (recyclerView != null) {
            googleMap.setPadding(0, 0, 0, 0);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A null map is stored as well, and then no listeners are set and no load starts.
        this.googleMap = googleMap;
        if (this.googleMap != null) {
            this.googleMap.setOnMapClickListener(this);
            this.googleMap.setOnMarkerClickListener(this);
            this.googleMap.setOnInfoWindowClickListener(this);
            // Zoom buttons and the map toolbar are on; the indoor level picker, compass and
            // my-location button are off.
            this.googleMap.getUiSettings().setZoomControlsEnabled(true);
            this.googleMap.getUiSettings().setMapToolbarEnabled(true);
            this.googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
            this.googleMap.getUiSettings().setCompassEnabled(false);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            // The strip gets its horizontal layout manager and item decoration here, once per
            // delivered map, since initMap requests the map only while googleMap is null.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new EventItemDecoration(getActivity()));
            // First load for the current range; later loads come from the popup menu and the
            // checkbox.
            loadEvents(dateType);
        }
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // Each tap builds a fresh adapter with the events at the marker's exact position,
        // replacing the previous strip contents.
        final ArrayList<EventListItem> list = getEventsAt(marker.getPosition());
        EventsMapAdapter adapter = new EventsMapAdapter(this.getActivity(), list);
        adapter.setOnItemClickListener(new EventsMapAdapter.OnExploreMapItemClickListener() {
            @Override
            public void onClick(View view, int position, EventListItem obj) {
                if (isAdded() && !getActivity().isFinishing()) {
                    // An item tap opens EventScreen with the tapped EventListItem as extra obj.
                    Intent intent = new Intent(getActivity(), EventScreen.class);
                    intent.putExtra("obj", obj);
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);

        // Bottom padding of dpToPx for 96 plus 20 keeps the map controls and camera center above
        // the strip; loadEvents and onMapClick reset it to 0.
        googleMap.setPadding(0, 0, 0, (int) app.data.DisplayHelpers.dpToPx(getActivity(), 96) + 20);
        // Returning false lets the map's default marker behavior run, centering the camera on the
        // marker and opening its info window with the venue title and count snippet.
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // The check repeats on each menu preparation, and the click listener is reattached to the
        // action view each time.
        int resultCode = googleAPI.isGooglePlayServicesAvailable(this.getContext());

        final MenuItem menuItem = menu.findItem(R.id.action_explore_map_date_filter);
        // Without Play services the date filter item is hidden.
        if (resultCode == ConnectionResult.SUCCESS) {
            menuItem.setVisible(true);
            // The action view is expected to be a LinearLayout containing filter_menu_text; a null
            // action view leaves the item visible but with no popup.
            final LinearLayout anchor = (LinearLayout) menuItem.getActionView();

            if (anchor != null) {
                anchor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                TextView textView = anchor.findViewById(R.id.filter_menu_text);
                                // Each choice maps to one dateType, today 0 through next month 5;
                                // picking the range already active returns true without relabeling
                                // or reloading.
                                switch (item.getItemId()) {
                                    case R.id.action_explore_map_date_filter_today: {
                                        if (dateType != 0) {
                                            dateType = 0;
                                            textView.setText(getString(R.string.action_today));
                                            loadEvents(dateType);
                                        }
                                        return true;
                                    }
                                    case R.id.action_explore_map_date_filter_tomorrow: {
                                        if (dateType != 1) {
                                            dateType = 1;
                                            textView.setText(getString(R.string.action_tomorrow));
                                            loadEvents(dateType);
                                        }
                                        return true;
                                    }
                                    case R.id.action_explore_map_date_filter_this_week: {
                                        if (dateType != 2) {
                                            dateType = 2;
                                            textView.setText(getString(R.string.action_this_week));
                                            loadEvents(dateType);
                                        }
                                        return true;
                                    }
                                    case R.id.action_explore_map_date_filter_next_week: {
                                        if (dateType != 3) {
                                            dateType = 3;
                                            textView.setText(getString(R.string.action_next_week));
                                            loadEvents(dateType);
                                        }
                                        return true;
                                    }
                                    case R.id.action_explore_map_date_filter_this_month: {
                                        if (dateType != 4) {
                                            dateType = 4;
                                            textView.setText(getString(R.string.action_this_month));
                                            loadEvents(dateType);
                                        }
                                        return true;
                                    }
                                    case R.id.action_explore_map_date_filter_next_month: {
                                        if (dateType != 5) {
                                            dateType = 5;
                                            textView.setText(getString(R.string.action_next_month));
                                            loadEvents(dateType);
                                        }
                                        return true;
                                    }
                                    default:
                                        break;
                                }

                                // Items not listed above are left unhandled so the popup's default
                                // handling applies.
                                return false;
                            }
                        });
                        popupMenu.inflate(R.menu.explore_map_date_filter_overflow_menu);
                        popupMenu.show();
                    }
                });
            }
        } else {
            menuItem.setVisible(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 123 is handled here, and grantResults is read at index 0. On grant,
        // initMap requests the map if it is not yet stored; on denial, the my-location button is
        // switched off on the stored map.
        switch (requestCode) {
            case 123: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initMap();
                } else {
                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the map on every resume; initMap skips the request once googleMap is set.
        initMap();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that onActivityCreated reads, so a recreated fragment reloads
        // the same range.
        outState.putInt("date_type", dateType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up here, before onActivityCreated and onMapReady use them.
        recyclerView = view.findViewById(R.id.explore_map_recyclerview);

        dateFilterCheckbox = view.findViewById(R.id.explore_map_date_filter_checkbox);
        // Any toggle reloads the current range, so the scheduled-only filter is applied at once to
        // a fresh or cached list.
        dateFilterCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                loadEvents(dateType);
            }
        });

        // One snackbar is created with empty text and reused; loadEvents sets its count text
        // before each show.
        snackbar = Snackbar.make(view, "", Snackbar.LENGTH_SHORT);

        progressBar = view.findViewById(R.id.explore_map_progressbar);
    }
}
