/*
 * Listens for a booth's logo load in Glide and then puts the booth on the indoor map. On success
 * the bitmap goes into the fragment's boothLogos map, keyed by booth id. Both success and failure
 * post a ClusterBoothRunnable to the main looper, which adds the booth to the cluster manager
 * there.
 */
package com.zendalix.enjoin.view.event;

import android.graphics.Bitmap;
import android.os.Handler;

import com.bumptech.glide.load.engine.GlideException;
import com.zendalix.enjoin.model.EventBooth;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class BoothImageCallback implements RequestListener<Bitmap> {
    final EventBooth booth;
    final EventIndoorMapFragment fragment;

    BoothImageCallback(EventIndoorMapFragment eventIndoorMapFragment, EventBooth eventBooth) {
        this.fragment = eventIndoorMapFragment;
        this.booth = eventBooth;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        // Without its logo the booth still gets a marker, drawn with the placeholder.
        new Handler(this.fragment.getContext().getMainLooper()).post(new ClusterBoothRunnable(this));
        // Returning false lets Glide go on with its normal handling of the target.
        return false;
    }

    @Override
    public final boolean onResourceReady(Bitmap bitmap, Object obj, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        final Bitmap bitmap2 = bitmap;
        // The first bitmap for a booth id is stored and the booth is added. If the map already has
        // a logo for that id, the booth is not added to the cluster again.
        if (!this.fragment.boothLogos.containsKey(this.booth.getId())) {
            this.fragment.boothLogos.put(this.booth.getId(), bitmap2);
            new Handler(this.fragment.getContext().getMainLooper()).post(new ClusterBoothRunnable(this));
        }
        return false;
    }
}
