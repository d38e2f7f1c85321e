/*
 * Shows gallery images in a RecyclerView and requests more images as the user reaches the end.
 * Whenever the last item is bound, a PageRequest carrying the next page number is posted on the
 * default EventBus. Cell taps go to GalleryClickListener, which reads the context and items
 * fields.
 */
package app.event.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.GalleryItem;
import com.bumptech.glide.request.RequestOptions;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public final class GalleryAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList<GalleryItem> items;

    public GalleryAdapter(Context context, ArrayList<GalleryItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast assumes every holder comes from onCreateViewHolder, which only creates
        // GalleryViewHolder instances.
        GalleryViewHolder galleryViewHolder = (GalleryViewHolder) holder;
        if (this.items.get(i) != null) {
            // The tag is compared with the GalleryItem object itself, and a null tag always
            // triggers a load. fitCenter keeps the whole image visible.
            if (galleryViewHolder.cover.getTag() == null || !galleryViewHolder.cover.getTag().equals(this.items.get(i))) {
                Glide.with(this.context).load(this.items.get(i).getImage()).apply(new RequestOptions().fitCenter()).into(galleryViewHolder.cover);
            }
        }
        // The last loaded item was bound: post a request for the next page
        if (i + 1 >= this.items.size()) {
            // Pages are taken to hold ten items. With 10 items, binding index 9 gives 10/10+1 = 2,
            // and with 25 items, binding index 24 gives 25/10+1 = 3. This is posted on every bind
            // of the last row, including rebinds.
            EventBus.getDefault().post(new PageRequest((i + 1) / 10 + 1));
        }
    }

    // Inflates a gallery cell and opens the photo viewer when it is clicked
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        GalleryViewHolder galleryViewHolder = new GalleryViewHolder(android.view.LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.event_gallery_item, viewGroup, false));
        galleryViewHolder.itemView.setOnClickListener(new GalleryClickListener(this, galleryViewHolder));
        return galleryViewHolder;
    }

    /**
     * Event object carrying the requested page number. The page is fixed at construction and only
     * readable afterwards.
     */
    public static final class PageRequest {

        private int page;

        PageRequest(int i) {
            this.page = i;
        }

        public final int getPage() {
            return this.page;
        }
    }

    /**
     * Public holder whose cover view is also read by GalleryClickListener.
     */
    public final class GalleryViewHolder extends RecyclerView.ViewHolder {

        public ImageView cover;

        GalleryViewHolder(View view) {
            super(view);
            this.cover = (ImageView) view.findViewById(R.id.event_gallery_item_cover);
        }
    }
}
