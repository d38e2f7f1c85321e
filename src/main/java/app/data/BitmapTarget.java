/*
 * Glide target that requests a 256 by 256 pixel bitmap and stores the delivered bitmap as the
 * profile image in the owning ProfileController's prefs.
 */
package app.data;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

final class BitmapTarget extends SimpleTarget<Bitmap> {
    final ProfileController owner;

    BitmapTarget(ProfileController owner) {
        super(256, 256);
        this.owner = owner;
    }

    @Override
    public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        owner.prefs.setProfileImage(resource);
    }
}
