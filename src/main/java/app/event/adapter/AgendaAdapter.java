/*
 * Shows an event's agenda as one RecyclerView list that mixes day header rows and agenda entry
 * rows. getItemViewType picks type 1 or 2 from each EventAgenda's isHeader flag,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills a row based on its
 * holder's class. Entry rows show a start–end time range, the booth name, and a bookmark icon when
 * FavoriteStore lists the entry's id. Taps on entry rows go to AgendaClickListener, which reads
 * the context, agendas and eventName fields directly.
 */
package app.event.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.EventAgenda;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import storage.FavoriteStore;

public final class AgendaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Package-private so AgendaClickListener can read these three fields to build its intent.
     */
    Context context;
    ArrayList<EventAgenda> agendas;
    String eventName;

    /**
     * The raw list is stored by reference, not copied, and its elements must be EventAgenda
     * instances for binding to work.
     */
    public AgendaAdapter(FragmentActivity fragmentActivity, ArrayList agendas, String eventName) {
        new ArrayList<>();
        this.eventName = eventName;
        this.context = fragmentActivity;
        this.agendas = agendas;
    }

    @Override
    public final int getItemCount() {
        // agendas must be non-null here, because this adapter has no empty-list fallback.
        return this.agendas.size();
    }

    @Override
    public final int getItemViewType(int i) {
        // These values must match the branches in onCreateViewHolder. Any other value would produce a null holder.
        return this.agendas.get(i).isHeader() ? 1 : 2;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof AgendaHeaderViewHolder) {
            ((AgendaHeaderViewHolder) holder).title.setText(this.agendas.get(i).getName());
        } else if (holder instanceof AgendaItemViewHolder) {
            AgendaItemViewHolder agendaItemViewHolder = (AgendaItemViewHolder) holder;
            agendaItemViewHolder.title.setText(this.agendas.get(i).getName());

            // A formatter is built on each bind; "HH:mm" gives 24-hour hours and minutes in the
            // device's default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // Start and end are seconds since the epoch, and they are widened to long before being
            // multiplied by 1000. For example, 1,700,000,000 × 1000 would overflow an int. In a
            // UTC zone, a start of 3600 and an end of 7200 give "01:00 - 02:00".
            String format = simpleDateFormat.format(new Date(((long) this.agendas.get(i).getStartdate()) * 1000)) + " - " + simpleDateFormat.format(new Date(((long) this.agendas.get(i).getEnddate()) * 1000));

            agendaItemViewHolder.time.setText(format);
            // With no booth, the text is set to empty so a recycled row never keeps another
            // entry's place.
            agendaItemViewHolder.place.setText(this.agendas.get(i).getBooth() != null ? this.agendas.get(i).getBooth().getName() : "");
            // A FavoriteStore is created on each bind and queried by agenda id. Both branches set
            // visibility because recycled holders keep their old state.
            if (new FavoriteStore(this.context).isFavorite(this.agendas.get(i).getId())) {
                agendaItemViewHolder.bookmark.setVisibility(View.VISIBLE);
            } else {
                agendaItemViewHolder.bookmark.setVisibility(View.GONE);
            }
        }
    }

    // View type 1 is a day header, 2 a clickable agenda row
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder agendaHeaderViewHolder;
        if (i == 1) {
            agendaHeaderViewHolder = new AgendaHeaderViewHolder(android.view.LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_listview_header_eventagenda, viewGroup, false));
        } else if (i != 2) {
            agendaHeaderViewHolder = null;
        } else {
            agendaHeaderViewHolder = new AgendaItemViewHolder(android.view.LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_listview_item_eventagenda, viewGroup, false));
            // The listener keeps the holder rather than a position, so it can look up the current
            // position when the row is tapped.
            agendaHeaderViewHolder.itemView.setOnClickListener(new AgendaClickListener(this, agendaHeaderViewHolder));
        }
        return agendaHeaderViewHolder;
    }

    private final class AgendaHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        AgendaHeaderViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.eventagenda_header);
        }
    }

    private final class AgendaItemViewHolder extends RecyclerView.ViewHolder {

        ImageView bookmark;
        TextView place;
        TextView time;
        TextView title;

        AgendaItemViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.eventagenda_listview_item_title);
            this.time = (TextView) view.findViewById(R.id.eventagenda_listview_item_time);
            this.place = (TextView) view.findViewById(R.id.eventagenda_listview_item_place);
            this.bookmark = (ImageView) view.findViewById(R.id.eventagenda_listview_item_bookmark);
        }
    }
}
