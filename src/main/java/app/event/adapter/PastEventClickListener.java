package app.event.adapter;

import android.content.Intent;
import android.view.View;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.EventListItem;
import com.zendalix.enjoin.view.event.EventScreen;

/**
 * Opens a past event read-only; show_action is false.
 */
final class PastEventClickListener implements View.OnClickListener {
    final MyEventsAdapter adapter;
    final MyEventsAdapter.EventViewHolder holder;

    PastEventClickListener(MyEventsAdapter myEventsAdapter, MyEventsAdapter.EventViewHolder eventViewHolder) {
        this.adapter = myEventsAdapter;
        this.holder = eventViewHolder;
    }

    @Override
    public final void onClick(View view) {
        // -1 means the holder is not currently bound to a position, for example during removal, so
        // the click is ignored.
        int position = this.holder.getAdapterPosition();
        if (position != -1) {
            // The first row is the header, so list indices are shifted by one
            EventListItem eventListItem = this.adapter.events.get(position - 1);
            Intent intent = new Intent(this.adapter.context, EventScreen.class);
            intent.putExtra("OpenEventFrom", this.adapter.context.getString(R.string.source_my_events_past));
            intent.putExtra("obj", eventListItem);
            intent.putExtra("show_action", false);
            // A new task is needed when the adapter context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.adapter.context.startActivity(intent);
        }
    }
}
