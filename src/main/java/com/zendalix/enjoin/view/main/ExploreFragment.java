/*
 * Shows the explore feed as a paged, pull-to-refresh list. loadPage asks the event API for the
 * next page on an IO thread and hands the result to ExploreObserver on the main thread, which
 * calls mergeData. mergeData folds each entry into groups by group key on a computation thread. It
 * then patches the items rows on the main thread and notifies the adapter, holding the fragment's
 * monitor in both steps. If a request fails while nothing is shown, loadCachedData replays the
 * cached first page through the same merge. onViewCreated finds the views that onActivityCreated
 * then configures.
 */
package com.zendalix.enjoin.view.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.data.DisplayHelpers;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.adapter.ExploreAdapter;
import com.zendalix.enjoin.customview.CustomSwipeRefreshLayout;
import com.zendalix.enjoin.customview.EmptyRecyclerView;
import com.zendalix.enjoin.layoutmanager.NonPredictiveAnimationLinearLayoutManager;
import com.zendalix.enjoin.model.Data;
import com.zendalix.enjoin.model.EventListItem;
import com.zendalix.enjoin.model.Title;
import com.zendalix.enjoin.view.event.EventSearchActivity;
import com.google.gson.Gson;

import cache.ResponseCache;
import decoration.SpacingItemDecoration;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import util.MenuTinter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExploreFragment extends Fragment{

    /**
     * Page value before the first request; loadPage increments before asking, so the first page
     * requested is 1.
     */
    public static final int INITIAL_PAGE = 0;
    /**
     * Last page requested; loadPage's return value is stored here, and ExploreObserver rolls it
     * back after a host lookup failure.
     */
    int currentPage = INITIAL_PAGE;

    ExploreAdapter adapter;
    ResponseCache cache;
    /**
     * Merged data per group key, kept in the order each group was first seen; mergeData and
     * loadPage access it under this fragment's monitor.
     */
    LinkedHashMap groups = new LinkedHashMap();
    /**
     * Rows backing the adapter; mergeData changes them and sends the matching notify call for each
     * change.
     */
    ArrayList<Data> items = new ArrayList<>();
    CustomSwipeRefreshLayout refreshLayout;
    EmptyRecyclerView recyclerView;
    View emptyView;
    NonPredictiveAnimationLinearLayoutManager layoutManager;

    /**
     * Requests the page after page and returns that page number for the caller to store in
     * currentPage. With isFirstLoad, all groups and rows are cleared and the count restarts, so
     * the request is for page 1; for example, a load-more with currentPage 2 requests and returns
     * 3.
     */
    static int loadPage(ExploreFragment f, boolean isFirstLoad, int page){
        if (isFirstLoad) {
            // groups is locked because a merge may still be running on the computation thread.
            synchronized (f) { f.groups.clear(); }
            f.items.clear();
            f.adapter.notifyDataSetChanged();
            f.recyclerView.resetLoadState();
            page = INITIAL_PAGE;
        }
        page++;
        // Only the first-page request turns the refresh spinner on; requests for other pages turn
        // it off.
        f.refreshLayout.setRefreshing(page == 1);
        app.data.AppHelpers.eventApi(f.getContext()).getExploreListObservable(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ExploreObserver(f));
        return page;
    }

    /**
     * Fills the list from the cached first page when the network gives nothing; it reads the cache
     * only while the fragment is attached.
     */
    static void loadCachedData(ExploreFragment f){
        Type dataListType;
        ArrayList<Data> i = null;
        if (f.isAdded()){
            dataListType = new DataListToken().getType();
            // Same key that ExploreObserver writes when it caches a first page; a null parse
            // result skips the merge.
            i = new Gson().fromJson(f.cache.get("explore?page="+1), dataListType);
        }
        if (i != null){
            f.mergeData(i);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        Context context = getContext();
        cache = new ResponseCache(context);

        // A refresh waits 500 ms, then reloads from page 1 only if the fragment is still attached
        // after the delay.
        refreshLayout.setOnRefreshListener(()-> new Handler().postDelayed(() -> {
            if (isAdded())
                currentPage = loadPage(this, true, INITIAL_PAGE);
        }, 500));

        refreshLayout.setColorSchemeResources(R.color.accent_color);
        refreshLayout.setNestedScrollingEnabled(true);

        adapter = new ExploreAdapter(getContext(), this.items);
        float dp = DisplayHelpers.dpToPx(getActivity(), 8);
        SpacingItemDecoration spaceItemDecoration = new SpacingItemDecoration(getActivity(), RecyclerView.VERTICAL, 8f);
        layoutManager = new NonPredictiveAnimationLinearLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setMotionEventSplittingEnabled(false);
        recyclerView.addItemDecoration(spaceItemDecoration);
        // Load-more passes the current page so the next one is requested, then stores the new
        // number.
        recyclerView.setLoadingListener(() -> currentPage = loadPage(ExploreFragment.this, false, currentPage));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                NonPredictiveAnimationLinearLayoutManager llm = (NonPredictiveAnimationLinearLayoutManager) view.getLayoutManager();
                // Swipe refresh is enabled only while the first row is fully visible, so a
                // downward drag further down the list scrolls instead of refreshing.
                if (llm.findFirstCompletelyVisibleItemPosition() == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        // Change animations are turned off, so rows that mergeData updates with notifyItemChanged
        // are redrawn in place without a change animation.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_explore, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Existing items are cleared so the menu holds only main_event_menu's entries.
        menu.clear();
        inflater.inflate(R.menu.main_event_menu, menu);
        // Tinting needs the host activity, so it is skipped when the fragment is not attached.
        if (isAdded()){
            MenuTinter.tint(getActivity(), menu, ContextCompat.getColor(getActivity(), R.color.accent_color));
        }
    }

    @Subscribe
    public void onEvent(MainScreen.EmptyMarker message) {
        if (layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_mainevent_search) {
            startActivity(new Intent(getActivity(), EventSearchActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so scroll-to-top events are not received while the
        // fragment is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Merges one page into groups and then into items in two stages: the grouping runs on a
     * computation thread and the row update on the main thread, each inside this fragment's
     * monitor. The row update is skipped for an empty page.
     */
    final synchronized void mergeData(ArrayList<Data> response) {
        Observable.fromCallable(() -> {
            synchronized (ExploreFragment.this) {
            // A null page returns false, which still lets onNext lay out the existing groups
            // again; only an empty page returns true and skips that step.
            if(response == null){
                return false;
            }
            for (int i = 0; i < response.size(); i++) {
                String key = response.get(i).getGroup();
                // Entries without a group key are dropped.
                if (key == null) {
                    continue;
                }
                // A new key stores this entry itself, while a known key has this entry's contents
                // appended to the stored group's list. For example, page 1 with groups A and B
                // followed by page 2 with B and C leaves A, then B (page 1 then page 2 contents),
                // then C.
                Data gr = (Data) groups.get(key);
                if(gr == null){
                    gr = response.get(i);
                } else {
                    ArrayList<EventListItem> items = gr.getContents();
                    items.addAll(response.get(i).getContents());
                    gr.setContents(items);
                }
                groups.put(key, gr);
            }
            return response.isEmpty();
            }
        }).subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {}
                    @Override
                    public void onNext(Object o) {
                        // True means the page was empty, so no rows change.
                        boolean shouldreturn = (boolean) o;
                        if (!shouldreturn) {
                            synchronized (ExploreFragment.this) {
                            // size is the row count before this pass, and i is the row each group
                            // is written to, moving down the list in group order.
                            int size =items.size();
                            int i = 0;
                            for (Object obj : groups.entrySet()) {
                                if (((Data) ((Map.Entry) obj).getValue()).getPattern() == 1) {
                                    // Pattern 1 groups are expanded into a title row followed by one row per content item
                                    Data list3 = (Data) ((Map.Entry) obj).getValue();
                                    ArrayList<Data> temp = new ArrayList<>();
                                    if (list3 != null && list3.getGroup() != null) {
                                        Title title;
                                        if (list3.getTitle() != null) {
                                            title = list3.getTitle();
                                        } else {
                                            title = null;
                                        }
                                        ArrayList<EventListItem> contents;
                                        if (list3.getContents() != null) {
                                            contents = list3.getContents();
                                        } else {
                                            contents = null;
                                        }
                                        if (title != null) {
                                            boolean flag = false;
                                            // A title row is added only if no existing row carries
                                            // this group yet; if one does, i steps past it and the
                                            // content rows overwrite this group's rows from there,
                                            // inserting any rows beyond them.
                                            for (int j = 0; j < items.size(); j++) {
                                                if (list3.getGroup().equals(items.get(j).getGroup())) {
                                                    i++;
                                                    flag = true;
                                                    break;
                                                }
                                            }
                                            if (!flag) {
                                                // Title rows are built with 1000 as the third
                                                // argument and content rows with 999.
                                                temp.add(new Data(list3.getGroup(), title, 1000));
                                            }
                                        }
                                        if (contents != null) {
                                                for (int j = 0; j < contents.size(); j++) {
                                                    temp.add(new Data(list3.getGroup(), contents.get(j), 999));
                                                }
                                            }
                                        }
                                    // Where old rows remain at i, each new row either replaces a
                                    // row of the same group or is inserted before the next group's
                                    // row, and size grows to match. For example, with rows [A
                                    // title, A1, A2] and group A now holding A1 to A3, the title
                                    // is found and i starts at 1, A1 and A2 are replaced, and A3
                                    // is inserted at 3.
                                    if (i < size) {
                                        for (int j = 0; j < temp.size(); j++) {
                                            if (items.size()>i && list3.getGroup().equals(items.get(i).getGroup())) {
                                                items.set(i, temp.get(j));
                                                adapter.notifyItemChanged(i);
                                            } else {
                                                items.add(i, temp.get(j));
                                                adapter.notifyItemInserted(i);
                                                size++;
                                            }
                                            i++;
                                        }
                                    } else {
                                        // Past the old rows, the group's rows are appended as one
                                        // block.
                                        items.addAll(i, temp);
                                        adapter.notifyItemRangeInserted(i, temp.size());
                                        i += temp.size();
                                    }
                                    } else {
                                    // Any other pattern fills a single row with the whole group:
                                    // it overwrites row i if that row existed before this pass,
                                    // and is appended otherwise.
                                    if (i < size) {
                                        items.set(i, (Data) ((Map.Entry) obj).getValue());
                                        adapter.notifyItemChanged(i);
                                    } else {
                                        items.add((Data) ((Map.Entry) obj).getValue());
                                        adapter.notifyItemInserted(i);
                                    }
                                        i++;
                                    }
                                // While page 1 is being laid out, the list is scrolled back to the
                                // top after each group.
                                if (currentPage == 1 && layoutManager != null) {
                                    layoutManager.scrollToPosition(0);
                                }
                            }
                            }
                        }
                    }
                    @Override
                    public void onError(Throwable e) {

                    }
                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These lookups must run before onActivityCreated, which configures the views found here.
        recyclerView = view.findViewById(R.id.explore_recyclerview);
        refreshLayout = view.findViewById(R.id.swipe_container);
        emptyView = view.findViewById(R.id.explore_empty);
    }
}
