/*
 * Once the map is ready, stores it on the activity, creates a ClusterManager with the activity's
 * HideLoadingScreenRunnable as renderer and routes cluster, item and info-window clicks to the
 * activity. configureMap and loadEventBooths run last, after the googleMap and clusterManager
 * fields have been set.
 */
package com.zendalix.enjoin.view.event;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import clustering.ClusterManager;

final class IndoorMapReadyCallback
        implements OnMapReadyCallback {

    final EventIndoorMapActivity activity;

    IndoorMapReadyCallback(final EventIndoorMapActivity eventIndoorMapActivity) {
        this.activity = eventIndoorMapActivity;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        activity.googleMap = googleMap;

        // When the map is null, no cluster manager is created and no booths are loaded.
        if (activity.googleMap != null) {

            activity.clusterManager = new ClusterManager<>(activity.getApplicationContext(), activity.googleMap);

            activity.clusterManager.setRenderer(activity.new HideLoadingScreenRunnable(activity.getApplicationContext(), activity.googleMap, activity.clusterManager));

            activity.clusterManager.setOnClusterClickListener(activity);
            activity.clusterManager.setOnClusterItemClickListener(activity);
            activity.clusterManager.setOnClusterItemInfoWindowClickListener(activity);

            EventIndoorMapActivity.configureMap(activity);
            activity.loadEventBooths();
        }
    }
}
