/*
 * Opens BoothScreen for the tapped booth row and passes the exhibitors source label, the booth id,
 * the event id and name, and the booth's wishlist flag. The position is taken from the holder at
 * click time, so it follows items inserted or removed after the row was created.
 */
package app.event.adapter;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.view.eventdetail.BoothScreen;

final class BoothListClickListener implements View.OnClickListener {

    final BoothListAdapter outer;
    final RecyclerView.ViewHolder holder;

    BoothListClickListener(BoothListAdapter outer, RecyclerView.ViewHolder holder) {
        this.outer = outer;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        int position = holder.getAdapterPosition();
        // NO_POSITION means the holder is not bound to a current position, for example while it is
        // being removed, and such taps are ignored.
        if (position != RecyclerView.NO_POSITION) {
            Intent intent = new Intent(outer.activity, BoothScreen.class);
            intent.putExtra("OpenBoothFrom", outer.activity.getString(R.string.source_exhibitors));
            intent.putExtra("booth_id", outer.booths.get(position).getId());
            intent.putExtra("eventId", outer.eventId);
            intent.putExtra("eventName", outer.eventName);
            intent.putExtra("booth_wishlist", outer.booths.get(position).isWishlist());
            outer.activity.startActivity(intent);
        }
    }
}
