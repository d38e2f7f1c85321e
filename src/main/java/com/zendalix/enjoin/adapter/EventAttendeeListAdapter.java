/*
 * Shows a list of Attendee rows with name, company, position and an avatar, hiding the company and
 * position views when they are empty. Binding the last row posts a PageRequestEvent on the default
 * EventBus so whatever subscribes can load more attendees. Each created row gets an
 * EventAttendeeClickListener made from this adapter and its holder, and itemClickListener is
 * package-visible.
 */
package com.zendalix.enjoin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.Attendee;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public final class EventAttendeeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    EventAttendeeListItemClickListener itemClickListener;
    /**
     * May be null: the count is then 0 and binding does nothing.
     */
    private ArrayList<Attendee> attendees;
    private Context context;

    public interface EventAttendeeListItemClickListener {
        void onClick(View view, int i);
    }

    public static final class AttendeeViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView companyView;
        public CircleImageView imageView;
        public TextView positionView;

        AttendeeViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.event_attendee_list_item_name);
            this.companyView = (TextView) view.findViewById(R.id.event_attendee_list_item_company);
            this.imageView = (CircleImageView) view.findViewById(R.id.event_attendee_list_item_image);
            this.positionView = (TextView) view.findViewById(R.id.event_attendee_list_item_position);
        }
    }

    /**
     * Carries the 1-based number of the page to request; only this package can create one.
     */
    public static final class PageRequestEvent {
        private int page;

        PageRequestEvent(int page) {
            this.page = page;
        }

        public final int getPage() {
            return this.page;
        }
    }

    /**
     * The list is taken as a raw ArrayList and held as given, not copied.
     */
    public EventAttendeeListAdapter(FragmentActivity fragmentActivity, ArrayList attendees) {
        this.attendees = attendees;
        this.context = fragmentActivity;
    }

    @Override
    public final int getItemCount() {
        return this.attendees != null ? this.attendees.size() : 0;
    }

    @Override
    public final int getItemViewType(int position) {
        // Every row uses the same view type.
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of another type, or a null list, leave the row unbound.
        if (holder instanceof AttendeeViewHolder) {
            if (this.attendees != null) {
                AttendeeViewHolder attendeeViewHolder = (AttendeeViewHolder) holder;
                TextView textView = attendeeViewHolder.nameView;
                // Shown when the name is null; an empty name stays empty.
                String str = "Confera User";
                if (this.attendees.get(position).getName() != null) {
                    str = this.attendees.get(position).getName();
                }
                textView.setText(str);
                if (this.attendees.get(position).getCompany() == null || this.attendees.get(position).getCompany().isEmpty()) {
                    // A null or empty company hides the view so the row leaves no gap.
                    attendeeViewHolder.companyView.setVisibility(View.GONE);
                } else {
                    attendeeViewHolder.companyView.setText(this.attendees.get(position).getCompany());
                    attendeeViewHolder.companyView.setVisibility(View.VISIBLE);
                }
                if (this.attendees.get(position).getPosition() == null || this.attendees.get(position).getPosition().isEmpty()) {
                    // Same show-or-hide rule as the company.
                    attendeeViewHolder.positionView.setVisibility(View.GONE);
                } else {
                    attendeeViewHolder.positionView.setText(this.attendees.get(position).getPosition());
                    attendeeViewHolder.positionView.setVisibility(View.VISIBLE);
                }
                // The load runs for every row whatever the image value, so a recycled row does not
                // keep the previous attendee's avatar.
                com.bumptech.glide.Glide.with(this.context).load(this.attendees.get(position).getImage()).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.placeholder_avatar)).into(attendeeViewHolder.imageView);
                // Binding the last item asks for the next page of ten attendees.
                int nextPosition = position + 1;
                // With 20 attendees, binding position 19 gives nextPosition 20 and requests page
                // 20 / 10 + 1 = 3; with 25, position 24 also asks for page 3. It fires on every
                // bind of the last row, so the same page can be posted more than once.
                if (nextPosition >= this.attendees.size()) {
                    EventBus.getDefault().post(new PageRequestEvent((nextPosition / 10) + 1));
                }
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        View itemView = android.view.LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.event_attendee_list_item, recyclerView, false);
        AttendeeViewHolder attendeeViewHolder = new AttendeeViewHolder(itemView);
        // The click listener is attached once per created holder.
        itemView.setOnClickListener(new EventAttendeeClickListener(this, attendeeViewHolder));
        return attendeeViewHolder;
    }

    /**
     * Replaces any earlier listener.
     */
    public final void setItemClickListener(EventAttendeeListItemClickListener eventAttendeeListItemClickListener) {
        this.itemClickListener = eventAttendeeListItemClickListener;
    }
}
