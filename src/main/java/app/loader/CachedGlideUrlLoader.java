package app.loader;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

/**
 * Routes each GlideUrl through an optional shared model cache, then builds an HTTP fetcher for the
 * resulting URL.
 */
public final class CachedGlideUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        GlideUrl url = model;
        // With a null cache every request uses the model exactly as given.
        if (cache != null) {
            GlideUrl cached = cache.get(model, 0, 0);
            // A null from get passes the model to put; any other result replaces the model for both
            // the load key and the fetcher.
            if (cached == null) {
                cache.put(model, 0, 0, model);
            } else {
                url = cached;
            }
        }

        int timeout = options.get(TIMEOUT);
        return new LoadData<>(url, new HttpUrlFetcher(url, timeout));
    }

    @Override
    public boolean handles(GlideUrl s) {
        return true;
    }

    /**
     * Timeout handed to the HTTP fetcher, 2500 unless set otherwise.
     */
    public static final Option<Integer> TIMEOUT =
            Option.memory("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

    @Nullable
    private final ModelCache<GlideUrl, GlideUrl> cache;

    public CachedGlideUrlLoader(@Nullable ModelCache<GlideUrl, GlideUrl> cache) {
        this.cache = cache;
    }

    /** Factory for {@link CachedGlideUrlLoader}s that share one model cache. */
    public static final class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * One cache per factory, so every loader this factory builds shares it.
         */
        private final ModelCache<GlideUrl, GlideUrl> cache = new ModelCache<>();

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new CachedGlideUrlLoader(cache);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
