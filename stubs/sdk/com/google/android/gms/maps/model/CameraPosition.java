// Stand-in for Google Maps' com.google.android.gms.maps.model.CameraPosition.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom, tilt, bearing;

    /**
     * Tilt and bearing are stored unchecked and unnormalised here.
     */
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) { return new CameraPosition(target, zoom, 0, 0); }
}
