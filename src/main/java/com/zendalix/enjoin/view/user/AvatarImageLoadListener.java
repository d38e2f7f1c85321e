package com.zendalix.enjoin.view.user;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.GlideException;

import app.data.UserPrefs;
import imageload.ImageLoadListener;
import imaging.BitmapUtils;

/**
 * Loads the avatar into the editor, falling back to the image cached in prefs.
 */
final class AvatarImageLoadListener implements ImageLoadListener<Bitmap> {
    final EditProfileActivity$ProfileLoadCallback host;

    AvatarImageLoadListener(EditProfileActivity$ProfileLoadCallback callback) {
        this.host = callback;
    }

    @Override
    public final void onResourceReady(Object obj, Object obj2) {
        Bitmap bitmap = (Bitmap) obj;
        // Keeps a mutable copy, not the loader's bitmap, so the later edit and save use the
        // activity's own copy.
        this.host.this$0.profileBitmap = bitmap.copy(bitmap.getConfig(), true);
        this.host.this$0.profileImage.setImageBitmap(BitmapUtils.toAvatar(this.host.this$0.profileBitmap));
    }

    @Override
    public final void onLoadFailed(GlideException glideException) {
        UserPrefs userPrefs = new UserPrefs(this.host.this$0.getApplicationContext());
        // On failure the cached image, possibly null, replaces profileBitmap, and the view is set
        // only when an image exists.
        this.host.this$0.profileBitmap = userPrefs.getProfileImage();
        if (this.host.this$0.profileBitmap != null) {
            this.host.this$0.profileImage.setImageBitmap(BitmapUtils.toAvatar(this.host.this$0.profileBitmap));
        }
    }
}
