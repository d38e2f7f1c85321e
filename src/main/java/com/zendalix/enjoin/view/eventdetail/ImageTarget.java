/*
 * Glide bitmap target for PhotoViewActivity. When the bitmap is ready it shows it in
 * map_view_image with a PhotoViewAttacher for zooming and reveals the share button, which is wired
 * to that bitmap. The save button is revealed only when the URL's extension has at least three
 * characters, and it is wired to a storage-permission click listener.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zendalix.enjoin.R;

import uk.co.senab.photoview.PhotoViewAttacher;

final class ImageTarget extends BitmapImageViewTarget {

    final PhotoViewActivity activity;

    ImageTarget(PhotoViewActivity activity, ImageView view) {
        super(view);
        this.activity = activity;
    }

    @Override
    public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        // The superclass first sets the bitmap on the target's own view.
        super.onResourceReady(resource, transition);

        ImageView mapImage = (ImageView) activity.findViewById(R.id.map_view_image);
        if (mapImage != null) {
            mapImage.setImageBitmap(resource);
            // The attacher is not kept in a field; it is created to enable pinch zoom and panning
            // on the view.
            new PhotoViewAttacher(mapImage);
        }

        ImageView share = (ImageView) activity.findViewById(R.id.map_view_share);
        if (share != null) {
            share.setVisibility(View.VISIBLE);
            share.setOnClickListener(new ShareImageClickListener(this, resource));
        }

        ImageView save = (ImageView) activity.findViewById(R.id.map_view_save);
        // For example, a URL ending in "map.png" gives "png" and shows the button, while a
        // two-letter extension keeps it hidden.
        if (save != null && activity.imageUrl != null && PhotoViewActivity.getFileExtension(activity, activity.imageUrl).length() >= 3) {
            save.setVisibility(View.VISIBLE);
            save.setOnClickListener(new StoragePermissionClickListener(this));
        }
    }
}
