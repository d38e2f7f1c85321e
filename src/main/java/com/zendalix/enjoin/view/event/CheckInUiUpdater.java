/*
 * Runnable for the dashboard fragment held by an EventDashboardCallback. While the fragment is
 * attached, it shows the "going" status in the card status dialog if that dialog is visible, hides
 * the action button and reveals the check-in caption.
 */
package com.zendalix.enjoin.view.event;

import android.view.View;
import android.widget.TextView;

import com.zendalix.enjoin.R;

final class CheckInUiUpdater implements Runnable {
  final EventDashboardCallback holder;

  CheckInUiUpdater(EventDashboardCallback dashCb) {
    holder = dashCb;
  }

  public void run() {
    // The attach check comes first because getActivity() and rootView are used below and can be
    // null once the fragment is detached.
    if (holder.fragment.isAdded()) {

      if (holder.fragment.cardStatusDialog != null && holder.fragment.cardStatusDialog.isVisible()) {

        holder.fragment.cardStatusDialog.showStatus(holder.fragment.getActivity().getString(R.string.dialog_i_am_going_this_event));
      }
      holder.fragment.actionButton.setVisibility(View.GONE);

      TextView checkInView = (TextView) holder.fragment.rootView.findViewById(R.id.event_dashboard_screen_check_in);
      checkInView.setText(holder.fragment.getActivity().getString(R.string.caption_i_am_going));
      checkInView.setVisibility(View.VISIBLE);
    }

  }
}
