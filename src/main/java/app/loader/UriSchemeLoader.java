/*
 * A Glide loader that sends http and https Uris to the GlideUrl loader Glide has registered.
 * handles checks the Uri scheme against a fixed set. buildLoadData turns the Uri into a string,
 * wraps it in a GlideUrl and delegates, so the cache key and the fetching come from the delegate.
 * The factory gets that delegate from the multi-factory each time it builds a loader.
 */
package app.loader;

import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class UriSchemeLoader implements ModelLoader<Uri, InputStream> {

    @Override
    public LoadData<InputStream> buildLoadData(Uri model, int width, int height, Options options) {
        // The whole Uri string, including its query, becomes the GlideUrl, so two Uris that differ
        // only in the query load separately.
        return urlLoader.buildLoadData(new GlideUrl(model.toString()), width, height, options);
    }

    @Override
    public boolean handles(Uri s) {
        Uri uri = s;
        // The comparison is exact: a scheme written "HTTP" does not match. A relative Uri has a
        // null scheme, and contains(null) on the HashSet returns false.
        return SCHEMES.contains(uri.getScheme());
    }

    /**
     * The set is unmodifiable, so this shared static cannot be changed at runtime.
     */
    private static final Set<String> SCHEMES =
            Collections.unmodifiableSet(
                    new HashSet<>(Arrays.asList("http", "https")));

    private final ModelLoader<GlideUrl, InputStream> urlLoader;

    public UriSchemeLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
        this.urlLoader = urlLoader;
    }

    /** Factory for loading {@link InputStream}s from http and https {@link Uri}s. */
    public static final class Factory implements ModelLoaderFactory<Uri, InputStream> {
        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // The delegate is whatever loader Glide has registered for GlideUrl to InputStream at
            // build time.
            return new UriSchemeLoader(
                    multiFactory.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
