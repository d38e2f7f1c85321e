/*
 * A Gson TypeToken subclass that captures ArrayList<EventFloor> as a reflected generic type.
 */
package com.zendalix.enjoin.view.event;

import com.zendalix.enjoin.model.EventFloor;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class EventFloorListTypeToken extends TypeToken<ArrayList<EventFloor>> {
}
