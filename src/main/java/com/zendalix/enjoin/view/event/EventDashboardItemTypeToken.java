/*
 * A Gson TypeToken subclass that captures EventDashboardItem as a reflected type.
 */
package com.zendalix.enjoin.view.event;

import com.zendalix.enjoin.model.EventDashboardItem;
import com.google.gson.reflect.TypeToken;

final class EventDashboardItemTypeToken extends TypeToken<EventDashboardItem> {
}
