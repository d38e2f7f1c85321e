/*
 * Handles the response to unsaving an event from EventDashboardFragment. A success posts a sticky
 * SavedEventSuccess. Then, while the dashboard is attached and its activity is not finishing, it
 * cancels the event's reminder, tracks the unsave and shows the item as unsaved. A transport
 * failure or an API error dismisses the status dialog if present, refreshes the event when its
 * action is shown, and restores the saved state.
 */
package com.zendalix.enjoin.view.event;

import androidx.fragment.app.FragmentActivity;

import app.data.ApiCallback;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.SavedEventSuccess;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import logging.Logger;
import analytics.Analytics;
import storage.EventReminderScheduler;

final class UnsaveEventCallback extends ApiCallback<ResponseBody> {
  final EventDashboardFragment dashboard;

  UnsaveEventCallback(EventDashboardFragment dashFrag, FragmentActivity act) {
    super(act);
    dashboard = dashFrag;
  }

  @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
    if (dashboard.isAdded() && !dashboard.getActivity().isFinishing() && dashboard.cardStatusDialog != null) {
      dashboard.cardStatusDialog.dismiss();
    }
    if (dashboard.showAction && dashboard.isAdded()) {
      dashboard.refreshEvent();
    }
    // The request did not go through, so the item goes back to saved with the bookmark icon.
    dashboard.dashboardItem.setIs_saved(true);
    dashboard.bookmarkButton.setImageResource(R.drawable.ic_bookmark);
  }

  @Override public void onApiSuccess(Response response) {
    // Posted before the attach check, so sticky subscribers see it even after the dashboard is
    // detached.
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new SavedEventSuccess());
    if (dashboard.isAdded() && !dashboard.getActivity().isFinishing()) {
      EventReminderScheduler eventReminderScheduler = new EventReminderScheduler(dashboard.getContext());
      // The reminder is cancelled by eventInfo's id, whereas SaveEventCallback schedules it from
      // eventListItem.
      eventReminderScheduler.cancel(dashboard.eventInfo.getId());

      if(Analytics.isEnabled(dashboard.getString(R.string.event_unsave_event))) {
        try {
          JSONObject props = new JSONObject();
          props.put(dashboard.getString(R.string.param_source), dashboard.getString(R.string.source_dashboard));
          if(dashboard.eventListItem != null && dashboard.eventListItem.getName() != null) {
            props.put(dashboard.getString(R.string.param_event), dashboard.eventListItem.getName());
          }
          Analytics.getInstance(dashboard.getActivity()).track(dashboard.getString(R.string.event_unsave_event), props);
        } catch (JSONException e) {
          // A JSON error is only logged, and the item is still marked unsaved below.
          Logger.error("Unable to add properties to JSONObject", e);
        }
      }
      dashboard.dashboardItem.setIs_saved(false);
      dashboard.bookmarkButton.setImageResource(R.drawable.ic_not_bookmark);

    }
  }

  @Override public void onApiError(Response resp) {
    if (dashboard.isAdded() && !dashboard.getActivity().isFinishing() && dashboard.cardStatusDialog != null) {
      dashboard.cardStatusDialog.dismiss();
    }
    if (dashboard.showAction && dashboard.isAdded()) {
      dashboard.refreshEvent();
    }
    // As in onFailure, the item goes back to saved because the server rejected the unsave.
    dashboard.dashboardItem.setIs_saved(true);
    dashboard.bookmarkButton.setImageResource(R.drawable.ic_bookmark);
  }
}
