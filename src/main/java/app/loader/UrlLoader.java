/*
 * Adapts java.net.URL models for Glide. Each URL is wrapped in a GlideUrl, and the work goes to
 * the GlideUrl loader the multi-factory supplies. handles accepts every URL, so no URL is filtered
 * out here.
 */
package app.loader;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.net.URL;

public final class UrlLoader implements ModelLoader<URL, InputStream> {

    @Override
    public LoadData<InputStream> buildLoadData(URL model, int width, int height, Options options) {
        // The GlideUrl is built from the URL object itself, not a string, and the size and options
        // pass through unchanged.
        return urlLoader.buildLoadData(new GlideUrl(model), width, height, options);
    }

    @Override
    public boolean handles(URL s) {
        return true;
    }

    private final ModelLoader<GlideUrl, InputStream> urlLoader;

    public UrlLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
        this.urlLoader = urlLoader;
    }

    /** Factory for loading {@link InputStream}s from {@link URL}s. */
    public static final class Factory implements ModelLoaderFactory<URL, InputStream> {
        @Override
        public ModelLoader<URL, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // The delegate is looked up each time the factory builds a loader.
            return new UrlLoader(
                    multiFactory.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

}
