/*
 * Shows an event's exhibitor booths in a list, with wishlisted booths placed before the rest. Once
 * the activity is created, it loads floors from a JSON response cache keyed by event id or from
 * the event API. Network errors fall back to the cache, and each successful network load is
 * written back to it. The booths list handed to the adapter is refilled in place and then followed
 * by notifyDataSetChanged. A sticky EventBus LabelFlag changes one booth's wishlist flag in the
 * cached data and re-sorts the list.
 */
package com.zendalix.enjoin.view.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.event.adapter.BoothListAdapter;
import app.data.ApiCallback;
import app.booth.BoothDetailFragment;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.customview.EmptyRecyclerView;
import com.zendalix.enjoin.model.EventBooth;
import com.zendalix.enjoin.model.EventFloor;
import com.zendalix.enjoin.view.eventdetail.BoothSearchActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import util.MenuTinter;
import io.reactivex.schedulers.Schedulers;
import cache.ResponseCache;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Response;

/**
 * EventBoothObserver and the retry listeners read the package-visible fields directly. rootView,
 * adapter and retryButton are set in onCreateView and onViewCreated, which the framework runs
 * before onActivityCreated starts the first load.
 */
public class EventBoothListFragment extends Fragment {

    BoothListAdapter adapter;
    Button retryButton;
    private String eventId;
    private String eventName;
    /**
     * This is the same instance the adapter receives; it is only changed with clear and addAll and
     * is never reassigned.
     */
    ArrayList<EventBooth> booths = new ArrayList<>();
    /**
     * Created in onActivityCreated and null before then, which cacheBooths checks for.
     */
    private ResponseCache responseCache;
    View rootView;

    public EventBoothListFragment() {
        super();
    }

