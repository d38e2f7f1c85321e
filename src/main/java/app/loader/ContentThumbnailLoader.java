/*
 * A Glide loader that serves MediaStore image URIs from the system thumbnail store. handles
 * accepts only MediaStore image URIs. buildLoadData returns a thumbnail fetcher keyed by the URI
 * for small, sized requests, and null otherwise, which tells Glide this loader cannot serve that
 * request. The factory builds a new loader for each build call from the context it holds.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

/** Loads thumbnail {@link InputStream}s for small requests on image {@link Uri}s. */
public final class ContentThumbnailLoader implements ModelLoader<Uri, InputStream> {

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull Uri uri, int width, int height,
                                               @NonNull Options options) {
        // Only requests with known sizes up to 512x384 get a thumbnail fetcher.
        boolean isLocal = width <= 512 && height <= 384;
        // Integer.MIN_VALUE is negative, so it already passes the size bounds; the extra check is
        // what excludes it. For example, 200x150 gets a thumbnail, while 600x300 or a MIN_VALUE
        // width returns null.
        return isLocal && (width != Integer.MIN_VALUE && height != Integer.MIN_VALUE)
                ? new LoadData<>(new ObjectKey(uri), ThumbFetcher.buildImageFetcher(context, uri))
                : null;
    }

    @Override
    public boolean handles(@NonNull Uri uri) {
        return MediaStoreUtil.isMediaStoreImageUri(uri);
    }

    private final Context context;

    public ContentThumbnailLoader(Context context) {
        // Keeping the application context means the loader does not hold on to the context it was
        // given.
        this.context = context.getApplicationContext();
    }

    /** Factory for loading {@link InputStream}s from Uris. */
    public static final class Factory implements ModelLoaderFactory<Uri, InputStream> {
        private final Context context;

        public Factory(Context context) {
            // The context is stored as given; each loader it builds converts it to the application
            // context.
            this.context = context;
        }

        @Override
        public ModelLoader<Uri, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new ContentThumbnailLoader(context);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
