/*
 * Applies one page of promotion results to PromotionListFragment. Each callback keeps the page it
 * asked for, and a success is used only when that page is above the fragment's current page. Page
 * 1 clears the list first. A non-empty page is appended and marks the load complete, and an empty
 * one shows "no more". Every outcome hides the loading view.
 */
package com.zendalix.enjoin.view.event;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.data.ApiCallback;

import com.zendalix.enjoin.model.Promotion;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

final class PromotionListCallback extends ApiCallback<ArrayList<Promotion>> {
    /**
     * The page number this request asked for, set when the request was made.
     */
    final int page;
    final PromotionListFragment fragment;

    PromotionListCallback(PromotionListFragment fragment, FragmentActivity fragmentActivity, int page) {
        super(fragmentActivity);
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public final void onApiError(Response response) {
        this.fragment.loadingView.setVisibility(View.GONE);
    }

    @Override
    public final void onApiSuccess(Response response) {
        this.fragment.loadingView.setVisibility(View.GONE);
        ArrayList arrayList = (ArrayList) response.body();
        int i = this.fragment.page;
        int i2 = this.page;
        // With the fragment at page 2, a reply for page 2 or 1 is ignored. A reply for page 3 is
        // applied and moves the fragment to page 3.
        if (i < i2) {
            // Page 1 is a fresh load, either the first one or a retry that reset page to 0, so the
            // old promotions go.
            if (i2 == 1) {
                this.fragment.promotions.clear();
                this.fragment.adapter.notifyDataSetChanged();
            }
            if (arrayList != null) {
                // Only a newer page with a body is recorded; a late answer or one without a body
                // leaves the page as it was.
                this.fragment.page = this.page;
                if (!arrayList.isEmpty()) {
                    this.fragment.adapter.addPromotions(arrayList);
                    this.fragment.recyclerView.setLoadComplete();
                } else {
                    // An empty newer page still advances the page before "no more" is shown.
                    this.fragment.recyclerView.showNoMore();
                }
            }
        }
    }

    @Override
    public final void onFailure(Call<ArrayList<Promotion>> call, Throwable th) {
        this.fragment.loadingView.setVisibility(View.GONE);
    }
}
