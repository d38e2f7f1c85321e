package app.events;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.GlideException;

import app.data.UserPrefs;
import request.ImageLoadListener;

/**
 * Caches the downloaded avatar in UserPrefs, then redraws it from there so online and offline
 * paths share loadAvatar.
 */
final class ProfileImageListener implements ImageLoadListener<Bitmap> {
    final ProfileFragment.ProfileCallback callback;

    ProfileImageListener(ProfileFragment.ProfileCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResourceReady(Bitmap resource, Object model) {
        if (this.callback.fragment.isAdded()) {
            new UserPrefs(this.callback.fragment.getActivity()).setProfileImage(resource);
            this.callback.fragment.loadAvatar();
        }
    }

    /**
     * A failed load leaves the stored or placeholder avatar in place.
     */
    @Override
    public final void onLoadFailed(GlideException exception) {}
}
