/*
 * Runs as a GcmNetworkManager task. When the tag is the prefetch tag and Data Saver is off, it
 * requests page 1 of the explore list. On a successful response with a body, it stores the list as
 * JSON in ResponseCache under "explore?page=1". The request is enqueued asynchronously, so
 * onRunTask returns RESULT_SUCCESS right away, before any response arrives. Errors and failures
 * are ignored and leave the cache as it was.
 */
package com.zendalix.enjoin.service;

import com.zendalix.enjoin.model.Data;
import com.zendalix.enjoin.model.EventListItem;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;
import cache.ResponseCache;
import app.data.ApiCallback;
import app.data.DataSaverUtils;

public class EventSyncService extends GcmTaskService {

    /**
     * Mirrors GcmNetworkManager's success code, so the scheduler treats the run as complete.
     */
    public static final int RESULT_SUCCESS = GcmNetworkManager.RESULT_SUCCESS;
    /**
     * Created fresh on each run and then used by the asynchronous callback after onRunTask has
     * returned.
     */
    private ResponseCache cache;

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
    }

    @Override
    public int onRunTask(TaskParams taskParams) {
        cache = new ResponseCache(getApplicationContext());
        // Prefetching runs only for this exact tag and only when Data Saver is off;
        // any other tag returns success without doing anything.
        if (taskParams.getTag().equals("prefetch|[0,60]") && !DataSaverUtils.isDataSaverOn(getApplicationContext())) {
            // The page argument 1 must match the page number in the cache key below.
            Call<ArrayList<Data>> getDatacall = app.data.AppHelpers.eventApi(getApplicationContext())
                .getExploreList(1);
            getApplicationContext();
            getDatacall.enqueue(new ApiCallback<ArrayList<Data>>() {
                @Override
                public void onResponse(Call<ArrayList<Data>> call, Response<ArrayList<Data>> response) {
                    // The superclass handler runs first; caching happens afterward, and only for a
                    // successful response with a non-null body.
                    super.onResponse(call, response);
                    if (response.isSuccessful() && response.body() != null) {
                        final Gson gson = new Gson();
                        // Stored as the list of Data, under the key the explore screen reads for its
                        // first page.
                        Type listType = TypeToken.getParameterized(ArrayList.class, Data.class).getType();
                        cache.put(
                            "explore?page=" + String.valueOf(1),
                            gson.toJson(response.body(), listType)
                        );
                    }
                }

                // A no-op, so API errors leave the cache untouched.
                @Override
                public void onApiError(Response errorResponse) {
                    //do nothing
                }

                @Override
                public void onApiSuccess(Response response) {
                    //do nothing
                }

                // Network failures are dropped silently, and any earlier cached entry stays in
                // place.
                @Override
                public void onFailure(Call<ArrayList<Data>> call, Throwable t) {
                    //do nothing
                }
            });
        }
        // Returned for every tag, with Data Saver on or off, and whatever the later response is.
        return RESULT_SUCCESS;
    }
}
