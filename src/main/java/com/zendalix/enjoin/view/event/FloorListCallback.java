/*
 * Callback for IndoorMapFragment's booth request. A success replaces the fragment's floors, calls
 * onFloorsLoaded and, when the list is non-empty, caches its JSON under the same key that
 * fetchBooths reads. A failure or an API error falls back to fetchBooths and its cached copy.
 */
package com.zendalix.enjoin.view.event;

import androidx.fragment.app.FragmentActivity;

import app.data.ApiCallback;

import com.zendalix.enjoin.model.EventFloor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

final class FloorListCallback extends ApiCallback<ArrayList<EventFloor>> {
  final IndoorMapFragment indoorMap;
  FloorListCallback(IndoorMapFragment fragment, FragmentActivity act) {
    super(act);
    indoorMap = fragment;
  }

  @Override public void onFailure(Call<ArrayList<EventFloor>> call, Throwable t) {
    indoorMap.fetchBooths();
  }

  @Override public void onApiSuccess(Response response) {
    ArrayList<EventFloor> feeds = (ArrayList<EventFloor>) response.body();
    indoorMap.floors.clear();
    indoorMap.floors.addAll(feeds);
    indoorMap.onFloorsLoaded();

    // Empty lists are not written, so an earlier non-empty cache entry stays in place.
    if (feeds.size() > 0) {
      Gson gson = new Gson();
      indoorMap.cache.put("event/booth?id=" + indoorMap.eventId, gson.toJson(feeds,
        TypeToken.getParameterized(ArrayList.class, EventFloor.class).getType()));
    }
  }

  @Override public void onApiError(Response resp) {
    indoorMap.fetchBooths();
  }
}
