/*
 * Opens the booth detail screen when a booth on the indoor map is tapped, then hides the given
 * frame layout. The extras carry the event id and name, read from the activity's fields at click
 * time, plus the booth's id, its wishlist flag and a source label taken from a string resource.
 */
package com.zendalix.enjoin.view.event;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.ClusterEventBooth;
import com.zendalix.enjoin.view.eventdetail.BoothScreen;

final class BoothClickListener implements View.OnClickListener
{
    final EventIndoorMapActivity activity;
    final ClusterEventBooth booth;
    final FrameLayout layout;

    BoothClickListener(EventIndoorMapActivity activity, ClusterEventBooth booth, FrameLayout layout) {
        this.activity = activity;
        this.booth = booth;
        this.layout = layout;
    }

    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent(activity.getApplicationContext(), BoothScreen.class);
        intent.putExtra("OpenBoothFrom", activity.getString(R.string.source_indoor_map));
        intent.putExtra("eventId", activity.eventId);
        intent.putExtra("booth_id", booth.getId());
        intent.putExtra("eventName", activity.eventName);
        intent.putExtra("booth_wishlist", booth.isWishlist());
        // With CLEAR_TOP, if a BoothScreen is already in the task, the activities above it are
        // removed and that instance is reused instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // The layout is hidden only after startActivity returns. INVISIBLE still keeps its space
        // in the layout.
        layout.setVisibility(View.INVISIBLE);
    }
}
