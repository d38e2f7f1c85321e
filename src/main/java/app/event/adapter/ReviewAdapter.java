/*
 * An ArrayAdapter over Review objects. Each row shows the review's title, description, image, and
 * the host part of its URL. Row views are recycled with a ReviewViewHolder stored in the view tag,
 * so child lookups happen only when a row is first inflated.
 */
package app.event.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.Review;

import java.util.ArrayList;

public final class ReviewAdapter extends ArrayAdapter {

    public ReviewAdapter(Context context, ArrayList list) {
        // The resource id is 0 because getView inflates its own layout and never uses the base
        // class's default view creation.
        super(context, 0, list);
    }

    @Override
    public final Object getItem(int i) {
        // Narrows the base item to Review, so elements must be Review instances.
        return (Review) super.getItem(i);
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ReviewViewHolder reviewViewHolder;
        if (view == null) {
            reviewViewHolder = new ReviewViewHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.event_review_item, viewGroup, false);
            reviewViewHolder.title = (TextView) view.findViewById(R.id.event_review_item_title);
            reviewViewHolder.description = (TextView) view.findViewById(R.id.event_review_item_description);
            reviewViewHolder.image = (ImageView) view.findViewById(R.id.event_review_item_image);
            reviewViewHolder.url = (TextView) view.findViewById(R.id.event_review_item_url);
            // The holder is kept in the tag so a recycled view can skip its findViewById calls.
            view.setTag(reviewViewHolder);
        } else {
            reviewViewHolder = (ReviewViewHolder) view.getTag();
        }
        Review review = (Review) super.getItem(i);
        if (review != null) {
            reviewViewHolder.title.setText(review.getTitle());
            reviewViewHolder.description.setText(review.getDescription());
            // With no image URL, any earlier load is cancelled and the image emptied.
            if (review.getImage() != null) {
                Glide.with(getContext()).load(review.getImage()).into(reviewViewHolder.image);
            } else {
                Glide.with(getContext()).clear(reviewViewHolder.image);
                reviewViewHolder.image.setImageDrawable(null);
            }
            // The URL text is only set when a host can be parsed. Otherwise a recycled row keeps
            // its previous host text.
            Uri uri = Uri.parse(review.getUrl());
            if (!(uri == null || uri.getHost() == null)) {
                reviewViewHolder.url.setText(uri.getHost());
            }
        }
        return view;
    }

    public final class ReviewViewHolder {

        TextView description;
        ImageView image;
        TextView title;
        TextView url;
    }
}
