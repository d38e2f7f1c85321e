/*
 * Map-ready callback for the event dashboard. It styles the map, binds the fragment's venue views,
 * places one marker at the event venue and makes the map static. A tap on the map becomes an
 * external directions intent. When no map is delivered, it hides both map containers instead.
 */
package com.zendalix.enjoin.view.event;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.EventInfo;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import logging.Logger;

final class EventMapReadyCallback implements OnMapReadyCallback {
    final EventDashboardFragment fragment;
    final EventInfo info;

    EventMapReadyCallback(EventDashboardFragment fragment, EventInfo info) {
        this.fragment = fragment;
        this.info = info;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            try {
                // setMapStyle returns false when the raw style cannot be parsed, and loading
                // throws NotFoundException when the resource is missing; both cases are only
                // logged and the default style stays.
                boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(fragment.getContext(), R.raw.map_style));

                if (!success) {
                    Logger.debug("Style parsing failed.");
                }
            } catch (Resources.NotFoundException e) {
                Logger.debug("Can't find style.");
            }

            fragment.bindVenueAndInfo();

            LatLng latLng = new LatLng(info.getVenue().getLatitude(), info.getVenue().getLongitude());

            // Top padding of 40 shifts the map controls and the camera center down.
            googleMap.setPadding(0, 40, 0, 0);
            googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_cone_vanila))
                    .title(info.getVenue().getName()));
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            // With gestures off the user cannot pan or zoom, but taps still reach the map click
            // listener set below.
            googleMap.getUiSettings().setAllGesturesEnabled(false);
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // A tap builds a maps directions URL with the venue latitude and longitude,
                    // joined by a comma, as the destination and hands it to ACTION_VIEW.
                    if (fragment.isAdded() && !fragment.getActivity().isFinishing() && info.getVenue() != null) {
                        String uri = "http://maps.google.com/maps?daddr=" + info.getVenue().getLatitude() + "," + info.getVenue().getLongitude();
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        fragment.startActivity(intent);
                    }
                }
            });
            // Consumes marker taps, so no info window opens and the camera does not move.
            googleMap.setOnMarkerClickListener(new EventMarkerClickListener());
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            if (fragment.liteMapContainer.getVisibility() != View.VISIBLE)
                fragment.liteMapContainer.setVisibility(View.VISIBLE);
        } else {
            fragment.liteMapContainer.setVisibility(View.GONE);
            fragment.mapContainer.setVisibility(View.GONE);
        }
    }
}
