/*
 * Glide listener that stores a mutable copy of a loaded avatar in the host's avatarBitmap and
 * shows BitmapUtils.process of it in profileImage. On failure it falls back to the image cached in
 * UserPrefs. Both callbacks return true, so Glide treats the event as handled and does not set the
 * target itself.
 */
package com.zendalix.enjoin.view.user;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.data.UserPrefs;
import graphics.BitmapUtils;

final class AvatarImageLoadListener implements RequestListener<Bitmap> {
    final EditProfileActivity host;

    AvatarImageLoadListener(EditProfileActivity callback) {
        this.host = callback;
    }

    @Override
    public final boolean onResourceReady(Bitmap bitmap, Object obj2, Target<Bitmap> target, DataSource dataSource, boolean isFirst) {
        // The unprocessed copy is what ProfileUpdateCallback later saves to UserPrefs; the view
        // only gets the processed form.
        this.host.avatarBitmap = bitmap.copy(bitmap.getConfig(), true);
        this.host.profileImage.setImageBitmap(BitmapUtils.process(this.host.avatarBitmap));
        return true;
    }

    @Override
    public final boolean onLoadFailed(GlideException glideException, Object model, Target<Bitmap> target, boolean isFirst) {
        UserPrefs userPrefs = new UserPrefs(this.host.getApplicationContext());
        // On failure the cached image, possibly null, replaces avatarBitmap, and the view is set
        // only when an image exists.
        this.host.avatarBitmap = userPrefs.getProfileImage();
        if (this.host.avatarBitmap != null) {
            this.host.profileImage.setImageBitmap(BitmapUtils.process(this.host.avatarBitmap));
        }
        return true;
    }
}
