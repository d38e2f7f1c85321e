package com.zendalix.enjoin.view.event;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Consumes marker clicks so the map performs none of its default marker behaviour.
 */
final class EventMarkerClickListener implements GoogleMap.OnMarkerClickListener {
    @Override
    public boolean onMarkerClick(Marker marker) {
        // consume the click without any further action
        return true;
    }
}
