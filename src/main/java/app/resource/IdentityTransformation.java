/*
 * Glide transformation that returns the resource it is given unchanged and adds nothing to the
 * disk cache key.
 */
package app.resource;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

import com.bumptech.glide.load.Transformation;

/**
 * Transformation that hands the resource back unchanged.
 */
public final class IdentityTransformation<T> implements Transformation<T> {

    private static final IdentityTransformation INSTANCE = new IdentityTransformation();

    /**
     * One shared instance serves every type, and the unchecked cast holds because transform never
     * inspects the resource's type.
     */
    @SuppressWarnings("unchecked")
    public static <T> IdentityTransformation<T> getInstance() {
        return (IdentityTransformation<T>) INSTANCE;
    }

    private IdentityTransformation() {}

    @Override
    public final Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
        return resource;
    }

    /**
     * Writes no bytes, so this transformation does not change cache keys.
     */
    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {}
}
