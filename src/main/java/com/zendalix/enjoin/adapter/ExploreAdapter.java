/*
 * Builds an explore feed from Data rows, mapping each row's pattern number to one of four row
 * kinds: a featured carousel, a grid of grouped events, a title row or a single event card.
 * Unknown patterns get an empty view. The featured carousel uses the inner FeaturedPagerAdapter,
 * which reports loopCount pages and maps each page to an item by modulo so it seems endless.
 * Binding starts the carousel near the middle page and schedules an auto-scroll task on the shared
 * Handler. Group rows get a fresh EventListAdapter and GridLayoutManager on every bind, with the
 * column count worked out from the screen width. The handler, autoScrollRunnable and
 * currentPosition are outer fields shared by every featured row.
 */
package com.zendalix.enjoin.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.decoration.GridSpacingItemDecoration;
import app.event.adapter.EventListAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.customview.CustomUpcomingViewpager;
import com.zendalix.enjoin.customview.EventCardView;
import com.zendalix.enjoin.customview.LoopingCirclePageIndicator;
import com.zendalix.enjoin.customview.LoopingPagerAdapter;
import com.zendalix.enjoin.customview.TitleView;
import com.zendalix.enjoin.model.Data;
import com.zendalix.enjoin.model.EventListItem;
import com.zendalix.enjoin.model.Title;

import java.util.ArrayList;

