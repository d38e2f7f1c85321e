/*
 * Camera move-started listener that ignores the reason and does nothing.
 */
package com.zendalix.enjoin.view.event;

import com.google.android.gms.maps.GoogleMap;

final class NoOpCameraMoveStartedListener implements GoogleMap.OnCameraMoveStartedListener {
    @Override
    public void onCameraMoveStarted(int reason) {
    }
}
