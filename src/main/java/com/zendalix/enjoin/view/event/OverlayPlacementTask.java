/*
 * Draws a floorplan bitmap on the fragment's googleMap as a ground overlay stretched to the bounds
 * it was given. A new GroundOverlayManager and Collection are made on each run.
 */
package com.zendalix.enjoin.view.event;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLngBounds;

import com.google.maps.android.collections.GroundOverlayManager;

/**
 * Runnable task to add the floorplan overlay image to the map on the main thread.
 */
final class OverlayPlacementTask implements Runnable {
    final FloorplanBitmapListener floorplanListener;
    final Bitmap bitmap;
    final LatLngBounds bounds;

    OverlayPlacementTask(FloorplanBitmapListener listener, Bitmap bitmap, LatLngBounds bounds) {
        this.floorplanListener = listener;
        this.bitmap = bitmap;
        this.bounds = bounds;
    }

    @Override
    public final void run() {
        // It is posted to the main looper because map objects may only be changed on the main
        // thread.
        GroundOverlayManager mapOverlayHelper =
                new GroundOverlayManager(floorplanListener.fragment.googleMap);
        GroundOverlayManager.Collection collection = mapOverlayHelper.new Collection();
        // positionFromBounds scales the image to fill the bounds. anchor(0, 0) sets the anchor at
        // the image's top-left corner.
        collection.addGroundOverlay(new GroundOverlayOptions()
                .image(BitmapDescriptorFactory.fromBitmap(bitmap))
                .anchor(0, 0)
                .positionFromBounds(bounds));
    }
}
