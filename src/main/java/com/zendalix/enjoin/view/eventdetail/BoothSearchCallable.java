/*
 * Background task that fetches an event's booth data by id through the activity's data manager and
 * parses the JSON into a list of EventFloor objects, whose floors carry the booths.
 */
package com.zendalix.enjoin.view.eventdetail;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.Callable;

final class BoothSearchCallable implements Callable<Object> {
    final BoothSearchActivity activity;
    final String eventId;

    BoothSearchCallable(BoothSearchActivity boothSearchActivity, String eventId) {
        activity = boothSearchActivity;
        this.eventId = eventId;
    }

    @Override
    public final Object call() throws Exception {
        String json = this.activity.dataManager.get("event/booth?id=" + this.eventId);
        Gson gson = new Gson();
        // A null body parses to null rather than an empty list.
        ArrayList eventFloors = (ArrayList) gson.fromJson(json, new EventFloorListTypeToken().getType());
        return eventFloors;
    }
}
