/*
 * Runs when the floorplan image view reports it is ready. It hides the progress indicator, then
 * finds the floor whose id matches target.floorId, ignoring case. It gives the map view that
 * floor's floorplan and booths. If a boothId is set, only booths with that id are passed and the
 * view locates that booth; otherwise all of the floor's booths are passed.
 */
package com.zendalix.enjoin.view.event;

import android.view.View;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zendalix.enjoin.model.EventBooth;
import com.zendalix.enjoin.model.EventFloor;
import com.zendalix.enjoin.model.Floorplan;

import java.util.ArrayList;

final class FloorplanReadyListener extends SubsamplingScaleImageView.DefaultOnImageEventListener {

    final FloorplanImageTarget target;

    FloorplanReadyListener(FloorplanImageTarget target) {
        this.target = target;
    }

    @Override
    public final void onReady() {
        super.onReady();
        target.floorplanFragment.loadingProgress.setVisibility(View.GONE);
        // The loop does not stop at the first match, so if several floors share the id, the last
        // one is what the map shows.
        for(int i = 0; i < target.floorplanFragment.floors.size(); i++) {
            if(target.floorplanFragment.floors.get(i).getId().equalsIgnoreCase(target.floorId)) {
                if(target.floorplanFragment.boothId != null) {
                    ArrayList<EventBooth> eventBooths = new ArrayList<>();
                    for(EventBooth booth : target.floorplanFragment.floors.get(i).getBooths()) {
                        // If no booth matches, an empty list is passed, but locateBooth is still
                        // called with the id.
                        if(booth.getId().equalsIgnoreCase(target.floorplanFragment.boothId)) eventBooths.add(booth);
                    }
                    // The floorplan is looked up in the fragment's floorplans map by floorId and
                    // cast to Floorplan.
                    target.floorplanFragment.mapView.setFloorplan((Floorplan) target.floorplanFragment.floorplans.get(target.floorId), eventBooths);
                    target.floorplanFragment.mapView.locateBooth(target.floorplanFragment.boothId);
                } else {
                    target.floorplanFragment.mapView.setFloorplan((Floorplan) target.floorplanFragment.floorplans.get(target.floorId), target.floorplanFragment.floors.get(i).getBooths());
                }
            }
        }
    }
}
