/*
 * Lists an event's exhibitor booths in a RecyclerView, with one row per EventBooth. Each row shows
 * the booth logo, the booth name, its category names joined by commas, and a wishlist marker.
 * Every row uses the same layout and gets a BoothListClickListener. That listener reads the
 * activity, booths, eventId and eventName fields to open the booth screen. A null booth list is
 * shown as zero rows.
 */
package app.event.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.Category;
import com.zendalix.enjoin.model.EventBooth;

import java.util.ArrayList;

public final class BoothListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    AppCompatActivity activity;
    ArrayList<EventBooth> booths;
    String eventId;
    String eventName;

    /**
     * The FragmentActivity is cast to AppCompatActivity, so passing anything else throws
     * ClassCastException. The booth list is kept by reference.
     */
    public BoothListAdapter(FragmentActivity fragmentActivity, String eventId, String eventName, ArrayList booths) {
        this.activity = (AppCompatActivity) fragmentActivity;
        this.eventId = eventId;
        this.eventName = eventName;
        this.booths = booths;
    }

    @Override
    public final int getItemCount() {
        if (this.booths != null) {
            return this.booths.size();
        }
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof BoothViewHolder) {
            BoothViewHolder boothViewHolder = (BoothViewHolder) holder;
            // The Glide load is skipped only when the logo view's tag already equals this booth's
            // logo value. A null tag always triggers a load.
            if (boothViewHolder.logo.getTag() == null || !boothViewHolder.logo.getTag().equals(this.booths.get(i).getLogo())) {
                // centerCrop fills the square view, and the square placeholder is shown until the
                // image arrives.
                Glide.with(this.activity).load(this.booths.get(i).getLogo()).apply(new com.bumptech.glide.request.RequestOptions().centerCrop().placeholder(R.drawable.square_placeholder)).into(boothViewHolder.logo);
            }
            boothViewHolder.title.setText(this.booths.get(i).getName());
            StringBuilder sb = new StringBuilder();
            // A ", " separator is added only when another name follows, so there is no trailing
            // comma. For example, "Food", "Drinks" give "Food, Drinks", and no categories give
            // empty text. getCategories must not return null.
            for (int index = 0; index < this.booths.get(i).getCategories().size(); index++) {
                sb.append(this.booths.get(i).getCategories().get(index).getName());
                if (index + 1 < this.booths.get(i).getCategories().size()) {
                    sb.append(", ");
                }
            }
            boothViewHolder.subtitle.setText(sb.toString());
            // Visibility is set in both cases because a recycled holder still shows the previous
            // booth's marker.
            if (this.booths.get(i).isWishlist()) {
                boothViewHolder.favorite.setVisibility(View.VISIBLE);
            } else {
                boothViewHolder.favorite.setVisibility(View.GONE);
            }
        }
    }

    // Inflates a booth row and opens the booth screen when it is clicked
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        BoothViewHolder boothViewHolder = new BoothViewHolder(android.view.LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.booth_search_item, viewGroup, false));
        boothViewHolder.itemView.setOnClickListener(new BoothListClickListener(this, boothViewHolder));
        return boothViewHolder;
    }

    /**
     * Static holder that caches the four view lookups, so binding does not call findViewById
     * again.
     */
    private static final class BoothViewHolder extends RecyclerView.ViewHolder {

        ImageView favorite;
        ImageView logo;
        TextView subtitle;
        TextView title;

        public BoothViewHolder(View view) {
            super(view);
            this.logo = (ImageView) view.findViewById(R.id.booth_search_logo);
            this.title = (TextView) view.findViewById(R.id.booth_search_title);
            this.subtitle = (TextView) view.findViewById(R.id.booth_search_subtitle);
            this.favorite = (ImageView) view.findViewById(R.id.booth_search_item_favorite);
        }
    }
}
