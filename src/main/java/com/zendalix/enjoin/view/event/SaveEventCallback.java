/*
 * Handles the response to saving an event from EventDashboardFragment. A success posts a sticky
 * SavedEventSuccess. Then, only while the dashboard is attached and its activity is not finishing,
 * it schedules the event reminder, tracks analytics, marks the item saved with the bookmark icon
 * and offers an add-to-calendar Snackbar. A failure or an API error reverts the item and icon to
 * unsaved.
 */
package com.zendalix.enjoin.view.event;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import androidx.fragment.app.FragmentActivity;

import app.data.ApiCallback;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.SavedEventSuccess;
import com.google.android.material.snackbar.Snackbar;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import logging.Logger;
import analytics.Analytics;
import storage.EventReminderScheduler;

final class SaveEventCallback extends ApiCallback<ResponseBody> {
  final EventDashboardFragment dashboard;

  SaveEventCallback(EventDashboardFragment dashFrag, FragmentActivity act) {
    super(act);
    dashboard = dashFrag;
  }

  /**
   * A transport failure only reverts the saved flag and icon; unlike onApiError, it leaves the
   * status dialog open and does not refresh.
   */
  @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
    dashboard.dashboardItem.setIs_saved(false);
    dashboard.bookmarkButton.setImageResource(R.drawable.ic_not_bookmark);
  }

  @Override public void onApiSuccess(Response response) {
    // Posted before the attach check, so sticky subscribers learn of the save even when the
    // dashboard is gone.
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new SavedEventSuccess());
    if (dashboard.isAdded() && !dashboard.getActivity().isFinishing()) {
      EventReminderScheduler eventReminderScheduler = new EventReminderScheduler(dashboard.getContext());
      eventReminderScheduler.schedule(dashboard.eventListItem);
      // Tracked only when the save-event name is enabled; the event name property is added only
      // when the list item and its name exist.
      if(Analytics.isEnabled(dashboard.getString(R.string.event_save_event))) {
        try {
          JSONObject props = new JSONObject();
          props.put(dashboard.getString(R.string.param_source), dashboard.getString(R.string.source_dashboard));
          if(dashboard.eventListItem != null && dashboard.eventListItem.getName() != null) {
            props.put(dashboard.getString(R.string.param_event), dashboard.eventListItem.getName());
          }

          Analytics.getInstance(dashboard.getActivity()).track(dashboard.getString(R.string.event_save_event), props);
        } catch (JSONException e) {
          // A JSON error is only logged, and the state and Snackbar updates below still run.
          Logger.error("Unable to add properties to JSONObject", e);
        }
      }
      dashboard.dashboardItem.setIs_saved( true );
      dashboard.bookmarkButton.setImageResource(R.drawable.ic_bookmark);
      if (dashboard.isAdded() && !dashboard.getActivity().isFinishing()) {
        String msg = dashboard.getString(R.string.alertdialog_do_you_want_to_add_this_event_to_your_calendar);
        SpannableStringBuilder hello = new SpannableStringBuilder().append(msg);
        ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.WHITE);
        // The exclusive span covers 0 through msg.length(), which colours the whole message white.
        hello.setSpan(fcsRed, 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 8000 is a custom duration in milliseconds, longer than Snackbar.LENGTH_LONG.
        Snackbar calendarSnackbar = Snackbar.make(dashboard.coordinatorLayout, hello,  8000 );
        calendarSnackbar.setAction(dashboard.getString(R.string.action_add_to_my_calendar),
          new AddToCalendarAction(this));
        calendarSnackbar.show();
      }
    }
  }

  @Override public void onApiError(Response resp) {
    if (dashboard.isAdded() && !dashboard.getActivity().isFinishing() && dashboard.cardStatusDialog != null) {
      dashboard.cardStatusDialog.dismiss();
    }
    // The event is refreshed only when the dashboard shows its action and is attached.
    if (dashboard.showAction && dashboard.isAdded()) {
      dashboard.refreshEvent();
    }
    dashboard.dashboardItem.setIs_saved(false);
    dashboard.bookmarkButton.setImageResource(R.drawable.ic_not_bookmark);
  }
}
