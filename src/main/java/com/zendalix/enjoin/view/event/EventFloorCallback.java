/*
 * Handles the floor list response for the indoor map screen. A success with a body replaces the
 * fragment's floors, shows them and caches non-empty lists as JSON under
 * "event/booth?id=<eventId>". API errors and network failures both go to the fragment's
 * loadFloorsFromNetwork.
 */
package com.zendalix.enjoin.view.event;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.data.ApiCallback;

import com.zendalix.enjoin.model.EventFloor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

final class EventFloorCallback extends ApiCallback<ArrayList<EventFloor>> {
    final EventIndoorMapFragment fragment;

    EventFloorCallback(EventIndoorMapFragment fragment, FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        this.fragment = fragment;
    }

    @Override
    public final void onApiError(Response response) {
        // The loading screen is not hidden on this path. It stays up while loadFloorsFromNetwork
        // runs.
        this.fragment.loadFloorsFromNetwork();
    }

    @Override
    public final void onApiSuccess(Response response) {
        ArrayList arrayList = (ArrayList) response.body();
        // A null body leaves floors unchanged, but the loading screen is still hidden below.
        if (arrayList != null) {
            // Clearing before addAll replaces the list rather than appending to it.
            this.fragment.floors.clear();
            this.fragment.floors.addAll(arrayList);
            this.fragment.showFloors();
            // An empty list is not cached, so any earlier cached list for this event is kept.
            if (arrayList.size() > 0) {
                Gson gson = new Gson();
                // getParameterized builds the ArrayList<EventFloor> type, so Gson serializes the
                // elements as EventFloor.
                this.fragment.requestClient.put(
                        new StringBuilder("event/booth?id=").append(this.fragment.eventId).toString(),
                        gson.toJson(arrayList, TypeToken.getParameterized(ArrayList.class, EventFloor.class).getType()));
            }
        }
        this.fragment.loadingScreen.setVisibility(View.GONE);
    }

    @Override
    public final void onFailure(Call<ArrayList<EventFloor>> call, Throwable th) {
        this.fragment.loadFloorsFromNetwork();
    }
}
