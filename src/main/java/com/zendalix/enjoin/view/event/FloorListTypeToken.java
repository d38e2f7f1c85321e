/*
 * Gson type token that keeps the generic ArrayList<EventFloor> type for parsing lists of floors.
 */
package com.zendalix.enjoin.view.event;

import com.zendalix.enjoin.model.EventFloor;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class FloorListTypeToken extends TypeToken<ArrayList<EventFloor>> {}
