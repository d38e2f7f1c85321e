/*
 * Shows event list items as EventCardView cards in a RecyclerView. Binding gives each card its
 * EventListItem, limits the title to three lines, and attaches a click listener. The listener
 * opens EventScreen for type 1 items and the internal web view for type 2 items. showDateVenue is
 * set only in the constructor, so every card is bound with false.
 */
package app.event.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.customview.EventCardView;
import com.zendalix.enjoin.model.EventListItem;
import com.zendalix.enjoin.view.core.InternalWebviewScreen;
import com.zendalix.enjoin.view.event.EventScreen;

import java.util.ArrayList;

public final class EventListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<EventListItem> items;
    private boolean showDateVenue;

    /**
     * The raw list is stored by reference and must be non-null, because getItemCount reads its
     * size directly.
     */
    public EventListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        this.showDateVenue = false;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof EventCardViewHolder) {
            // For a null or empty list, the row is hidden and not bound. A normal bind makes the
            // row visible again at the end.
            if (this.items == null || this.items.size() <= 0) {
                holder.itemView.setVisibility(View.GONE);
                return;
            }
            EventListItem eventListItem = this.items.get(i);
            EventCardViewHolder eventCardViewHolder = (EventCardViewHolder) holder;
            eventCardViewHolder.card.setEventListItem(eventListItem);
            eventCardViewHolder.card.setMaxNumberLineTitle(3);
            eventCardViewHolder.card.setShowDateVenue(this.showDateVenue);
            // Each bind sets a new listener, replacing the one from the card's earlier item.
            eventCardViewHolder.card.setOnClickListener(new View.OnClickListener() {
                // Type 1 opens the event screen, type 2 opens its link in the internal web view
                @Override
                public final void onClick(View view) {
                    // The position is resolved at tap time, so the listener follows the item now
                    // at this row.
                    int position = holder.getAdapterPosition();
                    if (items.get(position).getType() == 1) {
                        Intent intent = new Intent(context, EventScreen.class);
                        // The item is sent as a Parcelable extra, so EventListItem must implement
                        // Parcelable or this cast throws.
                        intent.putExtra("obj", (Parcelable) items.get(position));
                        context.startActivity(intent);
                    } else if (items.get(position).getType() == 2) {
                        String url = items.get(position).getUrl();
                        String name = items.get(position).getName();
                        String fullUrl = !url.startsWith("http://") && !url.startsWith("https://")
                                ? "https://" + url : url;
                        // If no activity handles the intent, the exception is caught and the tap
                        // has no effect.
                        try {
                            Intent intent = new Intent(context, InternalWebviewScreen.class);
                            intent.putExtra("title", name);
                            intent.putExtra("url", fullUrl);
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {}
                    }
                }
            });
            // Restores visibility in case this recycled holder was hidden by the empty-list
            // branch.
            holder.itemView.setVisibility(View.VISIBLE);
        }
    }

    // Inflates an event card row
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new EventCardViewHolder(android.view.LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sub_adapter_item, viewGroup, false));
    }

    /**
     * Inner holder that keeps the EventCardView found once in the row layout.
     */
    final class EventCardViewHolder extends RecyclerView.ViewHolder {

        EventCardView card;

        EventCardViewHolder(View view) {
            super(view);
            this.card = (EventCardView) view.findViewById(R.id.sub_adapter_eventcardview);
        }
    }
}
