/*
 * A second Gson type token for ArrayList<EventFloor>, the same as FloorListTypeToken.
 */
package com.zendalix.enjoin.view.event;

import com.zendalix.enjoin.model.EventFloor;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class FloorListTypeTokenCopy extends TypeToken<ArrayList<EventFloor>> {}
