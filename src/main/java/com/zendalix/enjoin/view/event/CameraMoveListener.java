/*
 * Google Maps camera-move listener that ignores every move and does nothing.
 */
package com.zendalix.enjoin.view.event;

import com.google.android.gms.maps.GoogleMap;

final class CameraMoveListener implements GoogleMap.OnCameraMoveListener {


    @Override
    public final void onCameraMove() {
    }
}
