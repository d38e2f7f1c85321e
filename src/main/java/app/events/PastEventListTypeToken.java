/*
 * Carries the ArrayList<EventListItem> generic type for Gson.
 */
package app.events;

import com.zendalix.enjoin.model.EventListItem;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class PastEventListTypeToken extends TypeToken<ArrayList<EventListItem>> {
}
