package com.zendalix.enjoin.view.eventdetail;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.GlideException;

import image.ImageLoadListener;

/**
 * Records the loaded header image's height on the agenda screen, unless the screen is already
 * finishing.
 */
final class BitmapLoadListener implements ImageLoadListener<Bitmap> {
    final AgendaDetailScreen screen;

    BitmapLoadListener(AgendaDetailScreen agendaDetailScreen) {
        screen = agendaDetailScreen;
    }

    @Override
    public final void onResourceReady(Bitmap resource, Object obj) {
        Bitmap imageBitmap = resource;
        if (!screen.isFinishing()) {
            screen.onImageLoaded();
            // onImageLoaded runs before imageHeight is set, so code it calls sees the previous
            // height.
            screen.imageHeight = imageBitmap.getHeight();
        }
    }

    @Override
    public final void onLoadFailed(GlideException e) {
    }
}
