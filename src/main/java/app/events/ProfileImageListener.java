/*
 * Glide listener for the profile image request started in ProfileCallback. On success, while the
 * fragment is still attached, it caches the bitmap in UserPrefs and has the fragment redraw the
 * avatar from that cache.
 */
package app.events;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.data.UserPrefs;

final class ProfileImageListener implements RequestListener<Bitmap> {
    final ProfileFragment.ProfileCallback callback;

    ProfileImageListener(ProfileFragment.ProfileCallback callback) {
        this.callback = callback;
    }

    @Override
    public final boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        if (this.callback.fragment.isAdded()) {
            new UserPrefs(this.callback.fragment.getActivity()).setProfileImage(resource);
            this.callback.fragment.loadAvatar();
        }
        // Returning false lets Glide go on to deliver the bitmap to its target view as usual.
        return false;
    }

    @Override
    public final boolean onLoadFailed(GlideException exception, Object model, Target<Bitmap> target, boolean isFirstResource) { return false; }
}
