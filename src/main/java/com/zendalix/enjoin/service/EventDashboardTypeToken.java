/*
 * Gson TypeToken subclass that carries EventDashboardItem as a reflected type.
 */
package com.zendalix.enjoin.service;

import com.zendalix.enjoin.model.EventDashboardItem;
import com.google.gson.reflect.TypeToken;

final class EventDashboardTypeToken extends TypeToken<EventDashboardItem> {
}
