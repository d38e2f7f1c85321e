/*
 * Binds a list of search-result events into rows that show a title, a date range, a venue, a logo,
 * a canceled label and a saved marker. onCreateViewHolder inflates one row layout and attaches an
 * EventSearchResultClickListener built from this adapter and the new holder. onBindViewHolder
 * fills the row from the event at the given position, strikes through the date and venue text of
 * canceled events, and asks EventReminderScheduler whether the event id is scheduled. appendEvents
 * grows the same list object the constructor received and then redraws every row.
 */
package com.zendalix.enjoin.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.LocaleHelper;
import storage.EventReminderScheduler;
import com.bumptech.glide.Glide;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.EventListItem;

import java.util.ArrayList;

public final class EventSearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    /**
     * Created once in the constructor and asked about every event id on each bind.
     */
    private EventReminderScheduler savedStore;
    /**
     * Null until setOnItemClickListener is called.
     */
    OnEventSearchResultItemClick onItemClickListener;
    /**
     * The caller's list object itself, not a copy, so changes made by the caller or by
     * appendEvents are seen by both sides.
     */
    ArrayList<EventListItem> events;
    public EventSearchResultAdapter(final Context context, final ArrayList<EventListItem> events) {

        this.context = context;
        this.events = events;
        savedStore = new EventReminderScheduler(context);

    }

    /**
     * Looks up each child view once per inflated row so that binding a recycled row does no
     * further lookups.
     */
    public final class SearchResultViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView dateView;
        ImageView logoView;
        TextView venueView;
        TextView canceledView;
        ImageView savedView;

        SearchResultViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.event_search_result_list_item_title);
            dateView = (TextView) itemView.findViewById(R.id.event_search_result_list_item_date);
            logoView = (ImageView) itemView.findViewById(R.id.event_search_result_list_item_img);
            venueView = (TextView) itemView.findViewById(R.id.event_search_result_list_item_place);
            canceledView = (TextView) itemView.findViewById(R.id.event_search_result_list_item_canceled);
            savedView = (ImageView) itemView.findViewById(R.id.event_search_result_list_item_saved);

        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params, while
        // RecyclerView attaches the view itself.
        View layout = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.event_search_result_list_item, parent, false);


        RecyclerView.ViewHolder viewHolder = new SearchResultViewHolder(layout);

        // The listener is made once per row here and not in bind, so recycled rows keep it; it
        // receives the holder rather than a fixed position.
        layout.setOnClickListener(new EventSearchResultClickListener(this, (SearchResultViewHolder) viewHolder));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry skips binding altogether, so a recycled row keeps the contents of whatever
        // event it showed last.
        if (holder instanceof SearchResultViewHolder && events.get(position) != null) {
            SearchResultViewHolder searchResultHolder = (SearchResultViewHolder) holder;

            searchResultHolder.titleView.setText(events.get(position).getName());
            searchResultHolder.dateView.setText(app.data.AppHelpers.formatDateRange(events.get(position).getStartdate(), events.get(position).getEnddate(), LocaleHelper.getLocale(context), 2));

            if (events.get(position).isCanceled()) {

                searchResultHolder.canceledView.setVisibility(View.VISIBLE);
            } else {

                searchResultHolder.canceledView.setVisibility(View.GONE);
            }
            if (events.get(position) != null) {

                if(events.get(position).isCanceled()) {
                    // The flags are OR'd in or masked out so other paint flags survive; both
                    // branches must run because a recycled row may still carry the strike from a
                    // canceled event.
                    searchResultHolder.dateView.setPaintFlags(searchResultHolder.dateView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                }else{

                    searchResultHolder.dateView.setPaintFlags(searchResultHolder.dateView.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                }

            }
            // The venue is shown only for a non-empty name; otherwise it is GONE and the row
            // closes up the gap.
            if (events.get(position).getVenue() != null && events.get(position).getVenue().getName() != null && !events.get(position).getVenue().getName().isEmpty()) {

                searchResultHolder.venueView.setText(events.get(position).getVenue().getName());
                searchResultHolder.venueView.setVisibility(View.VISIBLE);

                if (events.get(position) != null) {

                    if(events.get(position).isCanceled()) {
                        searchResultHolder.venueView.setPaintFlags(searchResultHolder.venueView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    }else{

                        searchResultHolder.venueView.setPaintFlags(searchResultHolder.venueView.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                    }

                }
            } else {

                searchResultHolder.venueView.setVisibility(View.GONE);
            }


            // Empty or null logos fall to the else branch, which resets the image so a recycled
            // row doesn't keep the previous event's logo.
            if(events.get(position).getLogo() != null && events.get(position).getLogo().length() > 0) {
                // get the default image options
                com.bumptech.glide.request.RequestOptions options;
                options = new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.square_placeholder);

                Glide.with(context)
                        .load(events.get(position).getLogo())
                        .apply(options)
                        .into(searchResultHolder.logoView);
            } else {

                searchResultHolder.logoView.setImageResource(R.drawable.square_placeholder);
            }


            // 保存済みのイベントか調べる
            if(savedStore.isScheduled(events.get(position).getId())) {

                // 保存済みイベンきアイコンを表示する
                searchResultHolder.savedView.setVisibility(View.VISIBLE);

            } else {

                // 保存済みイベンきアイコンを非表示する
                searchResultHolder.savedView.setVisibility(View.INVISIBLE);

            }

        }

    }

    @Override
    public int getItemCount() {
        return events.size();
    }


    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

    /**
     * イベント一覧を追記する。
     * @param events 追記するイベント一覧
     */
    public void appendEvents(ArrayList<EventListItem> events) {
        getItemCount();
        this.events.addAll(events);
        // Redraws all rows instead of reporting only the appended range.
        notifyDataSetChanged();
    }

    public interface OnEventSearchResultItemClick {

        /**
         * Called with an int id and the tapped item.
         */
        void onClick(int id, EventListItem eventListItem);

    }

    // Event onClick listener
    public void setOnItemClickListener(OnEventSearchResultItemClick listener) {
        this.onItemClickListener = listener;
    }
}
