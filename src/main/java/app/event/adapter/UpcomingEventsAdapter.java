/*
 * Drives one list that shows, in order, a title for active tickets, a horizontal pager of ticket
 * cards, a title for saved events, and then either one row per saved event or a single empty-state
 * row. Tickets arrive as EventListItem entries that can repeat per event. The constructor keeps
 * the first entry for each event id as a pager page and counts entries per id for that card's
 * ticket total. View types 1 to 5 tie positions to layouts, and each saved-event index equals its
 * adapter position minus 3. A long press on a saved-event row stores that index, readable through
 * getContextPosition, before the context menu built here opens.
 */
package app.event.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.EventListItem;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.data.LocaleHelper;

public final class UpcomingEventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnCreateContextMenuListener {
    /**
     * Saved events; the constructor replaces this list with the one passed in.
     */
    List<EventListItem> events = new ArrayList<>();
    /**
     * One entry per distinct event id, in first-seen order; these are the pager's pages.
     */
    ArrayList tickets = new ArrayList<EventListItem>();
    /**
     * Maps each event id to the number of entries the constructor input had for it.
     */
    private HashMap ticketCounts = new HashMap<String, Integer>();
    Context context;
    /**
     * Event index of the row most recently long-pressed, already shifted past the three leading
     * rows.
     */
    private int contextPosition;
    /**
     * Created on the first bind of the pager row and reused by later binds.
     */
    private TicketPagerAdapter ticketPagerAdapter;

    /**
     * Deduplicates by id while keeping input order and counts every occurrence. For example, ids
     * A, B, A give tickets [A, B] with counts A=2, B=1. A null tickets list leaves both empty.
     */
    public UpcomingEventsAdapter(Context context, ArrayList events, ArrayList tickets) {
        this.events = events;
        this.context = context;
        if (tickets != null){
            Set tempTicket = new LinkedHashSet<String>();
            for (int f = 0 ; f < tickets.size() ; f++){
                if (!tempTicket.contains(((EventListItem)tickets.get(f)).getId())) {
                    tempTicket.add(((EventListItem) tickets.get(f)).getId());
                    this.tickets.add((EventListItem)tickets.get(f));
                }
                int currentTicketCount = 0;
                // A missing key means this is the first entry seen for the id, so the count starts
                // from 0.
                if (this.ticketCounts.get(((EventListItem) tickets.get(f)).getId()) != null) {
                    currentTicketCount = (int) this.ticketCounts.get(((EventListItem)tickets.get(f)).getId());
                }
                currentTicketCount++;
                this.ticketCounts.put(((EventListItem) tickets.get(f)).getId(), currentTicketCount);
            }
        }
    }

