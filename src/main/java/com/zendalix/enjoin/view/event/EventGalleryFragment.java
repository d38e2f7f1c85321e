/*
 * Shows an event's gallery as a two-column staggered grid and fills it page by page from the
 * server or from a response cache. onCreate reads eventId and eventName from the arguments, and
 * onViewCreated builds the adapter over the shared items list. onActivityCreated then creates the
 * cache and loads page 1 if the list is empty, so the adapter and the cache both exist before any
 * load runs. Later pages come in as EventBus PageRequest events, received only between onStart and
 * onStop. currentPage and items are shared with GalleryPageCallback, which appends network
 * results, while showCachedPage appends cached ones.
 */
package com.zendalix.enjoin.view.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cache.ResponseCache;
import app.data.DashboardLabels;
import app.event.adapter.GalleryAdapter;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.customview.EmptyRecyclerView;
import com.zendalix.enjoin.model.GalleryItem;
import com.google.gson.Gson;

import java.util.ArrayList;

public class EventGalleryFragment extends Fragment
{
    private String eventName, eventId;
    GalleryAdapter adapter;
    LinearLayout loadingScreen;
    /**
     * 0 means no page has been appended yet. Both load paths append a page only when its number is
     * greater than this value, so a repeated page is not added twice.
     */
    int currentPage = 0;

    /**
     * The adapter is built over this same list instance. Both load paths change it in place and
     * then notify the adapter.
     */
    ArrayList<GalleryItem> items = new ArrayList<>();
    ResponseCache cache;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (isAdded() && getActivity() instanceof AppCompatActivity)
        {
            androidx.appcompat.app.ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

            if (actionBar != null)
            {
                actionBar.setTitle(DashboardLabels.getLabel(getActivity(), 2));

                if (eventName != null)
                {
                    actionBar.setSubtitle(eventName);
                }
            }
        }

        // The cache must be created before loadPage runs, because loadPage reads it straight away.
        cache = new ResponseCache(getActivity());

        // If the fragment keeps its items when the view is rebuilt, the list is not empty and
        // nothing is reloaded.
        if(items.size() == 0)
            loadPage(1, eventId);
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The arguments bundle must be present. A fragment created without arguments throws here.
        Bundle bundle2 = getArguments();
        eventId = bundle2.getString("eventId");
        eventName = bundle2.getString("eventName");
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        return layoutInflater.inflate(R.layout.event_gallery_screen, viewGroup, false);
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(GalleryAdapter.PageRequest request)
    {
        // Only a request for the very next page is honoured. For example, with currentPage 2, a
        // request for page 3 loads, while repeated requests for page 2 or a jump to page 4 are
        // ignored.
        if((request.getPage() - currentPage) == 1)
            loadPage(request.getPage(), eventId);
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop()
    {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        loadingScreen = (LinearLayout)view.findViewById(R.id.loading_screen);
        LinearLayout emptyView = (LinearLayout)view.findViewById(R.id.event_empty_view);
        Button retryBtn = ((Button)emptyView.findViewById(R.id.event_empty_retry_button));
        retryBtn.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public final void onClick(View view)
                                        {
                                            // Resetting to 0 lets page 1 pass the currentPage <
                                            // page checks again. A network success for page 1 also
                                            // clears the list before appending.
                                            currentPage = 0;
                                            loadPage(1, eventId);
                                        }
                                    });
        adapter = new GalleryAdapter(getActivity().getApplicationContext(), items);
        EmptyRecyclerView gallery = ((EmptyRecyclerView)view.findViewById(R.id.event_gallery_recyclerview));
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.invalidateSpanAssignments();
        gallery.setLayoutManager(staggeredGridLayoutManager);
        gallery.setEmptyView(emptyView);
        gallery.setHasFixedSize(false);
        gallery.setAdapter(adapter);
    }

    final void showCachedPage(int page)
    {
        Gson gson = new Gson();
        String requestId = "event/gallery?id="+eventId+"&page="+page;
        String cacheRespone = cache.get(requestId);
        // The type token keeps the element type GalleryItem. When the cached text is null, Gson
        // returns null, which the check below handles.
        ArrayList<GalleryItem> cachedItems = gson.fromJson(cacheRespone, new GalleryTypeToken().getType());

        // The loading screen is hidden even when nothing gets appended, so a failed or empty load
        // does not leave it showing.
        if (loadingScreen != null)
            loadingScreen.setVisibility(View.GONE);

        // Missing or empty data is skipped, and so is any page at or below currentPage. For
        // example, with currentPage 3, a cached page 2 returns here.
        if (cachedItems == null || cachedItems.size() <= 0 || currentPage >= page)
            return;
        currentPage = page;
        items.addAll(cachedItems);
        // The inserted range starts at the old list size. For example, with 10 items before and 6
        // cached items, the insert is at position 10 with a count of 6.
        adapter.notifyItemRangeInserted(items.size() - cachedItems.size(), cachedItems.size());
    }

    // Requests the page from the server when the cache check passes, otherwise falls back to the cached copy
    private void loadPage(int page, String eventId)
    {
        // The key must match the one GalleryPageCallback writes. When the fragment is not
        // attached, the cached copy is shown even if it has expired.
        if(isAdded() && cache.isExpired("event/gallery?id=" + eventId + "&page=" + String.valueOf(page)))
            app.data.AppHelpers.eventApi(getActivity()).getGallery(eventId, page).enqueue(new GalleryPageCallback(this, getActivity(), page, eventId));
        else
            showCachedPage(page);
    }
}
