/*
 * Captures the generic type ArrayList<EventFloor> so Gson keeps the element type when it
 * deserializes a list.
 */
package com.zendalix.enjoin.view.event;

import com.zendalix.enjoin.model.EventFloor;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class EventFloorListToken2 extends TypeToken<ArrayList<EventFloor>> {

    EventFloorListToken2() {
    }
}
