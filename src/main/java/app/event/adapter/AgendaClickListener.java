/*
 * Opens AgendaDetailScreen for the tapped agenda row and passes the agenda source label, the event
 * name and the agenda id as extras. The position is read from the holder at click time and checked
 * against NO_POSITION and the list size before the list is indexed.
 */
package app.event.adapter;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.view.eventdetail.AgendaDetailScreen;

final class AgendaClickListener implements View.OnClickListener {

    final AgendaAdapter outer;
    final RecyclerView.ViewHolder holder;

    AgendaClickListener(AgendaAdapter outer, RecyclerView.ViewHolder holder) {
        this.outer = outer;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION && position < outer.agendas.size()) {
            Intent intent = new Intent(outer.context, AgendaDetailScreen.class);
            // Starting an activity from a Context that is not an Activity requires this flag, so
            // setting it lets the stored context work either way.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("OpenAgendaFrom", outer.context.getString(R.string.source_agenda));
            intent.putExtra("eventName", outer.eventName);
            intent.putExtra("agenda_id", outer.agendas.get(position).getId());
            outer.context.startActivity(intent);
        }
    }
}
