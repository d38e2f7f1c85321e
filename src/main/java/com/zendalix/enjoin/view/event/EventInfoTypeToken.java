/*
 * Gives Gson the EventInfo type for reading cached event details.
 */
package com.zendalix.enjoin.view.event;

import com.zendalix.enjoin.model.EventInfo;
import com.google.gson.reflect.TypeToken;

final class EventInfoTypeToken extends TypeToken<EventInfo> {
}
