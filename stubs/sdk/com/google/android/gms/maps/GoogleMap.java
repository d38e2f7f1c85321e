// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap: draws nothing; keeps markers, ground overlays,
// camera, style, padding and UI settings, and holds the app's listeners. Camera moves call the camera listeners on
// the main looper. The perform* methods and getters marked "stand-in hook" let a test act as the user.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;

public final class GoogleMap {
    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1, REASON_API_ANIMATION = 2, REASON_DEVELOPER_ANIMATION = 3;
        void onCameraMoveStarted(int reason);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<GroundOverlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private MapStyleOptions style;
    private final int[] padding = new int[4];
    private boolean buildings = true, indoor = true;
    private OnMapClickListener mapClick;
    private OnMarkerClickListener markerClick;
    private OnInfoWindowClickListener infoWindowClick;
    private OnCameraIdleListener cameraIdle;
    private OnCameraMoveListener cameraMove;
    private OnCameraMoveStartedListener cameraMoveStarted;

    GoogleMap(GoogleMapOptions options) {
        // Only the toolbar option is read here.
        if (options != null && options.getMapToolbarEnabled() != null) uiSettings.setMapToolbarEnabled(options.getMapToolbarEnabled());
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options, markers);
        markers.add(m);
        return m;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay o = new GroundOverlay(options, overlays);
        overlays.add(o);
        return o;
    }

    public void clear() {
        markers.clear();
        overlays.clear();
    }

    /** False when the style is not a JSON array, as the real map answers a style it cannot parse. */
    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        try {
            if (style != null) new JSONArray(style.getJson());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Only recorded here; the real map also moves its controls and camera centre inward.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public UiSettings getUiSettings() { return uiSettings; }
    public CameraPosition getCameraPosition() { return camera; }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cameraMoveStarted != null) cameraMoveStarted.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            if (cameraMove != null) cameraMove.onCameraMove();
            if (cameraIdle != null) cameraIdle.onCameraIdle();
        });
    }

    public void setBuildingsEnabled(boolean enabled) { buildings = enabled; }
    public boolean isBuildingsEnabled() { return buildings; }
    /**
     * Always true here; the real map answers false when another map already has indoor enabled.
     */
    public boolean setIndoorEnabled(boolean enabled) { indoor = enabled; return true; }
    public boolean isIndoorEnabled() { return indoor; }

    public void setOnMapClickListener(OnMapClickListener l) { mapClick = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClick = l; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { infoWindowClick = l; }
    public void setOnCameraIdleListener(OnCameraIdleListener l) { cameraIdle = l; }
    public void setOnCameraMoveListener(OnCameraMoveListener l) { cameraMove = l; }
    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener l) { cameraMoveStarted = l; }

    /** Stand-in hook: the markers on the map. */
    public List<Marker> getMarkers() { return new ArrayList<>(markers); }
    /** Stand-in hook: the ground overlays on the map. */
    public List<GroundOverlay> getGroundOverlays() { return new ArrayList<>(overlays); }
    /** Stand-in hook: the style last set. */
    public MapStyleOptions getMapStyle() { return style; }
    /** Stand-in hook: left, top, right, bottom padding. */
    public int[] getPadding() { return padding.clone(); }

    /** Stand-in hook: a tap on the map. */
    public void performMapClick(LatLng point) { if (mapClick != null) mapClick.onMapClick(point); }
    /** Stand-in hook: a tap on a marker; returns what the listener returned. */
    public boolean performMarkerClick(Marker marker) { return markerClick != null && markerClick.onMarkerClick(marker); }
    /** Stand-in hook: a tap on a marker's info window. */
    public void performInfoWindowClick(Marker marker) { if (infoWindowClick != null) infoWindowClick.onInfoWindowClick(marker); }
}
