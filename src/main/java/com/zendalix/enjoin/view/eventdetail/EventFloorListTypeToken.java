/*
 * Gson type token capturing the generic ArrayList<EventFloor> type, which a plain class literal
 * cannot express after erasure.
 */
package com.zendalix.enjoin.view.eventdetail;

import com.zendalix.enjoin.model.EventFloor;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class EventFloorListTypeToken extends TypeToken<ArrayList<EventFloor>> {
    EventFloorListTypeToken() {
    }
}
