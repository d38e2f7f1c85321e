/*
 * Handles the server reply to a request that removes a booth from favorites, as the inverse of the
 * favorite callback. On success it unchecks the wishlist toggle, clears the fragment's favorite
 * flag, and posts a sticky LabelFlag with false for the booth id. It also sends an analytics event
 * when that event is enabled. On an API error or a transport failure it re-checks the toggle and
 * shows a toast.
 */
package app.booth;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import analytics.Analytics;
import app.data.ApiCallback;
import logging.Logger;

import com.zendalix.enjoin.R;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

final class UnfavoriteRequestCallback extends ApiCallback<ResponseBody> {
    final BoothDetailFragment fragment;

    UnfavoriteRequestCallback(BoothDetailFragment fragment, FragmentActivity activity) {
        super(activity);
        this.fragment = fragment;
    }

    @Override
    public void onApiSuccess(Response apiResponse) {
        // Unfavorite success
        fragment.wishlistToggle.setChecked(false);
        // The favorite flag is cleared only on success, so a failed removal leaves the booth
        // marked as favorite.
        fragment.favorite = false;
        if (fragment.isAdded()) {
            // The sticky post keeps the latest state available to subscribers that register after
            // this reply.
            EventBus.getDefault().postSticky(new BoothDetailFragment.LabelFlag(fragment.boothId,
                    false));

            // Properties are the event name and the booth name. A JSONException is logged, and the
            // event is then not tracked.
            if (Analytics.isEnabled(fragment.getString(R.string.event_unfavorite_booth))) {
                try {
                    JSONObject properties = new JSONObject();
                    properties.put(fragment.getString(R.string.param_event), fragment.eventName);
                    properties.put(fragment.getString(R.string.param_booth), fragment.booth.getName());

                    Analytics.getInstance(fragment.getActivity()).track(fragment.getString(R.string.event_unfavorite_booth), properties);

                } catch (JSONException e) {
                    Logger.error("Unable to add properties to JSONObject", e);
                }
            }
        }
    }

    @Override
    public void onApiError(Response apiResponse) {
        // Unfavorite failed
        fragment.wishlistToggle.setChecked(true);
        // The toggle is restored to checked above even when the fragment is detached; the toast
        // needs an attached fragment.
        if (fragment.isAdded()) {
            Toast.makeText(fragment.getActivity(),
                    fragment.getResources().getString(R.string.toast_cannot_remove_favorite),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
        // A transport failure is treated like an API error, so the toggle shows the booth as still
        // favorite.
        fragment.wishlistToggle.setChecked(true);
        if (fragment.isAdded()) {
            Toast.makeText(fragment.getActivity(),
                    fragment.getResources().getString(R.string.toast_cannot_remove_favorite),
                    Toast.LENGTH_LONG).show();
        }
    }
}
