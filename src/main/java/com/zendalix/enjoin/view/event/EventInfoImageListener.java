/*
 * Glide listener that attaches a PhotoClickListener to the fragment's mapImage once a drawable has
 * loaded, passing the EventInfo along with it.
 */
package com.zendalix.enjoin.view.event;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.GlideException;
import com.zendalix.enjoin.model.EventInfo;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class EventInfoImageListener implements RequestListener<Drawable> {

    final EventInfo info;
    final EventInfoFragment holder;

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        holder.mapImage.setOnClickListener(new PhotoClickListener(this));
        // Returning false lets Glide still deliver the drawable to the target, so the image is
        // displayed as usual.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Nothing is attached here on failure, and returning false leaves Glide's normal failure
        // handling on the target in place.
        return false;
    }

    EventInfoImageListener(EventInfoFragment holder, EventInfo info) {
        this.holder = holder;
        this.info = info;
    }

}
