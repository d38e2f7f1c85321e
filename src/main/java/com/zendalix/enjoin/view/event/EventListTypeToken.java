/*
 * Gson type token for ArrayList<EventListItem>, used to deserialize cached event lists.
 */
package com.zendalix.enjoin.view.event;

import com.zendalix.enjoin.model.EventListItem;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class EventListTypeToken extends TypeToken<ArrayList<EventListItem>> {
}
