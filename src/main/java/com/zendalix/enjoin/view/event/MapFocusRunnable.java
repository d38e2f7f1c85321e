/*
 * Moves the camera and list selection of an EventMapFragment, reached through its MapController.
 * With no selection it picks the first row and the first floor's coordinates; otherwise it uses
 * the selected row and the stored position.
 */
package com.zendalix.enjoin.view.event;

import com.zendalix.enjoin.model.EventFloor;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

final class MapFocusRunnable implements Runnable {

    final EventMapFragment.MapController controller;

    @Override
    public void run() {
        // Does nothing until a map exists and the fragment is attached, so no call reaches a
        // missing map or a detached view.
        if (controller.fragment.map != null && controller.fragment.isAdded()) {
            // An index of -1 means nothing is selected; with no floors, the camera stays where it
            // is.
            if (controller.fragment.selectedIndex == -1) {
                if (controller.fragment.labels.size() > 0) {
                    controller.fragment.listView.setSelection(0);
                }
                if (controller.fragment.floors != null && controller.fragment.floors.size() > 0) {
                    controller.fragment.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(((EventFloor) controller.fragment.floors.get(0)).getLatitude(), ((EventFloor) controller.fragment.floors.get(0)).getLongitude()), (float)19));
                }
            } else {
                controller.fragment.listView.setSelection(controller.fragment.selectedIndex);
                if (controller.fragment.selectedLatLng != null) {
                    // A stored position is shown at zoom 10, much wider than the zoom 19 used for
                    // a floor's own coordinates.
                    controller.fragment.map.moveCamera(CameraUpdateFactory.newLatLngZoom(controller.fragment.selectedLatLng, (float)10));
                } else if (controller.fragment.floors != null && controller.fragment.floors.size() > 0) {
                    controller.fragment.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(((EventFloor) controller.fragment.floors.get(0)).getLatitude(), ((EventFloor) controller.fragment.floors.get(0)).getLongitude()), (float)19));
                }
            }
        }
    }


    MapFocusRunnable(EventMapFragment.MapController controller) {
        this.controller = controller;
    }

}
