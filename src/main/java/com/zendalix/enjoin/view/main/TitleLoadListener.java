package com.zendalix.enjoin.view.main;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.bumptech.glide.load.engine.GlideException;
import com.zendalix.enjoin.R;

import imageload.ImageLoadListener;

/**
 * Whether the image loads or fails, the toolbar title is reset to the first tab title. Nothing
 * happens when there are no titles.
 */
final class TitleLoadListener implements ImageLoadListener<Drawable> {

    final MainScreen activity;

    TitleLoadListener(MainScreen activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadFailed(GlideException e) {
        if (activity.tabTitles.size() > 0) {
            TextView textTitle = activity.toolbar.findViewById(R.id.toolbar_title);
            textTitle.setText(activity.tabTitles.get(0));
        }
    }

    @Override
    public void onResourceReady(Drawable resource, Object data) {
        if (activity.tabTitles.size() > 0) {
            TextView textTitle = activity.toolbar.findViewById(R.id.toolbar_title);
            textTitle.setText(activity.tabTitles.get(0));
        }
    }
}
