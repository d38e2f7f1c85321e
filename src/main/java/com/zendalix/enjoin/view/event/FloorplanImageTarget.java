/*
 * Receives the floorplan image file from Glide and reads its pixel size without decoding the whole
 * image. It passes that size and a tiled image source to the fragment's map view. A
 * FloorplanReadyListener is then attached to place the floor's booths once the view is ready. If
 * the load fails, the progress indicator is hidden.
 */
package com.zendalix.enjoin.view.event;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;

import java.io.File;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

final class FloorplanImageTarget extends SimpleTarget<File> {

    final IndoorMapFragment floorplanFragment;
    final String floorId;

    FloorplanImageTarget(IndoorMapFragment floorplanFragment, String floorId) {
        this.floorplanFragment = floorplanFragment;
        this.floorId = floorId;
    }

    @Override
    public final void onResourceReady(File resource, Transition<? super File> transition) {
        int width;
        int height;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills in outWidth and
        // outHeight. These are -1 if the file cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(resource.getPath(), options);
        width = options.outWidth;
        height = options.outHeight;

        floorplanFragment.mapView.setMapSize(width, height);
        // Tiling lets the subsampling view load only the parts of the image it needs, at the
        // resolution for the current zoom.
        floorplanFragment.mapView.setImage(ImageSource.uri(Uri.fromFile(resource)).tilingEnabled());

        // Zoom is capped at five times the image size, and tiles are loaded at a density of at
        // least 160 dpi.
        floorplanFragment.mapView.setMaxScale(5);
        floorplanFragment.mapView.setMinimumTileDpi(160);
        floorplanFragment.mapView.setDebug(false);
        floorplanFragment.mapView.setOnImageEventListener(new FloorplanReadyListener(this));

    }

    @Override
    public final void onLoadStarted(Drawable placeholder) {
    }

    @Override
    public final void onLoadFailed(Drawable errorDrawable) {
        floorplanFragment.loadingProgress.setVisibility(View.GONE);
    }
}
