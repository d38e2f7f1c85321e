// Stand-in for Google Maps' com.google.android.gms.maps.model.GroundOverlayOptions.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
    private BitmapDescriptor image;
    private LatLngBounds bounds;
    private float anchorU = 0.5f, anchorV = 0.5f;

    public GroundOverlayOptions image(BitmapDescriptor i) { image = i; return this; }
    public GroundOverlayOptions anchor(float u, float v) { anchorU = u; anchorV = v; return this; }
    public GroundOverlayOptions positionFromBounds(LatLngBounds b) { bounds = b; return this; }

    public BitmapDescriptor getImage() { return image; }
    public LatLngBounds getBounds() { return bounds; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
}
