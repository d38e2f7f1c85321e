package app.data;

import android.graphics.Bitmap;

/**
 * Requests a 256 by 256 bitmap and stores it as the profile image.
 */
final class BitmapTarget extends m1.f_2<Bitmap> {
    final ProfileController owner;

    BitmapTarget(ProfileController owner) {
        super(256, 256);
        this.owner = owner;
    }

    @Override
    public final void d(Object resource, n1.a_2 transition) {
        Bitmap selectedImage = (Bitmap) resource;
        owner.prefs.setProfileImage(selectedImage);
    }
}
