package map;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * A booth logo request: Glide loads it as the URL (GlideUrl's own loader); the key is the logo URL,
 * under which the indoor map keeps the loaded bitmap.
 */
public final class SizedImageModel extends GlideUrl implements KeySource {
    private final String url;

    /** size: the logo's pixel size, which the request itself asks for (override/submit). */
    public SizedImageModel(String url, int size) {
        // Glide loads and caches by the URL alone; size is not kept, so one logo at two sizes
        // shares one map entry.
        super(url);
        this.url = url;
    }

    @Override
    public String getKey() {
        return url;
    }
}
