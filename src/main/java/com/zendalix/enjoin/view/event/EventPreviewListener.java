/*
 * Preview handler that ignores both views and opens EventDetailScreen for the dashboard's
 * eventListItem, passing its name as the toolbar title and its id as event_id.
 */
package com.zendalix.enjoin.view.event;

import android.content.Intent;
import android.view.View;

import com.zendalix.enjoin.customview.EventInfoPreviewPanel;
import com.zendalix.enjoin.view.core.EventDetailScreen;

final class EventPreviewListener implements EventInfoPreviewPanel.OnPreviewListener {
    final EventDashboardFragment dashboard;

    EventPreviewListener(EventDashboardFragment dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onPreview(View view, View shared) {
        Intent intent = new Intent(dashboard.getActivity(), EventDetailScreen.class);
        intent.putExtra("toolbar_title", dashboard.eventListItem.getName());
        intent.putExtra("event_id", dashboard.eventListItem.getId());
        // A fixed dashboard_id of 1 is sent with every preview from this listener.
        intent.putExtra("dashboard_id", 1);
        dashboard.startActivity(intent);
    }
}
