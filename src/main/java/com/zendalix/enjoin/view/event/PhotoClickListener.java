/*
 * Click handler that starts PhotoViewActivity with the venue map URL taken from the
 * EventInfoImageListener that owns it.
 */
package com.zendalix.enjoin.view.event;

import android.content.Intent;
import android.view.View;

import com.zendalix.enjoin.view.eventdetail.PhotoViewActivity;

// Opens the venue map image in the photo viewer
final class PhotoClickListener implements View.OnClickListener {
    final EventInfoImageListener parent;

    PhotoClickListener(final EventInfoImageListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(final View view) {
        // The holder fragment supplies both the intent's context and the startActivity call, and
        // both are read at click time.
        final Intent intent = new Intent(this.parent.holder.getActivity(), PhotoViewActivity.class);
        intent.putExtra("url", this.parent.info.getVenue().getMap());
        this.parent.holder.startActivity(intent);
    }
}
