/*
 * Click handler that showBoothDetail sets on IndoorMapFragment's detail panel. It opens
 * BoothScreen with the event id and name, the booth id and its wishlist flag, marks the source as
 * the indoor map, then hides the panel.
 */
package com.zendalix.enjoin.view.event;

import android.content.Intent;
import android.view.View;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.EventBooth;
import com.zendalix.enjoin.view.eventdetail.BoothScreen;

final class IndoorMapBoothClickListener implements View.OnClickListener {
  final IndoorMapFragment indoorMap;
  final EventBooth booth;
  IndoorMapBoothClickListener(IndoorMapFragment fragment, EventBooth clickedBooth) {
    indoorMap = fragment;
    booth = clickedBooth;
  }

  @Override public void onClick(View v) {
    Intent boothIntent = new Intent(indoorMap.getActivity().getApplicationContext(),
      BoothScreen.class);
    boothIntent.putExtra("OpenBoothFrom", indoorMap.getString(R.string.source_indoor_map));
    boothIntent.putExtra("eventId", indoorMap.eventId);
    boothIntent.putExtra("booth_id", booth.getId());
    boothIntent.putExtra("eventName", indoorMap.eventName);
    boothIntent.putExtra("booth_wishlist", booth.isWishlist());
    // CLEAR_TOP closes any activities above an existing BoothScreen in the task instead of
    // stacking another copy.
    boothIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    indoorMap.startActivity(boothIntent);
    indoorMap.detailPanel.setVisibility(View.INVISIBLE);
  }
}
