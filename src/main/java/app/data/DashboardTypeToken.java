/*
 * Gson type token that postNotification uses to parse a cached dashboard JSON string back into an
 * EventDashboardItem.
 */
package app.data;

import com.zendalix.enjoin.model.EventDashboardItem;
import com.google.gson.reflect.TypeToken;

public final class DashboardTypeToken extends TypeToken<EventDashboardItem> {
}
