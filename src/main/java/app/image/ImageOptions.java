package app.image;

import com.bumptech.glide.request.RequestOptions;

/**
 * Glide options of the round user avatar in the main screen's toolbar.
 */
public final class ImageOptions {
    public RequestOptions defaultOptions() {
        // A new instance is made each call, so callers may change it freely.
        return new RequestOptions().circleCrop();
    }
}
