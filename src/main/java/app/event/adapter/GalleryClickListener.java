/*
 * Opens PhotoViewActivity with the tapped gallery item's image URL, and ignores taps while the
 * holder has no adapter position.
 */
package app.event.adapter;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zendalix.enjoin.view.eventdetail.PhotoViewActivity;

final class GalleryClickListener implements View.OnClickListener {

    final GalleryAdapter outer;
    final GalleryAdapter.GalleryViewHolder holder;

    GalleryClickListener(GalleryAdapter outer, GalleryAdapter.GalleryViewHolder holder) {
        this.outer = outer;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            Intent intent = new Intent(outer.context, PhotoViewActivity.class);
            intent.putExtra("url", outer.items.get(position).getImage());
            // NEW_TASK is needed because the stored context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            outer.context.startActivity(intent);
        }
    }
}
