/*
 * Retrofit callback for EventSearchActivity's category request. On success it appends the
 * categories, refreshes the adapter, stores the list as JSON in the activity's eventApi under
 * "category/event" and hides the loading view. A transport failure or an API error falls back to
 * EventSearchActivity.populateCategories.
 */
package com.zendalix.enjoin.view.event;

import android.app.Activity;

import app.data.ApiCallback;

import com.zendalix.enjoin.model.Category;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;

import retrofit2.Call;
import retrofit2.Response;

final class CategoryListCallback extends ApiCallback<ArrayList<Category>> {
  final EventSearchActivity activity;
  CategoryListCallback(EventSearchActivity searchActivity, Activity act) {
    super(act);
    activity = searchActivity;
  }

  @Override public void onFailure(Call<ArrayList<Category>> call, Throwable t) {
    EventSearchActivity.populateCategories(activity);
  }

  @Override public void onApiSuccess(Response response) {
    // The list is appended to and not cleared, so a second success adds the same categories again.
    activity.categories.addAll((Collection) response.body());
    activity.categoryAdapter.notifyDataSetChanged();
    Gson gson = new Gson();
    activity.eventApi.put("category/event", gson.toJson(response.body(), TypeToken
      .getParameterized(ArrayList.class, Category.class).getType()));
    activity.loadingView
      .setVisibility(android.view.View.GONE);
  }

  @Override public void onApiError(Response resp) {
    EventSearchActivity.populateCategories(activity);
  }
}
