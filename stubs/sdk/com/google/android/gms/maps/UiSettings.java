// Stand-in for Google Maps' com.google.android.gms.maps.UiSettings: keeps the flags it is given.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControls = true, compass = true, myLocationButton = true, indoorLevelPicker = true,
            mapToolbar = true, scroll = true, zoom = true, tilt = true, rotate = true;

    UiSettings() {}

    public void setZoomControlsEnabled(boolean b) { zoomControls = b; }
    public void setCompassEnabled(boolean b) { compass = b; }
    public void setMyLocationButtonEnabled(boolean b) { myLocationButton = b; }
    public void setIndoorLevelPickerEnabled(boolean b) { indoorLevelPicker = b; }
    public void setMapToolbarEnabled(boolean b) { mapToolbar = b; }

    public void setAllGesturesEnabled(boolean b) { scroll = zoom = tilt = rotate = b; }

    public boolean isZoomControlsEnabled() { return zoomControls; }
    public boolean isCompassEnabled() { return compass; }
    public boolean isMyLocationButtonEnabled() { return myLocationButton; }
    public boolean isIndoorLevelPickerEnabled() { return indoorLevelPicker; }
    public boolean isMapToolbarEnabled() { return mapToolbar; }
    public boolean isScrollGesturesEnabled() { return scroll; }
    public boolean isZoomGesturesEnabled() { return zoom; }
    public boolean isTiltGesturesEnabled() { return tilt; }
    public boolean isRotateGesturesEnabled() { return rotate; }
}
