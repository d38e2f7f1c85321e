package com.zendalix.enjoin.view.eventdetail;

import android.view.View;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.Category;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the category list, then starts the booth search for the event. The search starts only
 * after categories have arrived.
 */
final class CategoryCallback implements Callback<ArrayList<Category>> {
    final BoothSearchActivity activity;
    final String eventId;

    CategoryCallback(BoothSearchActivity boothSearchActivity, String eventId) {
        this.activity = boothSearchActivity;
        this.eventId = eventId;
    }

    /**
     * On failure the loading screen is hidden: no categories are added and the booth search never
     * starts.
     */
    @Override  // retrofit2.Callback
    public final void onFailure(Call<ArrayList<Category>> call, Throwable th) {
        this.activity.findViewById(R.id.loading_screen).setVisibility(View.GONE);
    }

    @Override  // retrofit2.Callback
    public final void onResponse(Call<ArrayList<Category>> call, Response<ArrayList<Category>> response) {
        // An unsuccessful response also skips the booth search. Categories are appended, so a
        // second response would add them again.
        if (response.isSuccessful()) {
            this.activity.categories.addAll(response.body());
            this.activity.categoryLayout.setCategoryList(this.activity.categories);
            BoothSearchActivity activity = this.activity;
            String eventId = this.eventId;
            // The search callable runs on the background scheduler, and its result reaches the
            // observer on the main thread, where views may be touched.
            io.reactivex.Observable.fromCallable(new BoothSearchCallable(activity, eventId)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BoothSearchObserver(activity));
        } else {
            onFailure(call, null);
        }
    }
}
