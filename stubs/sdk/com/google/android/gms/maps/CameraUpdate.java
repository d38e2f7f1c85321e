// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate: a new target and/or zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /**
     * This never throws, though the real map rejects a bounds update before layout.
     */
    CameraPosition apply(CameraPosition from) {
        return new CameraPosition(target != null ? target : from.target, Float.isNaN(zoom) ? from.zoom : zoom, from.tilt, from.bearing);
    }
}
