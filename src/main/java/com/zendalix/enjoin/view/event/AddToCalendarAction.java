/*
 * Opens the device calendar's edit screen for the event shown on the dashboard, with its start and
 * end times, name and URL filled in. The event is read through the SaveEventCallback's dashboard
 * fragment, which also starts the activity. A click before the dashboard item has loaded does
 * nothing.
 */
package com.zendalix.enjoin.view.event;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import app.data.DebouncedClickListener;

import com.zendalix.enjoin.model.EventDashboardItem;

import java.util.Calendar;
import java.util.Date;

import logging.Logger;

final class AddToCalendarAction extends DebouncedClickListener {
    // Fields

    final SaveEventCallback presenter;

    // Constructors

    AddToCalendarAction(SaveEventCallback saveEventCallback) {
        super();
        this.presenter = saveEventCallback;
    }

    // Public

    @Override
    public final void onDebouncedClick() {
        // No item has loaded yet, so there are no times to send and the click is ignored.
        if (this.presenter.dashboard.dashboardItem != null) {
            EventDashboardFragment eventDashboardFragment = this.presenter.dashboard;
            EventDashboardItem eventDashboardItem = eventDashboardFragment.dashboardItem;
            Calendar instance = Calendar.getInstance();
            // Start and end dates are stored in seconds. Each is widened to long before the
            // multiply, so the milliseconds product cannot overflow int: 90 s becomes 90,000 ms.
            instance.setTime(new Date(((long) eventDashboardItem.getStartdate()) * 1000));
            long timeInMillis = instance.getTimeInMillis();
            Calendar instance2 = Calendar.getInstance();
            instance2.setTime(new Date(((long) eventDashboardItem.getEnddate()) * 1000));
            long timeInMillis2 = instance2.getTimeInMillis();
            try {
                // These are the calendar provider's EDIT action, event item MIME type and
                // beginTime/endTime/title/description extras. They let the user review the event
                // before saving it.
                Intent intent = new Intent("android.intent.action.EDIT");
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("beginTime", timeInMillis);
                intent.putExtra("endTime", timeInMillis2);
                intent.putExtra("title", eventDashboardItem.getName());
                intent.putExtra("description", eventDashboardItem.getUrl());
                eventDashboardFragment.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // With no calendar app to take the intent, the error is only logged and the user
                // sees nothing.
                Logger.logError("ActivityNotFoundException", e);
            }
        }
    }
}