public final class ExploreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    Context context;
    /**
     * The caller's list itself; getItemCount reads it with no null check, so it must be non-null.
     */
    ArrayList<Data> data;
    /**
     * Created by the first startAutoScroll call and reused afterwards, so it stays tied to the
     * FeaturedPagerAdapter it was first built with.
     */
    Runnable autoScrollRunnable;
    /**
     * A no-argument Handler posts to the looper of the thread that builds the adapter, normally
     * the main thread.
     */
    Handler handler = new Handler();
    /**
     * Recomputed on each featured bind and then passed to setCurrentItem.
     */
    int currentPosition = 0;
    /**
     * Page count reported for any non-empty carousel, large enough that swiping in either
     * direction seldom reaches an end.
     */
    int loopCount = 1000;

    public ExploreAdapter(Context context, ArrayList<Data> data) {
        this.context = context;
        this.data = data;

    }

    /**
     * 特集イベントを表示する場合のViewHolder
     */
    final class FeaturedViewHolder extends RecyclerView.ViewHolder{
        TextView featureTitleView;
        /**
         * A ViewPager type whose setPagingEnabled switches swiping on or off per bind.
         */
        CustomUpcomingViewpager featureViewPager;
        LoopingCirclePageIndicator pageIndicator;
        public FeaturedViewHolder(View itemView) {
            super(itemView);

            featureTitleView = itemView.findViewById(R.id.explore_featured_event_item_feature_title);
            featureViewPager = itemView.findViewById(R.id.explore_featured_event_item_viewpager);
            pageIndicator = (LoopingCirclePageIndicator) itemView.findViewById(R.id.explore_featured_event_item_pageindicator);
        }
    }

    /**
     * イベントグループを表示する場合のViewHolder
     */
    final class EventGroupViewHolder extends RecyclerView.ViewHolder {
        TitleView groupTitleView;
        RecyclerView groupRecyclerView;

        EventGroupViewHolder(View view) {
            super(view);

            groupTitleView = view.findViewById(R.id.event_group_adapter_title);
            groupRecyclerView = view.findViewById(R.id.event_group_adapter_recyclerview);
        }

    }

    /**
     * イベント一覧タイトルの表示場合ViewHolder
     */
    final class TitleViewHolder extends RecyclerView.ViewHolder {
        private TitleView titleView;

        public TitleViewHolder (View view) {
            super(view);
            titleView = view.findViewById(R.id.title_view_item);
        }
    }

    /**
     * イベントに対応するViewHolder
     */
    final class EventCardViewHolder extends RecyclerView.ViewHolder {
        private EventCardView eventCardView;

        public EventCardViewHolder (View view) {
            super(view);
            eventCardView = view.findViewById(R.id.event_card_view_item);
        }
    }

    /**
     * Serves one featured event list to a pager, inflating a cover-and-caption page for each
     * requested position.
     */
    public final class FeaturedPagerAdapter extends PagerAdapter implements LoopingPagerAdapter {
        Context context;
        ArrayList<EventListItem> items;
        ViewPager viewPager;
        final ExploreAdapter adapter = ExploreAdapter.this;

        @Override
        public int getCount() {
            // An empty list gives zero pages, so instantiateItem never runs and the modulo below
            // never divides by zero.
            int size = 0;

            if (items.size() > 0) {
                // 無限ループ表示のため固定のページ数を返す
                size = loopCount;
            }

            return size;
        }

        @Override
        public int getRealCount() {
            // Real item count, available to callers through LoopingPagerAdapter alongside the
            // inflated getCount.
            return items.size();
        }

        FeaturedPagerAdapter(Context context, ArrayList items, CustomUpcomingViewpager viewPager) {
            this.context = context;
            this.items = items;
            this.viewPager = viewPager;
            // A page-change listener is added on each construction, and nothing in this class
            // removes it.
            viewPager.addOnPageChangeListener(new ExplorePageChangeListener(this));
        }

        /**
         * Runs in a fixed order: the task is created once, or any pending post of it is cancelled,
         * and it is then posted again for 5000 ms later. As a result, repeated binds leave one
         * pending scroll, not several.
         */
        static void startAutoScroll(FeaturedPagerAdapter adapter) {

            if (adapter.outerAdapter().autoScrollRunnable == null) {

                adapter.outerAdapter().autoScrollRunnable = new ExploreAutoScrollTask(adapter);
            } else {
                adapter.outerAdapter().handler.removeCallbacks(adapter.outerAdapter().autoScrollRunnable);
            }
            adapter.outerAdapter().handler.postDelayed(adapter.outerAdapter().autoScrollRunnable, 5000L);
        }

        private ExploreAdapter outerAdapter() {
            return ExploreAdapter.this;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem added and returned as the page key.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup paramViewGroup, int position) {

            int realPosition = 0;

            if (items.size() > 0) {

                // Maps a loop page to an item, for example page 500 with 3 items gives item 2.
                realPosition = position % items.size();

            }

            View view = LayoutInflater.from(this.context).inflate(R.layout.explore_featured_event_viewpager_item, paramViewGroup, false);

            ImageView logoView = (ImageView) view.findViewById(R.id.explore_featured_event_viewpager_item_img);

            // The cover is loaded only when present; otherwise the freshly inflated image view
            // keeps its layout default.
            if(items.get(realPosition).getCover() != null && !items.get(realPosition).getCover().equals("") ) {
                // get the default image options
                RequestOptions options;
                // Sets a placeholder while loading, skips Glide's fade, center-crops to fill the
                // page and lets Glide choose disk caching per source.
                options = new RequestOptions().placeholder(R.drawable.placeholder).dontAnimate().centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);


                Glide.with(context)
                        .load(items.get(realPosition).getCover())
                        .apply(options)
                        .into(logoView);
            }

            TextView titleView = (TextView) view.findViewById(R.id.explore_featured_event_viewpager_item_title);

            if( items.get(realPosition).getAds() != null ) {

                titleView.setText(items.get(realPosition).getAds());
            }

            // The listener gets the real item index, not the inflated page number.
            view.setOnClickListener(new ExploreItemClickListener(this, realPosition));

            // The page view is both added to the container and returned as its key, which is why
            // isViewFromObject compares by identity.
            paramViewGroup.addView(view);

            return view;
        }

        @Override
        public boolean isViewFromObject(View paramView, Object paramObject) {
            return (paramView == paramObject);
        }
    }



    /**
     * Maps the data pattern to a view type. Unknown patterns give 0, and onCreateViewHolder
     * returns an empty placeholder row for that type.
     */
    @Override
    public int getItemViewType(int position) {


        /**
         * 表示パターン
         * 99999	Featured
         * 99995	Title
         * 99994	Event
         * 99993	EventGroup
         */

        if (data != null && !data.isEmpty()) {

            if (data.get(position).getPattern() == 2) {

                return 99999;

            } else if (data.get(position).getPattern() == 999) {

                return 99994;

            } else if (data.get(position).getPattern() == 1000) {

                return 99995;
            }  else if (data.get(position).getPattern() == 3) {

                return 99993;
            }
        }

        return 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null for unknown types, whose branch builds a blank View instead.
        View layout = null;
        RecyclerView.ViewHolder viewHolder = null;


        if (viewType == 99999) {

            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_featured_event_item, parent, false);
            viewHolder = new FeaturedViewHolder(layout);

        } else if (viewType == 99995) {

            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.title_view_item, parent, false);
            viewHolder = new TitleViewHolder(layout);

        }else if(viewType == 99994) {

            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_card_view_item, parent, false);

            // The card's click listener is set on the inner EventCardView, not on the row root.
            viewHolder = new EventCardViewHolder(layout);

            ((EventCardViewHolder) viewHolder).eventCardView.setOnClickListener(new ExploreClickListener(this, (EventCardViewHolder)viewHolder));

        }else if(viewType == 99993) {

            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_group_adapter_item, parent, false);
            viewHolder = new EventGroupViewHolder(layout);
        } else {
            // ViewHolder is abstract, so an empty anonymous subclass wraps a blank view for
            // unknown patterns.
            viewHolder = new RecyclerView.ViewHolder(new View(parent.getContext())) {};
        }


        return viewHolder;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof FeaturedViewHolder) {
            Data data = this.data.get(position);

            // Rows with no data or contents are skipped, leaving whatever a recycled holder last
            // showed.
            if (data != null && data.getContents() != null) {

                // The title is set only when non-empty, so otherwise a recycled holder keeps its
                // previous text.
                if(data.getTitle() != null && data.getTitle().getName() != null && !data.getTitle().getName().isEmpty()) {

                    ((FeaturedViewHolder) holder).featureTitleView.setText(data.getTitle().getName());
                }

                ArrayList<EventListItem> eventListItems = data.getContents();
                // A new pager adapter is built on every bind, even for a recycled holder.
                FeaturedPagerAdapter featuredAdapter = new FeaturedPagerAdapter(context, eventListItems,((FeaturedViewHolder) holder).featureViewPager);
                int middlePosition = loopCount / 2;
                if (eventListItems.size() > 1) {

                    if (middlePosition % eventListItems.size() > 0) {
                        // Rounds the middle page down to a multiple of the item count so the
                        // carousel opens on the first item: 3 items give 500 % 3 = 2, so page 498,
                        // which maps to item 0.
                        currentPosition = middlePosition - (middlePosition % eventListItems.size());
                    }else {

                        currentPosition = middlePosition;
                    }

                }else {

                    // With one item, or when the count divides 500 exactly, the middle page
                    // already maps to item 0.
                    currentPosition = middlePosition;
                }

                if (((FeaturedViewHolder) holder).featureViewPager.getAdapter() != null) {
                    featuredAdapter.notifyDataSetChanged();
                }

                ((FeaturedViewHolder) holder).featureViewPager.setAdapter(featuredAdapter);

                // Several items get swiping, side padding with clipToPadding off so that
                // neighbouring pages show, and a page margin; a single item gets swiping off and
                // clipped padding.
                if (eventListItems.size() > 1) {

                    // The dot indicator is bound only below 20 items.
                    if (eventListItems.size() < 20) {

                        ((FeaturedViewHolder) holder).pageIndicator.setViewPager(((FeaturedViewHolder) holder).featureViewPager);
                        ((FeaturedViewHolder) holder).pageIndicator.setSnap(true);

                    } else {
                        // 件数が多い場合はインジケーターを表示しない
                        ((FeaturedViewHolder) holder).pageIndicator.setVisibility(View.GONE);
                    }


                    ((FeaturedViewHolder) holder).featureViewPager.setPagingEnabled(true);
                    ((FeaturedViewHolder) holder).featureViewPager.setPadding(context.getResources().getDimensionPixelSize(R.dimen.explore_featured_event_item_padding), 0, context.getResources().getDimensionPixelSize(R.dimen.explore_featured_event_item_padding), 0);
                    ((FeaturedViewHolder) holder).featureViewPager.setClipToPadding(false);
                    ((FeaturedViewHolder) holder).featureViewPager.setPageMargin(context.getResources().getDimensionPixelSize(R.dimen.padding_std));

                } else {
                    ((FeaturedViewHolder) holder).pageIndicator.setVisibility(View.GONE);

                    ((FeaturedViewHolder) holder).featureViewPager.setPagingEnabled(false);
                    ((FeaturedViewHolder) holder).featureViewPager.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.padding_std), 0, context.getResources().getDimensionPixelOffset(R.dimen.padding_std), 0);
                    ((FeaturedViewHolder) holder).featureViewPager.setClipToPadding(true);

                }

                //コンテンツがある場合のみ、表示位置を設定
                if (!eventListItems.isEmpty() &&  eventListItems.size() > (currentPosition % eventListItems.size())) {
                    ((FeaturedViewHolder) holder).featureViewPager.setCurrentItem(currentPosition);
                }

                // Auto-scroll starts only for carousels with more than one item.
                if (((FeaturedViewHolder) holder).featureViewPager != null && eventListItems.size() > 1) {

                    //自動スクロール開始
                    FeaturedPagerAdapter.startAutoScroll(featuredAdapter);
                }


            }

        } else if (holder instanceof EventGroupViewHolder) {

            /**
             *  1.  タイトル設定
             *  2.  イベントリスト設定
             *  3.  イベント数チェックによるSpancount設定
             */

            //1.  タイトル設定
            Title title = data.get(position).getTitle();
            // A null title leaves the group title view as it was.
            if (title != null) {

                ((EventGroupViewHolder) holder).groupTitleView.setTitle(title);
            }

            //  2.  イベントリスト設定
            EventListAdapter eventAdapter = new EventListAdapter(context, data.get(position).getContents());

            //  3.  イベント数チェックによるSpancount設定
            int maxImageSizeDp = 150;
            // Columns come from how many 150dp cells fit the screen width, truncated: a 1080px
            // screen at density 3 gives 1080 / 450 = 2.
            int spanCount = (int) (app.data.DisplayHelpers.screenWidth(context) / app.data.DisplayHelpers.dpToPx(context, maxImageSizeDp));

            // At most three columns.
            if (spanCount > 3) {
                spanCount = 3;
            }

            if (data != null
                    && !data.isEmpty()
                    && data.get(position).getContents() != null
                    && !data.get(position).getContents().isEmpty()
                    && (data.get(position).getContents().size() == 2)) {

                // Groups of exactly two items use one span, so each item takes a whole row.
                spanCount = 1;
            }

            // set item decoration
            if (((EventGroupViewHolder) holder).groupRecyclerView.getLayoutManager() == null) {

                int columns = 1;
                if (data != null
                        && !data.isEmpty()
                        && data.get(position).getContents() != null
                        && !data.get(position).getContents().isEmpty()
                        && (data.get(position).getContents().size() == 2)) {

                    // Two-item groups tell GridSpacingItemDecoration to space for two columns;
                    // every other group uses one.
                    columns = 2;
                }

                GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(context.getResources().getDimensionPixelOffset(R.dimen.padding_std), spanCount, columns);
                ((EventGroupViewHolder) holder).groupRecyclerView.addItemDecoration(gridSpacingItemDecoration);
            }

            // set grid layout maganer
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);

            // The first group item spans the full row and later items take one span each.
            gridLayoutManager.setSpanSizeLookup(new ExploreSpanSizeLookup(spanCount));

            ((EventGroupViewHolder) holder).groupRecyclerView.setHasFixedSize(false);
            ((EventGroupViewHolder) holder).groupRecyclerView.setLayoutManager(gridLayoutManager);

            //  set no scroll
            ((EventGroupViewHolder) holder).groupRecyclerView.setNestedScrollingEnabled(false);
            // set adapter
            ((EventGroupViewHolder) holder).groupRecyclerView.setAdapter(eventAdapter);

            // Turning change animations off means item updates redraw without a change animation.
            RecyclerView.ItemAnimator itemAnimator = ((EventGroupViewHolder) holder).groupRecyclerView.getItemAnimator();
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);

            }

        } else if (holder instanceof TitleViewHolder) {

            Title title = data.get(position).getTitle();

            if (title != null) {

                String id = title.getName();

                // The title row text is set only when the name is non-null.
                if (id != null) {
                    ((TitleViewHolder) holder).titleView.setTitle(title.getName());
                }
            }

        } else if (holder instanceof EventCardViewHolder) {

            // Card rows read the single event item of the row, not its contents list.
            EventListItem eventListItem = data.get(position).getEventListItem();

            if (eventListItem != null) {

                ((EventCardViewHolder) holder).eventCardView.setEventListItem(eventListItem);
            }

        }

    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }


    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever rows shift.
        return position;
    }



    /**
     * Two callbacks separate taps on regular events from taps on featured events; nothing in this
     * class calls them.
     */
    public interface OnEventItemClickListener {

        void onClickEvent(View view, int position, EventListItem eventListItem);

        void onClickFeatureEvent(View view, int position, EventListItem eventListItem);

    }


}
