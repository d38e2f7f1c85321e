/*
 * Extends RecyclerView with an empty-state view, a load-more footer and a wrapping adapter that
 * places fixed header and footer rows around the caller's data rows. setAdapter wraps the given
 * adapter in WrapperAdapter, and dataObserver forwards every change from the data adapter while
 * also toggling the empty view. When scrolling stops near the end, onScrollStateChanged sets
 * loading, updates the footer and calls the LoadingListener. The owner then calls setLoadComplete
 * or showNoMore, which clear loading, and resetLoadState lifts the no-more stop.
 */
package com.zendalix.enjoin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

public class EmptyRecyclerView extends RecyclerView {

    // View types of the fixed header and footer rows
    private static final int TYPE_HEADER = -4;
    /**
     * getItemViewType returns these for fixed rows, and onCreateViewHolder checks them before
     * handing any other type to the data adapter, so a data adapter returning -4 or -3 would get a
     * fixed row instead.
     */
    private static final int TYPE_FOOTER = -3;

    private View emptyView;
    /**
     * True from the moment a load is requested until setLoadComplete, showNoMore or resetLoadState
     * clears it; while it is true, no further request is made on scroll.
     */
    private boolean loading = false;
    /**
     * Blocks both scroll-triggered loading and the empty-adapter load in setAdapter until
     * resetLoadState clears it.
     */
    private boolean noMore = false;
    private boolean loadMoreEnabled = true;
    /**
     * Both lists are handed to WrapperAdapter by reference, so changes made here show up in the
     * adapter's next count.
     */
    private ArrayList<View> headerViews = new ArrayList<>();
    private ArrayList<View> footerViews = new ArrayList<>();
    /**
     * dataAdapter is the caller's adapter; wrapperAdapter is the one the RecyclerView actually
     * displays.
     */
    private Adapter dataAdapter;
    private Adapter wrapperAdapter;
    private LoadingListener loadingListener;