    /**
     * Being sticky, a flag posted while this fragment was stopped is delivered when onStart
     * registers it again.
     */
    @Subscribe(sticky = true)
    public void onEvent(BoothDetailFragment.LabelFlag label) {
        ((LinearLayout) rootView.findViewById(R.id.loading_screen)).setVisibility(View.VISIBLE);
        // Built off the main thread and copied into booths only in onNext, so the adapter's list
        // is not changed from the io thread.
        final ArrayList<EventBooth> ordered = new ArrayList<>();
        Observable.fromCallable(new Callable<ArrayList<EventFloor>>() {
            @Override
            public ArrayList<EventFloor> call() throws Exception {
                // This is the same key format that cacheBooths and loadCachedBooths use.
                ArrayList<EventFloor> floors = new Gson().fromJson(responseCache.get("event/booth?id=" + eventId), new FloorListTypeToken().getType());
                if (floors != null && floors.size() > 0) {
                    ArrayList<EventBooth> favored = new ArrayList<>();
                    ArrayList<EventBooth> unfavored = new ArrayList<>();
                    for (int i=0; i<floors.size(); i++) {
                        for (int i2 = 0; i2 < floors.get(i).getBooths().size(); i2++) {
                            // The booth matching the label takes the new flag and is sorted by it,
                            // while the others keep their own flag. E.g. with A and B wishlisted
                            // and C not, unflagging A gives favored [B] and unfavored [A, C], so
                            // the list is B, A, C.
                            if (label.getLabel().equals(floors.get(i).getBooths().get(i2).getId())) {
                                floors.get(i).getBooths().get(i2).setWishlist(label.getFlag());
                                if (label.getFlag()) {
                                    favored.add(floors.get(i).getBooths().get(i2));
                                } else {
                                    unfavored.add(floors.get(i).getBooths().get(i2));
                                }
                            } else if (floors.get(i).getBooths().get(i2).isWishlist()) {
                                favored.add(floors.get(i).getBooths().get(i2));
                            } else {
                                unfavored.add(floors.get(i).getBooths().get(i2));
                            }
                        }
                    }
                    // Left empty when the cache is empty or has no floors; the list then keeps its
                    // earlier contents.
                    ordered.addAll(favored);
                    ordered.addAll(unfavored);
                }
                // A null result, as Gson gives for null JSON, is signalled by RxJava 2 as an
                // error, so onError runs instead of onNext.
                return floors;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {

            @Override
            public void onSubscribe( Disposable d) {

            }

            @Override
            public void onNext( Object t) {
                ArrayList<EventFloor> floors = (ArrayList<EventFloor>)t;
                if (floors != null && floors.size() > 0) {
                    booths.clear();
                    booths.addAll(ordered);
                }
                // The fragment may have been detached while the cache was read, and then the
                // adapter refresh and cache write are skipped.
                if (isAdded()) {
                    adapter.notifyDataSetChanged();
                    // Writes the changed flag back so later cache reads show it.
                    cacheBooths(eventId, floors);
                }
            }

            @Override
            public void onError( Throwable e) {
                if (isAdded()) {
                    adapter.notifyDataSetChanged();
                    ((LinearLayout) rootView.findViewById(R.id.loading_screen)).setVisibility(View.GONE);
                }
            }

            @Override
            public void onComplete() {
                // fromCallable completes after its single item, so this is where the success path
                // hides the loading screen.
                if (isAdded()) {
                    ((LinearLayout) rootView.findViewById(R.id.loading_screen)).setVisibility(View.GONE);
                }
            }

        });
        // Removed as soon as the background work is scheduled, not when it ends, so the same label
        // isn't applied again at the next register.
        EventBus.getDefault().removeStickyEvent(BoothDetailFragment.LabelFlag.class);
    }

    /**
     * Serializes floors as ArrayList<EventFloor> under the key the readers use, and writes nothing
     * while responseCache is still null.
     */
    private void cacheBooths(String eventId, ArrayList<EventFloor> floors) {
        Gson gson = new Gson();
        if (responseCache != null) {
            responseCache.put("event/booth?id=" + eventId, gson.toJson(floors, TypeToken.getParameterized(ArrayList.class, EventFloor.class).getType()));
        }
    }

    void loadBooths(boolean refresh) {
        if (eventId != null) {
            // The cache is used when the fragment is detached, or when the entry is still fresh
            // and no refresh is asked. Short-circuiting skips isExpired when detached, and a null
            // eventId loads nothing at all.
            if (!isAdded() || (!responseCache.isExpired("event/booth?id=" + eventId) && !refresh)) {
                loadCachedBooths(eventId);
            } else {
                // enqueue runs the request asynchronously, and on success the floors replace the
                // list and refresh the cache.
                app.data.AppHelpers.eventApi(getActivity()).getEventBooths(eventId).enqueue(new ApiCallback<ArrayList<EventFloor>>(getActivity()) {
                    @Override
                    public void onApiSuccess( Response response) {
                        EventBoothListFragment.onBoothsLoaded(EventBoothListFragment.this, (ArrayList<EventFloor>) response.body());
                    }

                    @Override
                    public void onApiError( Response response) {
                        // Both API errors and transport failures fall back to whatever the cache
                        // holds, with no expiry check.
                        loadCachedBooths(eventId);
                    }

                    @Override
                    public void onFailure( Call<ArrayList<EventFloor>> call,  Throwable t) {
                        loadCachedBooths(eventId);
                    }

                });
            }
        }
    }

    /**
     * Reads the cached floors on an io thread and hands them to EventBoothObserver on the main
     * thread.
     */
    private void loadCachedBooths(final String id) {
        // Cleared before the read because EventBoothObserver appends rather than replaces. This
        // clear runs even when the fragment is detached and no read follows.
        booths.clear();
        if (isAdded() && id != null) {
            Observable.fromCallable(new Callable<ArrayList<EventFloor>>() {
                @Override
                public ArrayList<EventFloor> call() throws Exception {
                    Gson gson = new Gson();
                    return gson.fromJson(responseCache.get("event/booth?id=" + id), new FloorListTypeToken().getType());
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new EventBoothObserver(this));
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isAdded() && getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.toolbar_title_exhibitors));
                if (eventName != null) {
                    actionBar.setSubtitle(eventName);
                }
            }
        }
        if (isAdded()) {
            // Must exist before loadBooths below, which calls responseCache.isExpired.
            responseCache = new ResponseCache(getActivity());
        }
        // Loads only when the list is empty, so a fragment instance that already holds booths
        // keeps them when its view is recreated.
        if (booths.size() == 0) {
            loadBooths(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required, since a missing bundle makes getString throw here.
        Bundle extras = getArguments();
        eventId = extras.getString("eventId");
        eventName = extras.getString("eventName");
    }

    @Override
    public void onCreateOptionsMenu( Menu menu,  MenuInflater inflater) {
        // The menu appears only after setHasOptionsMenu(true), which onBoothsLoaded and a
        // non-empty cache read call.
        inflater.inflate(R.menu.event_boothlist_menu, menu);
        if (isAdded()) {
            MenuTinter.tint(getActivity(), menu, ContextCompat.getColor(getActivity(), R.color.accent_color));
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.event_booth_list_screen, container, false);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_event_boothlist_search:
                intent = new Intent(getActivity().getApplicationContext(), BoothSearchActivity.class);
                intent.putExtra("eventId", eventId);
                intent.putExtra("eventName", eventName);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EmptyRecyclerView recyclerView = (EmptyRecyclerView)view.findViewById(R.id.booth_list_recyclerview);
        adapter = new BoothListAdapter(getActivity(), eventId, eventName, booths);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        ViewStub emptyView = (ViewStub)view.findViewById(R.id.booth_list_empty);
        recyclerView.setEmptyView(emptyView);
        // Its click listener is set later by EventBoothObserver, to an empty-result retry or an
        // error retry depending on how the cache read ended.
        retryButton = (Button)view.findViewById(R.id.event_booth_list_empty_retry_button);
    }

    /**
     * Handles a network result by rebuilding booths in floor-then-booth order within each group.
     * It then refreshes the adapter, shows the menu, caches the floors and hides the loading
     * screen.
     */
    static void onBoothsLoaded(EventBoothListFragment fragment, ArrayList<EventFloor> floors) {
        fragment.booths.clear();
        // wishlisted booths are listed first
        ArrayList<EventBooth> favored = new ArrayList<>();
        ArrayList<EventBooth> unfavored = new ArrayList<>();
        for (int i=0; i<floors.size(); i++) {
            for (int i2 = 0; i2 < floors.get(i).getBooths().size(); i2++) {
                if (floors.get(i).getBooths().get(i2).isWishlist()) {
                    favored.add(floors.get(i).getBooths().get(i2));
                } else {
                    unfavored.add(floors.get(i).getBooths().get(i2));
                }
            }
        }
        fragment.booths.addAll(favored);
        fragment.booths.addAll(unfavored);
        fragment.adapter.notifyDataSetChanged();
        fragment.setHasOptionsMenu(true);
        // Storing the fresh response lets later cache reads, including fallbacks after a failed
        // request, show this data.
        fragment.cacheBooths(fragment.eventId, floors);
        ((LinearLayout) fragment.rootView.findViewById(R.id.loading_screen)).setVisibility(View.GONE);
    }

}
