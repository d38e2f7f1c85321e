/*
 * Handles the result of one gallery page request started by EventGalleryFragment.loadPage. On
 * success it appends the page to the fragment's shared list, advances currentPage, hides loading
 * and caches the body under the key the fragment reads. API errors and transport failures both
 * fall back to showCachedPage for the same page.
 */
package com.zendalix.enjoin.view.event;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.data.ApiCallback;

import com.zendalix.enjoin.model.GalleryItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

final class GalleryPageCallback extends ApiCallback<ArrayList<GalleryItem>>
{
    final EventGalleryFragment fragment;
    final int page;
    final String eventId;

    GalleryPageCallback(EventGalleryFragment fragment, FragmentActivity activity, int page, String eventId)
    {
        super(activity);
        this.fragment = fragment;
        this.page = page;
        this.eventId = eventId;
    }

    @Override
    public final void onApiError(Response response) {
        fragment.showCachedPage(page);
    }

    @Override
    public final void onApiSuccess(Response response)
    {
        ArrayList<GalleryItem> galleryItems = (ArrayList<GalleryItem>) response.body();
        // Page 1 clears the list first, so a retry or reload starts over instead of appending
        // duplicates.
        if(page == 1)
        {
            fragment.items.clear();
            fragment.adapter.notifyDataSetChanged();
        }
        // This drops stale or repeated responses. For example, with currentPage 2, a second
        // response for page 2 appends nothing. currentPage still moves forward when the body is
        // null.
        if(fragment.currentPage < page)
        {
            fragment.currentPage = page;
            if(galleryItems != null)
            {
                fragment.items.addAll(galleryItems);
                fragment.adapter.notifyItemRangeInserted(fragment.items.size() - galleryItems.size(), galleryItems.size());
            }
        }
        if(fragment.loadingScreen != null)
            fragment.loadingScreen.setVisibility(View.GONE);

        Gson gson = new Gson();
        // A null body is stored as the JSON text "null". Gson reads that text back as null, so
        // showCachedPage then appends nothing.
        if(fragment.cache != null)
            fragment.cache.put("event/gallery?id="+eventId+"&page="+String.valueOf(page), gson.toJson(galleryItems, TypeToken.getParameterized(ArrayList.class, GalleryItem.class).getType()));
    }

    @Override
    public final void onFailure(Call<ArrayList<GalleryItem>> call, Throwable t) {
        fragment.showCachedPage(page);
    }
}
