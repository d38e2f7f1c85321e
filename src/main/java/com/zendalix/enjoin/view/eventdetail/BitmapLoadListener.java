/*
 * Glide listener for the cover bitmap that records on the detail screen that the cover has loaded
 * and what its pixel height is, unless the screen is already finishing.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class BitmapLoadListener implements RequestListener<Bitmap> {
    final AgendaDetailScreen screen;

    BitmapLoadListener(AgendaDetailScreen agendaDetailScreen) {
        screen = agendaDetailScreen;
    }

    @Override
    public final boolean onResourceReady(Bitmap resource, Object obj, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        Bitmap imageBitmap = resource;
        // Skipped while finishing so a late load does not update a closing screen.
        if (!screen.isFinishing()) {
            screen.coverLoaded = true;
            screen.headerHeight = imageBitmap.getHeight();
        }
        // Returning false lets Glide go on to deliver the bitmap to its target.
        return false;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        return false;
    }
}
