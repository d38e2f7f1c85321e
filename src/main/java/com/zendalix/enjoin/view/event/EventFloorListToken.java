/*
 * Gson type token for an ArrayList of EventFloor, so the element type survives erasure when
 * parsing JSON.
 */
package com.zendalix.enjoin.view.event;

import com.zendalix.enjoin.model.EventFloor;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class EventFloorListToken
        extends TypeToken<ArrayList<EventFloor>> {
}
