/*
 * Retrofit callback for the promotion detail request that PromotionDetailFragment starts. A
 * successful body is stored on the fragment and bound to its views. The promotion-view analytics
 * event is sent when that event is enabled. Every outcome, whether API error, success or transport
 * failure, ends by hiding the fragment's loading screen.
 */
package app.booth;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import analytics.Analytics;
import app.data.ApiCallback;
import logging.Logger;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.PromotionDetail;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

final class PromotionDetailCallback extends ApiCallback<PromotionDetail> {
    final PromotionDetailFragment fragment;

    PromotionDetailCallback(PromotionDetailFragment f, FragmentActivity a) {
        super(a);
        fragment = f;
    }

    @Override
    public final void onApiError(Response response) {
        fragment.loadingScreen.setVisibility(View.GONE);
    }

    @Override
    public final void onApiSuccess(Response response) {
        // Stored before the isAdded check, so the result is kept even when binding is skipped for
        // a detached fragment.
        fragment.promotionDetail = (PromotionDetail)response.body();
        if (fragment.isAdded()) {
            fragment.bindPromotionDetail();
            if (Analytics.isEnabled(fragment.getString(R.string.event_view_promotion))) {
                try {
                    JSONObject properties = new JSONObject();
                    // The source is added only when the fragment was opened with one; the booth
                    // name is likewise left out when the promotion has no booth.
                    if (fragment.openPromotionFrom != null) {
                        properties.put(fragment.getString(R.string.param_source), fragment.openPromotionFrom);
                    }
                    properties.put(fragment.getString(R.string.param_event), fragment.eventName);
                    if (fragment.promotionDetail.getBooth() != null) {
                        properties.put(fragment.getString(R.string.param_booth), fragment.promotionDetail.getBooth().getName());
                    }
                    properties.put(fragment.getString(R.string.param_promotion), fragment.promotionDetail.getId());
                    Analytics.getInstance(fragment.getActivity()).track(fragment.getString(R.string.event_view_promotion), properties);
                } catch (final JSONException e) {
                    Logger.error("Unable to add properties to JSONObject", e);
                }
            }
        }
        fragment.loadingScreen.setVisibility(View.GONE);
    }

    @Override
    public final void onFailure(Call<PromotionDetail> call, Throwable t) {
        fragment.loadingScreen.setVisibility(View.GONE);
    }
}