    public EmptyRecyclerView(Context context) {
        super(context);
        initView(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // With motion event splitting off, a second finger's touch is not sent to a different
        // child than the first.
        setMotionEventSplittingEnabled(false);

        LoadingMoreFooter footer = new LoadingMoreFooter(context);
        // Installs the only footer row and hides it at start.
        setFooterView(footer);
        footerViews.get(0).setVisibility(View.GONE);
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    /**
     * The owner calls this when no more pages exist; the flag set here stops onScrollStateChanged
     * and setAdapter from requesting more until resetLoadState.
     */
    public final void showNoMore() {
        loading = false;
        View footer = footerViews.get(0);
        noMore = true;
        if (footer instanceof LoadingMoreFooter) {
            ((LoadingMoreFooter) footer).setState(2);
        } else {
            footer.setVisibility(View.GONE);
        }
    }

    /**
     * Clears both flags so scrolling can request loads again, for example before reloading from
     * the first page; the footer is left as it is.
     */
    public final void resetLoadState() {
        noMore = false;
        loading = false;
    }

    @Override
    public final void onScrollStateChanged(int state) {
        // A load is requested only when a scroll comes to rest, a listener is set, no load is
        // pending and loadMoreEnabled is true.
        if (state == RecyclerView.SCROLL_STATE_IDLE
                && loadingListener != null
                && !loading
                && loadMoreEnabled) {


            LayoutManager layoutManager = getLayoutManager();
            int lastVisibleItemPosition;
            if (layoutManager instanceof GridLayoutManager) {
                lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                // A staggered grid reports one last visible position per span, so the largest one
                // is used.
                int[] into = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(into);
                lastVisibleItemPosition = findMax(into);
            } else {
                // Any layout manager that is neither grid kind is cast to LinearLayoutManager.
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }

            // getItemCount counts the wrapper's rows, footer included. With 20 data rows and one
            // footer (21 rows), a load starts once position 19, the last data row, is visible. The
            // getItemCount > getChildCount check skips lists whose rows all fit on screen.
            if (layoutManager.getChildCount() > 0 && lastVisibleItemPosition >= layoutManager.getItemCount() - 1 - 1 &&
                    layoutManager.getItemCount() > layoutManager.getChildCount() && !noMore) {
                View footer = footerViews.get(0);
                // Set before the listener is called, so later idle scrolls are ignored until the
                // owner clears it.
                loading = true;
                if (footer instanceof LoadingMoreFooter) {
                    ((LoadingMoreFooter) footer).setState(0);
                } else {
                    footer.setVisibility(View.VISIBLE);
                }
                loadingListener.onLoadMore();
            }
        }
    }

    @Override
    protected final void onOverScrolled(final int scrollX, final int scrollY, final boolean clampedX, final boolean clampedY) {
        // Only overscroll past the top (negative scrollY) reaches the base class; all other
        // overscroll is dropped.
        if (scrollY < 0) {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    @Override
    public void setAdapter(final Adapter adapter) {
        // The observer is moved from the old adapter to the new one, so changes in the old adapter
        // no longer reach the wrapper.
        if (dataAdapter != null) {
            dataAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        dataAdapter = adapter;
        // A new wrapper is built on every call, sharing the same header and footer lists.
        wrapperAdapter = new WrapperAdapter(headerViews, footerViews, dataAdapter);
        super.setAdapter(wrapperAdapter);
        if (dataAdapter != null) {
            dataAdapter.registerAdapterDataObserver(dataObserver);
        }
        updateEmptyView();

        // An adapter with no rows triggers the first load at once, unless noMore is set. The
        // recycled view pool is cleared first, so holders from the previous adapter are not
        // reused.
        if (dataAdapter != null && dataAdapter.getItemCount() == 0 && !noMore) {
            getRecycledViewPool().clear();
            dataAdapter.notifyDataSetChanged();
            if (loadingListener != null) {
                loadingListener.onLoadMore();
            }
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding is refused while the data is empty; without a data adapter hiding is allowed.
        if (visibility == View.GONE && dataAdapter != null && dataAdapter.getItemCount() == 0) {
            return;
        } else {
            super.setVisibility(visibility);
        }
    }

    /**
     * Replaces any earlier footer, so the list holds exactly one view, which showNoMore,
     * setLoadComplete and onScrollStateChanged read at index 0.
     */
    public final void setFooterView(LinearLayout view) {
        footerViews.clear();
        footerViews.add(view);
    }

    /**
     * Does nothing until both an empty view and a data adapter are set. With no data rows the
     * empty view is shown, and the list's GONE request goes through the setVisibility override,
     * which leaves the list as it is while the data is empty.
     */
    final void updateEmptyView() {
        if (emptyView != null && dataAdapter != null) {
            final boolean emptyViewVisible = dataAdapter.getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

    /**
     * Mirrors each change in the data adapter onto the wrapper and refreshes the empty view. Range
     * positions are passed on unshifted, so they match wrapper positions only when there are no
     * header rows.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public final void onChanged() {
            updateEmptyView();
            wrapperAdapter.notifyDataSetChanged();
        }

        @Override
        public final void onItemRangeChanged(final int positionStart, final int itemCount) {
            updateEmptyView();
            wrapperAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public final void onItemRangeRemoved(final int positionStart, final int itemCount) {
            updateEmptyView();
            wrapperAdapter.notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public final void onItemRangeInserted(final int positionStart, final int itemCount) {
            updateEmptyView();
            wrapperAdapter.notifyItemRangeInserted(positionStart, itemCount);
        }
    };

    /**
     * Reads index 0 first, so the array must not be empty; for example {7, 9, 8} gives 9.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * The owner calls this when a requested page has arrived; clearing loading lets the next idle
     * scroll near the end request again.
     */
    public final void setLoadComplete() {
        loading = false;
        View footer = footerViews.get(0);
        if (footer instanceof LoadingMoreFooter) {
            ((LoadingMoreFooter) footer).setState(1);
        } else {
            footer.setVisibility(GONE);
        }
    }

    /**
     * Called from onScrollStateChanged, and from setAdapter when the new data is empty; the owner
     * answers with setLoadComplete or showNoMore.
     */
    public interface LoadingListener {
        void onLoadMore();
    }

    /**
     * Presents headers, then data rows, then footers as one list. With h headers, n data rows and
     * f footers, positions 0 to h-1 are headers, the next n are data rows shifted by h, and the
     * last f are footers.
     */
    private final class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Index of the next header view to give a header holder.
         */
        private int headerCursor = 0;
        private ArrayList<View> headerList;
        private ArrayList<View> footerList;
        private Adapter innerAdapter;

        public WrapperAdapter(ArrayList headerList, ArrayList footerList, Adapter adapter) {
            this.innerAdapter = adapter;
            this.headerList = headerList;
            this.footerList = footerList;
        }

        @Override
        public final int getItemCount() {
            // With no headers, one footer and 20 data rows this returns 21; with no data adapter
            // only the fixed rows count.
            return innerAdapter != null ?
                    getHeaderCount() + footerList.size() + innerAdapter.getItemCount() :
                    getHeaderCount() + footerList.size();
        }

        @Override
        public final long getItemId(int position) {
            // Fixed rows, and positions past the data rows, get -1 instead of an id from the data
            // adapter.
            if (innerAdapter != null && position >= getHeaderCount()) {
                final int itemPosition = position - getHeaderCount();
                if (itemPosition < innerAdapter.getItemCount()) {
                    return innerAdapter.getItemId(itemPosition);
                }
            }
            return -1;
        }

        @Override
        public final int getItemViewType(int position) {
            if (isHeaderPosition(position)) {
                return TYPE_HEADER;
            }

            if (isFooterPosition(position)) {
                return TYPE_FOOTER;
            }

            // Data rows are looked up with the header count subtracted; for example, wrapper
            // position 3 with one header is data row 2.
            final int itemPosition = position - getHeaderCount();
            if (innerAdapter != null && itemPosition < innerAdapter.getItemCount()) {
                return innerAdapter.getItemViewType(itemPosition);
            }
            // Positions outside all three ranges report view type 0.
            return 0;
        }

        @Override
        public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // A grid gets a span lookup that stretches header and footer rows across all columns
            // while each data row takes one column; this replaces any lookup set earlier.
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public final int getSpanSize(final int position) {
                        return (isHeaderPosition(position) || isFooterPosition(position)) ? gridManager.getSpanCount() : 1;
                    }
                });
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Header views come already filled, so nothing is bound for them; footer positions
            // fall past the data range and are skipped by the check below.
            if (isHeaderPosition(position)) {
                return;
            }

            final int itemPosition = position - getHeaderCount();
            if (innerAdapter != null && itemPosition < innerAdapter.getItemCount()) {
                innerAdapter.onBindViewHolder(holder, itemPosition);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                // Each header holder takes the next header view by advancing headerCursor, which
                // is never reset.
                return new FixedViewHolder(headerList.get(headerCursor++));
            } else if (viewType == TYPE_FOOTER) {
                // Every footer holder wraps the same single footer view.
                return new FixedViewHolder(footerList.get(0));
            }
            // Every other view type is created by the data adapter.
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            final ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // In a staggered grid, header and footer rows are marked full-span when attached, so
            // they stretch over every span.
            if (lp != null
                    && lp instanceof StaggeredGridLayoutManager.LayoutParams
                    && (isHeaderPosition(holder.getLayoutPosition()) || isFooterPosition(holder.getLayoutPosition()))
                    ) {
                StaggeredGridLayoutManager.LayoutParams lp_flex = (StaggeredGridLayoutManager.LayoutParams)lp;
                lp_flex.setFullSpan(true);
            }
        }

        public final int getHeaderCount() {
            return headerList.size();
        }

        public final boolean isFooterPosition(int position) {
            // Footer rows are the last footerList.size() positions; with 21 rows and one footer,
            // only position 20 matches.
            return position < getItemCount() && position >= getItemCount() - footerList.size();
        }

        public final boolean isHeaderPosition(int pos) {
            return pos >= 0 && pos < headerList.size();
        }

        private final class FixedViewHolder extends RecyclerView.ViewHolder {
            public FixedViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