    public final void setContextPosition(int i) {
        contextPosition = i;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // Types 1 and 3 share the title layout; which title text appears is decided at bind time.
        if (viewType == 1 || viewType == 3) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_event_title_item, parent, false);
            vh = new HeaderViewHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_event_ticket_viewpager, parent, false);
            vh = new TicketPagerViewHolder(v);
        } else if (viewType == 4) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.joinedpast_event_listview_item, parent, false);
            // Click listeners are attached once per created holder and read the holder's current
            // position each time they fire.
            vh = new EventViewHolder(v);
            ((EventViewHolder) vh).itemView.setOnClickListener(new EventItemClickListener((this), (EventViewHolder) vh));
            ((EventViewHolder) vh).itemView.setOnLongClickListener(new EventItemLongClickListener(this, ((EventViewHolder)vh)));
        } else if (viewType == 5) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_event_item, parent, false);
            vh = new EmptyEventViewHolder(v);
        }
        return vh;
    }

    @Override
    public final int getItemCount() {
        int count = 0;
        if (events != null) {
            // An empty list still takes one row for the empty state. For example, 0 events give 4
            // rows and 5 events give 8; a null list gives 0 rows.
            count = events.size() > 0 ?  events.size() : 1;
            // two headers and the ticket pager come before the saved events
            count = 3 + count;
        }
        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        // Positions 0, 1 and 2 are fixed as title, pager and title. Every later position is an
        // event row when events exist, or the empty row otherwise.
        if (position == 0)
            return 1;
        else if (position == 2)
            return 3;
        else if (position == 1)
            return 2;
        else if (events.size() > 0)
            return 4;
        else
            return 5;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EventViewHolder) {
            // Subtracting the three fixed rows gives the event index.
            EventListItem event = events.get(position - 3);
            ((EventViewHolder) holder).title.setText(event.getName());
            ((EventViewHolder) holder).date.setText(app.data.AppHelpers.formatDateRange(event.getStartdate(), event.getEnddate(), LocaleHelper.getLocale(context), 2));
            // Strike-through is set or cleared on every bind, because a recycled view keeps the
            // paint flags of the event it showed before.
            if (event.isCanceled())
                ((EventViewHolder) holder).date.setPaintFlags(((EventViewHolder) holder).date.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            else
                ((EventViewHolder) holder).date.setPaintFlags(((EventViewHolder) holder).date.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            if (event.getVenue() != null) {
                ((EventViewHolder) holder).place.setText(event.getVenue().getName());
                if (event.isCanceled())
                    ((EventViewHolder) holder).place.setPaintFlags(((EventViewHolder) holder).place.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                else
                    ((EventViewHolder) holder).place.setPaintFlags(((EventViewHolder) holder).place.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                ((EventViewHolder) holder).place.setText("");
                ((EventViewHolder) holder).place.setPaintFlags(((EventViewHolder) holder).place.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // Glide shows the square placeholder until the logo loads.
            Glide.with(context)
                    .load(event.getLogo())
                    .apply(new RequestOptions().placeholder(R.drawable.square_placeholder))
                    .into(((EventViewHolder) holder).logo);
            if (event.isCanceled())
                ((EventViewHolder) holder).canceled.setVisibility(View.VISIBLE);
            else
                ((EventViewHolder) holder).canceled.setVisibility(View.GONE);
            ((EventViewHolder) holder).saved.setVisibility(View.VISIBLE);
            // Registers this adapter as the row's context-menu source and reattaches the
            // long-press listener that onViewRecycled removes.
            holder.itemView.setOnCreateContextMenuListener(this);
            holder.itemView.setOnLongClickListener(new EventItemLongClickListener(this, (EventViewHolder) holder));
        } else if (holder instanceof TicketPagerViewHolder && tickets.size() > 0) {
            ((TicketPagerViewHolder) holder).emptyTicketLayout.setVisibility(View.GONE);
            // Later binds keep the existing pager adapter and only tell it that its data changed.
            if (ticketPagerAdapter == null)
                ticketPagerAdapter = new TicketPagerAdapter();
            else
                ticketPagerAdapter.notifyDataSetChanged();
            // Side space is the screen width minus one card's width. If it is 10dp or less, fixed
            // 10dp padding and page margin are used. Otherwise half goes to each side and a
            // quarter becomes the page margin: a 1080px screen with an 800px card leaves 280,
            // giving 140 padding per side and a margin of 70. With clipToPadding off, neighbouring
            // cards show in the padding.
            int ph_width = app.data.DisplayHelpers.screenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.my_event_ticket_viewpager_item_width);
            if (ph_width <= (int) app.data.DisplayHelpers.dpToPx(context, 10)) {
                ((TicketPagerViewHolder) holder).ticketPager.setPadding((int) app.data.DisplayHelpers.dpToPx(context, 10), (int) app.data.DisplayHelpers.dpToPx(context, 10), (int) app.data.DisplayHelpers.dpToPx(context, 10), 0);
                ((TicketPagerViewHolder) holder).ticketPager.setPageMargin((int) app.data.DisplayHelpers.dpToPx(context, 10));
            } else {
                ((TicketPagerViewHolder) holder).ticketPager.setPadding(ph_width / 2, (int) app.data.DisplayHelpers.dpToPx(context, 10), ph_width / 2, 0);
                ((TicketPagerViewHolder) holder).ticketPager.setPageMargin(ph_width / 4);
            }
            ((TicketPagerViewHolder) holder).ticketPager.setClipToPadding(false);
            ((TicketPagerViewHolder) holder).ticketPager.setAdapter(ticketPagerAdapter);
            ((TicketPagerViewHolder) holder).ticketPager.setOffscreenPageLimit(2);
            ((TicketPagerViewHolder) holder).pageIndicator.setViewPager(((TicketPagerViewHolder) holder).ticketPager);
        } else if (holder instanceof TicketPagerViewHolder) {
            ((TextView) ((TicketPagerViewHolder) holder).emptyTicketLayout.findViewById(R.id.empty_ticket_title)).setText(context.getString(R.string.caption_see_no_ticket));
            ((TextView) ((TicketPagerViewHolder) holder).emptyTicketLayout.findViewById(R.id.empty_ticket_subtitle)).setText(context.getString(R.string.caption_start_exploring_events_and_buy_tickets));
            // The empty state's button posts a sticky event through EmptyTicketClickListener and
            // hides itself.
            Button button = (Button) ((TicketPagerViewHolder) holder).emptyTicketLayout.findViewById(R.id.empty_ticket_button);
            button.setOnClickListener(new EmptyTicketClickListener());
            ((TicketPagerViewHolder) holder).emptyTicketLayout.setVisibility(View.VISIBLE);
        } else if (holder instanceof HeaderViewHolder) {
            // Both title rows share HeaderViewHolder, so the view type of the position picks the
            // text.
            if (getItemViewType(position) == 1)
                ((HeaderViewHolder) holder).title.setText(context.getString(R.string.header_active_tickets));
            else if (getItemViewType(position) == 3)
                ((HeaderViewHolder) holder).title.setText(context.getString(R.string.header_saved_events));
        } else if (holder instanceof EmptyEventViewHolder) {
            ((EmptyEventViewHolder) holder).emptyIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_emptyface, null));
            ((EmptyEventViewHolder) holder).emptyTitle.setText(context.getString(R.string.caption_so_lonely_here));
            ((EmptyEventViewHolder) holder).emptySubtitle.setText(context.getString(R.string.caption_no_saved_events_tab_on_bookmark_to_save));
            ((EmptyEventViewHolder) holder).emptyButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clears the long-press listener when a holder is recycled; the bind sets it again.
        holder.itemView.setOnLongClickListener(null);
    }

    /**
     * Holds the last value given to setContextPosition, which starts at 0 before any long press.
     */
    public final int getContextPosition() {
        return contextPosition;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Both items carry the pressed view's id as their item id; they differ only in order (0 to
        // view the event, 1 to unsave it) and title.
        menu.setHeaderTitle(context.getResources().getString(R.string.context_menu_header_select_action));
        menu.add(0, view.getId(), 0, context.getResources().getString(R.string.context_menu_view_event));
        menu.add(0, view.getId(), 1, context.getResources().getString(R.string.context_menu_unsave_event));
    }

    /**
     * Caches the empty-state row's icon, texts and button; binding hides the button.
     */
    public static final class EmptyEventViewHolder extends RecyclerView.ViewHolder {
        ImageView emptyIcon;
        TextView emptyTitle;
        TextView emptySubtitle;
        Button emptyButton;

        EmptyEventViewHolder(View view) {
            super(view);
            emptyIcon = (ImageView)view.findViewById(R.id.empty_event_icon);
            emptyTitle = (TextView)view.findViewById(R.id.empty_event_title);
            emptySubtitle = (TextView)view.findViewById(R.id.empty_event_subtitle);
            emptyButton = (Button) view.findViewById(R.id.empty_event_button);
        }
    }

    /**
     * Pages the deduplicated tickets list. Each page is one event card showing the cover, name,
     * date and total ticket count, and a tap goes to TicketClickListener with the page position.
     */
    public final class TicketPagerAdapter extends PagerAdapter {
        final UpcomingEventsAdapter eventsAdapter = UpcomingEventsAdapter.this;

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned as the page object.
            container.removeView((View)object);
        }

        @Override
        public final int getCount() {
            return tickets.size();
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Reuses a view already in the container whose tag is this ticket entry, and inflates
            // a new one otherwise. The tag set further down is what makes later lookups match.
            View rootView = container.findViewWithTag(tickets.get(position));
            if (rootView == null) {
                LayoutInflater inflater = LayoutInflater.from(container.getContext());
                rootView = inflater.inflate(R.layout.my_event_ticket_viewpager_item, container, false);
            }
            ImageView ticketImg = ((ImageView) rootView.findViewById(R.id.my_event_ticket_viewpager_item_img));
            // The cover is only requested when it is non-null and non-empty; otherwise the image
            // keeps its current content.
            if (((EventListItem)tickets.get(position)).getCover() != null && !((EventListItem)tickets.get(position)).getCover().equals(""))
                    Glide.with(context)
                            .load(((EventListItem)tickets.get(position)).getCover())
                            .apply(new RequestOptions().placeholder(R.drawable.placeholder).fitCenter().dontAnimate())
                            .into(ticketImg);
            ((TextView)rootView.findViewById(R.id.my_event_ticket_viewpager_item_name)).setText(((EventListItem)tickets.get(position)).getName());
            ((TextView)rootView.findViewById(R.id.my_event_ticket_viewpager_item_date)).setText(context.getString(R.string.caption_date) + ": " + app.data.AppHelpers.formatDateRange(((EventListItem)tickets.get(position)).getStartdate(), ((EventListItem)tickets.get(position)).getEnddate(), LocaleHelper.getLocale(context), 2));
            TextView ticketTextView = (TextView)rootView.findViewById(R.id.my_event_ticket_viewpager_item_ticket);

            // With a count of three for this id, the text reads the caption followed by " 3". A
            // missing or zero count empties and hides the view.
            if (ticketCounts.get(((EventListItem)tickets.get(position)).getId()) != null && ((int) ticketCounts.get(((EventListItem)tickets.get(position)).getId()) > 0)) {
                String text = context.getString(R.string.caption_total_tickets) + " " + String.valueOf(ticketCounts.get(((EventListItem)tickets.get(position)).getId()));
                ticketTextView.setText(text);
            } else {
                ticketTextView.setText("");
                ticketTextView.setVisibility(View.GONE);
            }
            // The listener receives this pager adapter and the page position.
            rootView.setOnClickListener(new TicketClickListener(this, position));
            rootView.setTag(tickets.get(position));
            container.addView(rootView);
            return rootView;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // Each page object is its own view, so identity comparison is enough to match them.
            return view == object;
        }
    }

    public static final class TicketPagerViewHolder extends RecyclerView.ViewHolder {
        FrameLayout emptyTicketLayout;
        ViewPager ticketPager;
        CirclePageIndicator pageIndicator;

        TicketPagerViewHolder(View view) {
            super(view);
            emptyTicketLayout = (FrameLayout)view.findViewById(R.id.empty_ticket_layout);
            ticketPager = (ViewPager) view.findViewById(R.id.my_event_ticket_viewpager);
            pageIndicator = (CirclePageIndicator) view.findViewById(R.id.my_event_ticket_pageindicator);
            // Colors are in #AARRGGBB form, where alpha 88 is about 53% opacity: translucent white
            // for pages, translucent black for the filled dot, and an opaque black stroke.
            int white = Color.parseColor("#88FFFFFF");
            int trans_black = Color.parseColor("#88000000");
            int black = Color.parseColor("#FF000000");
            pageIndicator.setPageColor(white);
            pageIndicator.setFillColor(trans_black);
            pageIndicator.setStrokeColor(black);
        }
    }

    /**
     * Title row shared by view types 1 and 3.
     */
    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        HeaderViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.myevent_title);
        }
    }

    /**
     * Caches one saved-event row's views: title, date, place, logo, the canceled label and the
     * saved marker.
     */
    public static final class EventViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        TextView date;
        TextView place;
        ImageView logo;
        TextView canceled;
        ImageView saved;

        EventViewHolder(View view) {
            super(view);
            title = (TextView)view.findViewById(R.id.mainevent_listview_item_title);
            date = (TextView)view.findViewById(R.id.mainevent_listview_item_date);
            place = (TextView)view.findViewById(R.id.mainevent_listview_item_place);
            logo = (ImageView)view.findViewById(R.id.mainevent_listview_item_img);
            canceled = (TextView)view.findViewById(R.id.mainevent_listview_item_canceled);
            saved = (ImageView)view.findViewById(R.id.mainevent_listview_item_saved);
        }
    }
}
