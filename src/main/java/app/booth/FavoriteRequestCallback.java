/*
 * Handles the server reply to a request that marks a booth as a favorite, and keeps the fragment's
 * wishlist toggle in step with the result. On success it checks the toggle, sets the fragment's
 * favorite flag, and posts a sticky LabelFlag event for the booth id. It also sends an analytics
 * event when that event is enabled. On an API error or a transport failure it unchecks the toggle
 * and shows a toast.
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

final class FavoriteRequestCallback extends ApiCallback<ResponseBody> {
    final BoothDetailFragment fragment;

    FavoriteRequestCallback(BoothDetailFragment fragment, FragmentActivity activity) {
        super(activity);
        this.fragment = fragment;
    }

    @Override
    public void onApiError(Response apiResponse) {
        // Favorite failed
        fragment.wishlistToggle.setChecked(false);
        // The toggle is reset even when the fragment is detached. The toast needs an attached
        // fragment, because it uses the fragment's activity and resources.
        if (fragment.isAdded()) {
            Toast.makeText(fragment.getActivity(),
                    fragment.getResources().getString(R.string.toast_cannot_add_favorite),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onApiSuccess(Response apiResponse) {
        // Favorite success
        fragment.wishlistToggle.setChecked(true);
        // The favorite flag changes only here, so a failed request leaves its earlier value in
        // place.
        fragment.favorite = true;
        if (fragment.isAdded()) {
            // postSticky keeps the latest LabelFlag on the bus, so a subscriber that registers
            // later still receives this booth's new state.
            EventBus.getDefault().postSticky(new BoothDetailFragment.LabelFlag(fragment.boothId,
                    true));

            // Properties are built only when this event is enabled. A JSONException while filling
            // them is logged, and the event is not tracked.
            if (Analytics.isEnabled(fragment.getString(R.string.event_favorite_booth))) {
                try {
                    JSONObject properties = new JSONObject();
                    properties.put(fragment.getString(R.string.param_event), fragment.eventName);
                    properties.put(fragment.getString(R.string.param_booth), fragment.booth.getName());

                    Analytics.getInstance(fragment.getActivity()).track(fragment.getString(R.string.event_favorite_booth), properties);

                } catch (JSONException e) {
                    Logger.error("Unable to add properties to JSONObject", e);
                }
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
        // A transport failure is handled like an API error: the toggle goes back to unchecked and
        // the same toast appears.
        fragment.wishlistToggle.setChecked(false);
        if (fragment.isAdded()) {
            Toast.makeText(fragment.getActivity(),
                    fragment.getResources().getString(R.string.toast_cannot_add_favorite),
                    Toast.LENGTH_LONG).show();
        }
    }
}
