/*
 * Captures the generic ArrayList<EventAgenda> type so Gson can deserialise agenda lists.
 */
package com.zendalix.enjoin.view.event;

import com.zendalix.enjoin.model.EventAgenda;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class EventAgendaListTypeToken extends TypeToken<ArrayList<EventAgenda>> {
}
