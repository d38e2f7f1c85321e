/*
 * Shows booth search results in a RecyclerView, reusing the booth row layout. Each row shows the
 * booth logo, the booth name, its comma-joined category names, and a wishlist marker. Each row
 * gets a BoothSearchClickListener, which reads this adapter's activity, booths, eventId and
 * eventName fields to open the booth screen. A null result list counts as zero rows.
 */
package app.event.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.Category;
import com.zendalix.enjoin.model.EventBooth;

import java.util.ArrayList;

public final class BoothSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    AppCompatActivity activity;
    ArrayList<EventBooth> booths;
    String eventId;
    String eventName;

    /**
     * The Activity must be an AppCompatActivity, or the cast throws. The result list is stored by
     * reference, not copied.
     */
    public BoothSearchAdapter(Activity activity, String eventId, String eventName, ArrayList<EventBooth> booths) {
        this.activity = (AppCompatActivity) activity;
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
        if (holder instanceof BoothSearchViewHolder) {
            BoothSearchViewHolder boothSearchViewHolder = (BoothSearchViewHolder) holder;
            // A load is skipped only when the logo's tag equals this booth's logo value, and a
            // null tag always loads.
            if (boothSearchViewHolder.logo.getTag() == null || !boothSearchViewHolder.logo.getTag().equals(this.booths.get(i).getLogo())) {
                // No request options are applied, so the ImageView's own scale type is used and no
                // placeholder is shown while loading.
                Glide.with(this.activity).load(this.booths.get(i).getLogo()).into(boothSearchViewHolder.logo);
            }
            boothSearchViewHolder.title.setText(this.booths.get(i).getName());
            StringBuilder sb = new StringBuilder();
            // Names are joined with ", " only between entries. For example, three categories give
            // "A, B, C", and an empty list gives "".
            for (int index = 0; index < this.booths.get(i).getCategories().size(); index++) {
                sb.append(this.booths.get(i).getCategories().get(index).getName());
                if (index + 1 < this.booths.get(i).getCategories().size()) {
                    sb.append(", ");
                }
            }
            boothSearchViewHolder.subtitle.setText(sb.toString());
            // Both branches set visibility, so a recycled row never shows a stale wishlist marker.
            if (this.booths.get(i).isWishlist()) {
                boothSearchViewHolder.favorite.setVisibility(View.VISIBLE);
            } else {
                boothSearchViewHolder.favorite.setVisibility(View.GONE);
            }
        }
    }

    // Inflates a booth row and opens the booth screen when it is clicked
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        BoothSearchViewHolder boothSearchViewHolder = new BoothSearchViewHolder(android.view.LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.booth_search_item, viewGroup, false));
        // The listener receives the holder and resolves the position when tapped, not when the row
        // is created.
        boothSearchViewHolder.itemView.setOnClickListener(new BoothSearchClickListener(this, boothSearchViewHolder));
        return boothSearchViewHolder;
    }

    /**
     * Static holder that keeps the four child views found once at creation.
     */
    private static final class BoothSearchViewHolder extends RecyclerView.ViewHolder {

        ImageView favorite;
        ImageView logo;
        TextView subtitle;
        TextView title;

        public BoothSearchViewHolder(View view) {
            super(view);
            this.logo = (ImageView) view.findViewById(R.id.booth_search_logo);
            this.title = (TextView) view.findViewById(R.id.booth_search_title);
            this.subtitle = (TextView) view.findViewById(R.id.booth_search_subtitle);
            this.favorite = (ImageView) view.findViewById(R.id.booth_search_item_favorite);
        }
    }
}
