/*
 * Camera move listener whose callback does nothing.
 */
package com.zendalix.enjoin.view.event;

import com.google.android.gms.maps.GoogleMap;

final class NoOpCameraMoveListener implements GoogleMap.OnCameraMoveListener  {
    @Override
    public void onCameraMove() {
    }
}
