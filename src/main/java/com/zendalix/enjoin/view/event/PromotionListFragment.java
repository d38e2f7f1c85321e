/*
 * Shows an event's promotions, paged, in an EmptyRecyclerView. onCreate reads the eventId and
 * eventName arguments. onViewCreated wires the empty view and its retry, the adapter whose clicks
 * open PromotionDetailScreen, and a load-more listener. It requests page 1 when no promotions are
 * held. Each later request asks for page + 1, and PromotionListCallback advances page only when a
 * newer page arrives. onActivityCreated sets the action bar title and subtitle.
 */
package com.zendalix.enjoin.view.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.adapter.PromotionListAdapter;
import com.zendalix.enjoin.customview.EmptyRecyclerView;
import com.zendalix.enjoin.model.Promotion;
import com.zendalix.enjoin.view.eventdetail.PromotionDetailScreen;

import java.util.ArrayList;

public class PromotionListFragment extends Fragment {
    PromotionListAdapter adapter;
    /**
     * Highest page applied so far, 0 before any. Callbacks compare their page against it to drop
     * stale replies.
     */
    int page;
    EmptyRecyclerView recyclerView;
    private String eventIdString;
    private String eventName;
    LinearLayout loadingView;
    /**
     * Backing list of the adapter. As an instance field it outlives view recreation, so kept items
     * are not refetched.
     */
    ArrayList<Promotion> promotions = new ArrayList<>();

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (isAdded() && (getActivity() instanceof AppCompatActivity)) {
            androidx.appcompat.app.ActionBar u = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (u != null) {
                String str = this.eventName;
                if (str != null) {
                    u.setSubtitle(str);
                }
                // The subtitle is set only when an event name was passed. The title comes from a
                // string resource.
                u.setTitle(getString(R.string.toolbar_title_promotion));
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Expects an arguments bundle with eventId. eventName may be missing.
        Bundle arguments = getArguments();
        this.eventIdString = arguments.getString("eventId");
        this.eventName = arguments.getString("eventName");
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        return layoutInflater.inflate(R.layout.promotion_list_screen, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.recyclerView = (EmptyRecyclerView) view.findViewById(R.id.promotion_list_recyclerview);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        this.recyclerView.setHasFixedSize(true);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.event_empty_view);
        // The empty view is optional. Its retry button resets page to 0 and asks for page 1, so
        // the callback clears the list before filling it.
        if (linearLayout != null) {
            ((Button) linearLayout.findViewById(R.id.event_empty_retry_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    PromotionListFragment.this.page = 0;
                    PromotionListFragment.loadPromotions(PromotionListFragment.this, PromotionListFragment.this.page + 1);
                }
            });
            // The empty view starts hidden and is handed to the recycler view as its empty view.
            linearLayout.setVisibility(View.GONE);
            this.recyclerView.setEmptyView(linearLayout);
        }
        this.adapter = new PromotionListAdapter(getActivity().getApplicationContext(), this.promotions);
        this.adapter.setClickListener(new PromotionListAdapter.OnPromotionListClickListener() {
            @Override
            public final void onClick(View view, int i, String str) {
                if (PromotionListFragment.this.isAdded()) {
                    Intent intent = new Intent(PromotionListFragment.this.getActivity(), PromotionDetailScreen.class);
                    intent.putExtra("toolbar_title", PromotionListFragment.this.eventName);
                    intent.putExtra("event_id", PromotionListFragment.this.eventIdString);
                    // str is the promotion id passed back by the adapter's click listener.
                    intent.putExtra("promotion_id", str);
                    PromotionListFragment.this.startActivity(intent);
                }
            }
        });
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setLoadingListener(new EmptyRecyclerView.LoadingListener() {
            @Override
            public final void onLoadMore() {
                // Two load-more calls before a reply both ask for page + 1. With page 2, both
                // request 3: the first reply sets page to 3, and the second fails the 3 < 3 check
                // and is dropped.
                PromotionListFragment.loadPromotions(PromotionListFragment.this, PromotionListFragment.this.page + 1);
            }
        });
        // Looked up before the first request below, whose callback hides it.
        this.loadingView = (LinearLayout) view.findViewById(R.id.loading_screen);
        if (this.promotions.size() == 0) {
            this.loadingView.setVisibility(View.VISIBLE);
            // The first load resets page and asks for page 1 directly, the same request
            // loadPromotions(this, 1) makes.
            this.page = 0;
            app.data.AppHelpers.eventApi(getActivity())
                    .getPromotionList(this.eventIdString, 1)
                    .enqueue(new PromotionListCallback(this, getActivity(), 1));
        } else {
            // Promotions kept from an earlier view are shown at once, with no request.
            this.loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Only sends the request. It does not show the loading view or change page, which the callback
     * updates on success.
     */
    static void loadPromotions(PromotionListFragment promotionListFragment, int i) {
        app.data.AppHelpers.eventApi(promotionListFragment.getActivity())
                .getPromotionList(promotionListFragment.eventIdString, i)
                .enqueue(new PromotionListCallback(promotionListFragment, promotionListFragment.getActivity(), i));
    }
}
