/*
 * Glide listener for an image load on the main screen that sets the toolbar title to the first
 * entry of tabTitles whether the load fails or succeeds, provided that list is not empty.
 */
package com.zendalix.enjoin.view.main;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zendalix.enjoin.R;

final class TitleLoadListener implements RequestListener<Drawable> {

    final MainScreen activity;

    TitleLoadListener(MainScreen activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        if (activity.tabTitles.size() > 0) {
            TextView textTitle = activity.toolbar.findViewById(R.id.toolbar_title);
            textTitle.setText(activity.tabTitles.get(0));
        }
        // Returning false lets Glide go on to update the target as it normally would after a
        // failure.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object data, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        if (activity.tabTitles.size() > 0) {
            TextView textTitle = activity.toolbar.findViewById(R.id.toolbar_title);
            textTitle.setText(activity.tabTitles.get(0));
        }
        // False here too, so Glide still sets the loaded drawable on the target.
        return false;
    }
}
