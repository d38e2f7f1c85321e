// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMapOptions.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    private Boolean mapToolbarEnabled;

    /** A lite map is a still picture on the real service; here every map is a plain stand-in. */
    public GoogleMapOptions liteMode(boolean enabled) { return this; }
    public GoogleMapOptions mapToolbarEnabled(boolean enabled) { mapToolbarEnabled = enabled; return this; }
    public Boolean getMapToolbarEnabled() { return mapToolbarEnabled; }
}
