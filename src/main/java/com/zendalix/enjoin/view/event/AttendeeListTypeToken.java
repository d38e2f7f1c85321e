/*
 * Captures the generic ArrayList<Attendee> type so Gson can rebuild cached attendee pages from
 * JSON.
 */
package com.zendalix.enjoin.view.event;

import com.zendalix.enjoin.model.Attendee;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class AttendeeListTypeToken extends TypeToken<ArrayList<Attendee>> {
}
