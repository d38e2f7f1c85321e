/*
 * Handles the favorite button on the agenda detail screen: passes the agenda to a FavoriteStore,
 * then sets the button's checked state and its on/off label from the store's answer for this
 * agenda id.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.view.View;
import android.widget.TextView;

import com.zendalix.enjoin.R;

import storage.FavoriteStore;

import org.greenrobot.eventbus.EventBus;

final class FavoriteClickListener implements View.OnClickListener {
    final AgendaDetailScreen screen;

    FavoriteClickListener(AgendaDetailScreen agendaDetailScreen) {
        screen = agendaDetailScreen;
    }

    @Override
    public final void onClick(View view) {
        FavoriteStore favoriteStore = new FavoriteStore(screen.getApplicationContext());
        favoriteStore.loadAgenda(screen.agenda);
        screen.favoriteButton.setChecked(favoriteStore.isFavorite(screen.agendaId));
        TextView textView = screen.favoriteButton;
        int i = R.string.action_favorite_off;
        if (favoriteStore.isFavorite(screen.agendaId)) {
            i = R.string.action_favorite_on;
        }
        textView.setText(screen.getString(i));
        // Posted sticky, so EventBus also delivers this marker to subscribers that register later.
        EventBus.getDefault().postSticky(new AgendaDetailScreen.EmptyMarker());
    }
}
