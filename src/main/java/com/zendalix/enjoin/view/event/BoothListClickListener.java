/*
 * Click handler that builds an explicit intent for BoothScreen from the host
 * EventIndoorMapFragment's event id and name plus this booth's id and wishlist flag, starts it
 * from that fragment, then hides the fragment's detail panel.
 */
package com.zendalix.enjoin.view.event;

import android.content.Intent;
import android.view.View;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.ClusterEventBooth;
import com.zendalix.enjoin.view.eventdetail.BoothScreen;

/**
 * Opens the booth screen for the booth shown in the indoor map's detail panel.
 */
final class BoothListClickListener implements View.OnClickListener {
  final EventIndoorMapFragment listFragment;
  final ClusterEventBooth booth;
  BoothListClickListener(EventIndoorMapFragment fragment, ClusterEventBooth clickedBooth) {
    listFragment = fragment;
    booth = clickedBooth;
  }

  @Override public void onClick(View v) {
    // The fragment must be attached here, because getActivity() returns null once it is detached.
    Intent booth_intent = new Intent(listFragment.getActivity().getApplicationContext(),
      BoothScreen.class);
    booth_intent.putExtra("OpenBoothFrom", listFragment.getString(R.string.source_indoor_map));
    booth_intent.putExtra("eventId", listFragment.eventId);
    booth_intent.putExtra("booth_id", booth.getId());
    booth_intent.putExtra("eventName", listFragment.eventName);
    booth_intent.putExtra("booth_wishlist", booth.isWishlist());
    // CLEAR_TOP closes any activities above an existing BoothScreen in the task instead of
    // stacking another copy.
    booth_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    listFragment.startActivity(booth_intent);
    listFragment.detailPanel.setVisibility(View.INVISIBLE);
  }
}
