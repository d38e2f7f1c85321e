/*
 * Feeds a RecyclerView with past events: row 0 is a header, followed by one row per event, or by
 * one empty-state row when the list is empty. getItemCount and getItemViewType derive this layout
 * from the size of events. onCreateViewHolder turns each type code into a holder, and
 * onBindViewHolder fills it by checking which holder class it received. Event rows get a
 * PastEventClickListener built with their holder, which reads the same events list and context
 * fields at click time.
 */
package app.event.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.data.LocaleHelper;
import com.bumptech.glide.Glide;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.EventListItem;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public final class MyEventsAdapter extends BaseListAdapter<EventListItem, RecyclerView.ViewHolder> {
    /**
     * The context is read by PastEventClickListener to start the event screen and by the binding
     * code for strings and Glide.
     */
    Context context;
    /**
     * This is the same list object given to the base class; rows 1 to size map to indices 0 to
     * size-1.
     */
    List<EventListItem> events;

    /**
     * Holder for the single row shown when the events list is empty.
     */
    public static final class EmptyViewHolder extends RecyclerView.ViewHolder {
        Button button;
        ImageView icon;
        TextView subtitle;
        TextView title;

        EmptyViewHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.empty_event_icon);
            this.title = (TextView) view.findViewById(R.id.empty_event_title);
            this.subtitle = (TextView) view.findViewById(R.id.empty_event_subtitle);
            this.button = (Button) view.findViewById(R.id.empty_event_button);
        }
    }

    /**
     * Holder for one past-event row: title, date range, venue, logo, canceled label and saved
     * icon.
     */
    public static final class EventViewHolder extends RecyclerView.ViewHolder {
        TextView canceledLabel;
        TextView date;
        ImageView image;
        TextView place;
        ImageView savedIcon;
        TextView title;

        EventViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.mainevent_listview_item_title);
            this.date = (TextView) view.findViewById(R.id.mainevent_listview_item_date);
            this.place = (TextView) view.findViewById(R.id.mainevent_listview_item_place);
            this.image = (ImageView) view.findViewById(R.id.mainevent_listview_item_img);
            this.canceledLabel = (TextView) view.findViewById(R.id.mainevent_listview_item_canceled);
            this.savedIcon = (ImageView) view.findViewById(R.id.mainevent_listview_item_saved);
        }
    }

    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        HeaderViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.myevent_title);
        }
    }

    public static final class TicketPagerViewHolder extends RecyclerView.ViewHolder {
        CirclePageIndicator pageIndicator;

        TicketPagerViewHolder(View view) {
            super(view);
            ViewPager viewPager = (ViewPager) view.findViewById(R.id.my_event_ticket_viewpager);
            this.pageIndicator = (CirclePageIndicator) view.findViewById(R.id.my_event_ticket_pageindicator);
            // The indicator colours are parsed from ARGB hex strings once, when the holder is
            // built.
            this.pageIndicator.setPageColor(Color.parseColor("#88FFFFFF"));
            this.pageIndicator.setFillColor(Color.parseColor("#88000000"));
            this.pageIndicator.setStrokeColor(Color.parseColor("#FF000000"));
        }
    }

    public MyEventsAdapter(Context context, ArrayList<EventListItem> events) {
        super(events);
        new ArrayList();
        this.events = events;
        this.context = context;
    }

    // One header row, followed by the events or a single empty-state row
    @Override
    public final int getItemCount() {
        // For example, 3 events give 3 + 1 = 4 rows, and an empty list counts as 1, so it gives 2
        // rows: the header and the empty-state row.
        int size = this.events.size();
        if (size <= 0) {
            size = 1;
        }
        return size + 1;
    }

    // 3: header, 4: past event, 5: empty state
    @Override
    public final int getItemViewType(int i) {
        if (i == 0) {
            return 3;
        }
        // Every position after 0 is an event row when the list is not empty, and the empty-state
        // row otherwise.
        if (this.events.size() > 0) {
            return 4;
        }
        return 5;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof EventViewHolder) {
            // Adapter position i maps to events index i - 1 because row 0 is the header.
            EventListItem eventListItem = this.events.get(i - 1);
            EventViewHolder eventViewHolder = (EventViewHolder) viewHolder;
            eventViewHolder.title.setText(eventListItem.getName());
            // The date text is the start-to-end range formatted for the context's locale.
            eventViewHolder.date.setText(app.data.AppHelpers.formatDateRange(eventListItem.getStartdate(), eventListItem.getEnddate(), LocaleHelper.getLocale(this.context), 2));
            if (eventListItem.isCanceled()) {
                // Canceled events have their date struck through.
                eventViewHolder.date.setPaintFlags(eventViewHolder.date.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // Only the strike-through bit is cleared, which a recycled canceled row may still
                // carry.
                eventViewHolder.date.setPaintFlags(eventViewHolder.date.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // With no venue, the place text is emptied and any strike-through is cleared.
            if (eventListItem.getVenue() != null) {
                eventViewHolder.place.setText(eventListItem.getVenue().getName());
                if (eventListItem.isCanceled()) {
                    // The place text is struck through only for canceled events, matching the
                    // date.
                    eventViewHolder.place.setPaintFlags(eventViewHolder.place.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    eventViewHolder.place.setPaintFlags(eventViewHolder.place.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
            } else {
                eventViewHolder.place.setText("");
                eventViewHolder.place.setPaintFlags(eventViewHolder.place.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // The square placeholder shows in the image view while the logo loads.
            Glide.with(this.context).load(eventListItem.getLogo()).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.square_placeholder)).into(eventViewHolder.image);
            // The canceled label is shown or hidden on every bind, so a reused row reflects the
            // current event.
            if (eventListItem.isCanceled()) {
                eventViewHolder.canceledLabel.setVisibility(View.VISIBLE);
            } else {
                eventViewHolder.canceledLabel.setVisibility(View.GONE);
            }
            // Past-event rows always hide the saved icon and have no context-menu listener,
            // whatever a recycled holder had before.
            eventViewHolder.savedIcon.setVisibility(View.GONE);
            viewHolder.itemView.setOnCreateContextMenuListener(null);
        } else if (viewHolder instanceof HeaderViewHolder) {
            // Row 0 reports type 3, so the header here gets the past-events title.
            if (getItemViewType(i) == 1) {
                ((HeaderViewHolder) viewHolder).title.setText(this.context.getString(R.string.header_expired_tickets));
            } else if (getItemViewType(i) == 3) {
                ((HeaderViewHolder) viewHolder).title.setText(this.context.getString(R.string.header_past_events));
            }
        } else if (viewHolder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) viewHolder;
            // The empty-state row shows a fixed icon and texts and hides its button.
            emptyViewHolder.icon.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.icon_emptyface, null));
            emptyViewHolder.title.setText(this.context.getString(R.string.caption_no_past_event_to_display));
            emptyViewHolder.subtitle.setText(this.context.getString(R.string.caption_if_you_have_saved_events_they_will_show_up_here));
            emptyViewHolder.button.setVisibility(View.GONE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Types 1 and 3 both produce a header holder; types 2, 4 and 5 map to their own holders,
        // and any other type gives null.
        if (i != 1 && i != 3) {
            if (i == 2) {
                return new TicketPagerViewHolder(android.view.LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_event_ticket_viewpager, viewGroup, false));
            }
            if (i == 4) {
                View view = android.view.LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.joinedpast_event_listview_item, viewGroup, false);
                EventViewHolder eventViewHolder = new EventViewHolder(view);
                // The listener keeps the holder, so it reads the holder's current adapter position
                // at click time rather than the position at creation.
                view.setOnClickListener(new PastEventClickListener(this, eventViewHolder));
                return eventViewHolder;
            }
            if (i == 5) {
                return new EmptyViewHolder(android.view.LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.empty_event_item, viewGroup, false));
            }
            return null;
        }
        return new HeaderViewHolder(android.view.LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_event_title_item, viewGroup, false));
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        // Only the long-click listener is cleared here; the click listener set at creation stays
        // with the view.
        viewHolder.itemView.setOnLongClickListener(null);
    }
}
