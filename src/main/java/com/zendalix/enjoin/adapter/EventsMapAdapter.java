/*
 * Binds events into map-card rows with a title, a formatted date range, a cover image loaded
 * through Glide and a canceled label. Each inflated row gets an EventsMapClickListener built from
 * this adapter and its holder. For canceled events, bind strikes through the date and shows the
 * label; for other events it clears the strike and hides the label. The listener set through
 * setOnItemClickListener is kept in a package-private field.
 */
package com.zendalix.enjoin.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.data.LocaleHelper;
import com.bumptech.glide.Glide;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.EventListItem;

import java.util.ArrayList;

public final class EventsMapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    OnExploreMapItemClickListener onItemClickListener;
    ArrayList<EventListItem> events;


    /**
     * The raw ArrayList goes into a typed field unchecked, so element types are only enforced by
     * the cast when bind reads an item.
     */
    public EventsMapAdapter(final FragmentActivity context, final ArrayList events) {
        this.context = context;
        this.events = events;
    }

    private final class MapViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        ImageView coverView;
        TextView dateView;
        public TextView canceledView;
        MapViewHolder(View itemView) {

            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.events_map_title);
            coverView = (ImageView) itemView.findViewById(R.id.events_map_cover);
            dateView = (TextView) itemView.findViewById(R.id.events_map_date);
            canceledView = (TextView) itemView.findViewById(R.id.events_map_canceled);



        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.events_map_item, parent, false);


        RecyclerView.ViewHolder viewHolder = new MapViewHolder(layout);

        // Created once per holder, so recycled rows reuse the same listener.
        layout.setOnClickListener(new EventsMapClickListener(this, (MapViewHolder)viewHolder));

        return viewHolder;
    }




    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MapViewHolder) {
            MapViewHolder mapHolder = (MapViewHolder) holder;
            // Unlike the search adapter, there is no null check on the element, so every entry
            // must be non-null.
            mapHolder.titleView.setText(events.get(position).getName());
            mapHolder.dateView.setText(app.data.AppHelpers.formatDateRange(events.get(position).getStartdate(), events.get(position).getEnddate(), LocaleHelper.getLocale(context), 2));

            com.bumptech.glide.request.RequestOptions options;
            options = new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.square_placeholder);

            // The logo is passed to Glide without an emptiness check; the placeholder option
            // supplies the image shown while the load is pending.
            Glide.with(context)
                    .load(events.get(position).getLogo())
                    .apply(options)
                    .into(mapHolder.coverView);

            if(events.get(position).isCanceled()) {

                // Both branches update the flags, so a recycled row loses the strike from an
                // earlier canceled event.
                mapHolder.dateView.setPaintFlags(mapHolder.dateView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            }else{

                mapHolder.dateView.setPaintFlags(mapHolder.dateView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }


            if(events.get(position).isCanceled()) {

                mapHolder.canceledView.setVisibility(View.VISIBLE);
            } else {

                mapHolder.canceledView.setVisibility(View.GONE);
            }


        }

    }

    @Override
    public int getItemCount() {
        return events.size();
    }


    public interface OnExploreMapItemClickListener {

        /**
         * Carries the clicked view, its position and the item.
         */
        void onClick(View view, int position, EventListItem eventListItem);

    }

    // Event onClick listener
    public void setOnItemClickListener(OnExploreMapItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
