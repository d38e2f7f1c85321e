// Stand-in for android-maps-utils' com.google.maps.android.collections.GroundOverlayManager: its collections add
// ground overlays to the GoogleMap stand-in.
package com.google.maps.android.collections;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;

public class GroundOverlayManager {
    private final GoogleMap map;

    public GroundOverlayManager(GoogleMap map) { this.map = map; }

    public class Collection {
        public Collection() {}

        public GroundOverlay addGroundOverlay(GroundOverlayOptions options) { return map.addGroundOverlay(options); }
    }
}
