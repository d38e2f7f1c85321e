/*
 * Google Maps camera-move-start listener that ignores the reason code and does nothing.
 */
package com.zendalix.enjoin.view.event;

import com.google.android.gms.maps.GoogleMap;

final class CameraMoveStartedListener implements GoogleMap.OnCameraMoveStartedListener {

    @Override
    public final void onCameraMoveStarted(final int n) {
    }
}
