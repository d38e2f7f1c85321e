/*
 * Passes Google Maps camera-idle callbacks on to an EventIndoorMapActivity.
 */
package com.zendalix.enjoin.view.event;

import com.google.android.gms.maps.GoogleMap;

// Forwards the camera idle event to the activity
final class IndoorMapCameraIdleListener implements GoogleMap.OnCameraIdleListener {

    final EventIndoorMapActivity activity;

    IndoorMapCameraIdleListener(final EventIndoorMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCameraIdle() {
        // clusterManager is read on every call, so it must be set before the first idle callback.
        this.activity.clusterManager.onCameraIdle();
    }
}
