package com.zendalix.enjoin.view.event;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.GlideException;
import com.zendalix.enjoin.model.EventInfo;

import imageload.ImageLoadListener;

/**
 * The map image opens the photo view only after it has loaded, since the click listener is set
 * only on success.
 */
final class EventInfoImageListener implements ImageLoadListener<Drawable> {

    final EventInfo info;
    final EventInfoFragment holder;

    @Override
    public void onResourceReady(Drawable resource, Object model) {
        holder.mapImage.setOnClickListener(new PhotoClickListener(this));
    }

    /**
     * On a failed load no click listener is added, so the image stays inert.
     */
    @Override
    public void onLoadFailed(GlideException e) {

    }

    EventInfoImageListener(EventInfoFragment holder, EventInfo info) {
        this.holder = holder;
        this.info = info;
    }

}
