// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory (bounds move the target to their centre;
// with no screen, the zoom is left as it was).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) { return new CameraUpdate(latLng, zoom); }
    /**
     * The padding is ignored here.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) { return new CameraUpdate(bounds.getCenter(), Float.NaN); }
}
