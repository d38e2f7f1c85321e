/*
 * Listens for a floorplan image load in Glide. If the floorplan with this id in the fragment's
 * floorplans map has both a northeast and a southwest corner, the listener builds LatLngBounds
 * from them. It then posts an OverlayPlacementTask to the main looper to draw the image there. A
 * failed load, or a floorplan missing a corner, draws nothing. Both callbacks return false so
 * Glide keeps its normal handling.
 */
package com.zendalix.enjoin.view.event;

import android.graphics.Bitmap;
import android.os.Handler;

import com.bumptech.glide.load.engine.GlideException;
import com.zendalix.enjoin.model.Floorplan;
import com.google.android.gms.maps.model.LatLngBounds;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Listener for floorplan overlays on the map.
 */
final class FloorplanBitmapListener implements RequestListener<Bitmap> {
    final EventIndoorMapFragment fragment;
    final String floorplanId;

    FloorplanBitmapListener(EventIndoorMapFragment fragment, String floorplanId) {
        this.fragment = fragment;
        this.floorplanId = floorplanId;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        // A failed image draws no overlay and is not retried here.
        return false;
    }

    @Override
    public final boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        final Bitmap bitmapImage = bitmap;
        // Expects an entry for floorplanId in floorplans. The entry is looked up again for each
        // corner.
        if (((Floorplan) fragment.floorplans.get(floorplanId)).getNortheast() != null
                && ((Floorplan) fragment.floorplans.get(floorplanId)).getSouthwest() != null) {
            // LatLngBounds takes southwest then northeast. The Maps SDK rejects bounds whose
            // southwest latitude is above the northeast one.
            final LatLngBounds bounds = new LatLngBounds(
                    ((Floorplan) fragment.floorplans.get(floorplanId)).getSouthwest(),
                    ((Floorplan) fragment.floorplans.get(floorplanId)).getNortheast());
            new Handler(fragment.getContext().getMainLooper())
                    .post(new OverlayPlacementTask(this, bitmapImage, bounds));
        }
        return false;
    }
}
