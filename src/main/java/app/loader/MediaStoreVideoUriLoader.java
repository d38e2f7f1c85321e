/*
 * A Glide loader that serves MediaStore video URIs from the system's video thumbnails. handles
 * accepts only MediaStore video URIs. buildLoadData returns a video thumbnail fetcher keyed by the
 * URI, or null so that Glide can use another loader. The factory builds a new loader for each
 * build call from the context it holds.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public final class MediaStoreVideoUriLoader implements ModelLoader<Uri, InputStream> {

    @Override
    public boolean handles(@NonNull Uri uri) {
        return MediaStoreUtil.isMediaStoreVideoUri(uri);
    }

    /**
     * Only small requests with known sizes whose target frame is -1 get a thumbnail fetcher.
     */
    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull Uri uri, int width, int height,
                                               @NonNull Options options) {
        // The bounds match the image thumbnail loader. For example, 320x240 passes and 640x480
        // does not. Integer.MIN_VALUE passes this comparison because it is negative, so it is
        // excluded on the next line.
        boolean isLocal = width <= 512 && height <= 384;
        if (isLocal
                && (width != Integer.MIN_VALUE
                && height != Integer.MIN_VALUE)) {
            // The target frame comes from the request options. A null value or any frame other
            // than -1 falls through to null, so this loader never serves requests for other
            // frames.
            Long frame = options.get(VideoDecoder.TARGET_FRAME);
            if (frame != null && frame == -1L) {
                return new LoadData<>(new ObjectKey(uri), ThumbFetcher.buildVideoFetcher(context, uri));
            }
        }
        return null;
    }

    private final Context context;

    public MediaStoreVideoUriLoader(Context context) {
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
            return new MediaStoreVideoUriLoader(context);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
