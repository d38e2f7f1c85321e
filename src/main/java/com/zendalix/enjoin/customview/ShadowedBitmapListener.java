/*
 * Glide listener that, once a bitmap loads, wraps it in a black border, stores it in the view's
 * logoBitmaps under the key from keySource, and invalidates the view so it redraws with the image.
 */
package com.zendalix.enjoin.customview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Map;

import map.KeySource;

final class ShadowedBitmapListener implements RequestListener<Bitmap>{
    
    final KeySource keySource;
    final IndoorMapSubsamplingScaleImageView view;
    
    ShadowedBitmapListener(final IndoorMapSubsamplingScaleImageView view, final KeySource keySource) {
        this.view = view;
        this.keySource = keySource;
    }

    @Override
    public final boolean onLoadFailed(final GlideException ex, final Object model, final Target<Bitmap> target, final boolean isFirstResource) {
        // Returning false leaves failure handling to Glide; nothing is stored for the key.
        return false;
    }

    @Override
    public final boolean onResourceReady(Bitmap bitmap, final Object model, final Target<Bitmap> target, final DataSource dataSource, final boolean isFirstResource) {
        final Map logoBitmaps = view.logoBitmaps;
        final String key = keySource.getKey();
        // surround the loaded image with a 5 px black frame
        final Bitmap framed = Bitmap.createBitmap(bitmap.getWidth() + 10, bitmap.getHeight() + 10, bitmap.getConfig());
        Canvas canvas = new Canvas(framed);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(bitmap, 5, 5, null);
        // A repeated key replaces the earlier framed bitmap.
        logoBitmaps.put(key, framed);
        view.invalidate();
        return false;
    }

}
