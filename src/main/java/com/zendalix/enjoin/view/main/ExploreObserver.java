/*
 * Receives one explore page from the event API on the main thread and hands it to its fragment. It
 * caches the data while the list is empty, merges it into the list, and sets the list's load-more
 * state. On failure it falls back to the cached first page when nothing is shown, and both onError
 * and onComplete stop the refresh spinner.
 */
package com.zendalix.enjoin.view.main;

import com.zendalix.enjoin.model.Data;
import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import logging.Logger;

import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.ArrayList;

final class ExploreObserver implements Observer{

    final ExploreFragment fragment;

    ExploreObserver(ExploreFragment f){
        this.fragment = f;
    }

    @Override
    public void onSubscribe(Disposable d){

    }

    @Override
    public void onNext(Object data){
        ArrayList<Data> lists = (ArrayList<Data>) data;
        if (lists != null) {
            // While no rows are shown, the raw response is saved under the page-1 key that
            // loadCachedData reads, and groups is cleared before merging.
            if (fragment.items.size() == 0) {
                Type dataListType = new DataListToken().getType();
                Gson gson = new Gson();
                fragment.cache.put("explore?page=" + String.valueOf(1), gson.toJson(lists, dataListType));
                fragment.groups.clear();
            }
            fragment.mergeData(lists);
            // An empty page marks the end of the feed, so the empty view is attached and load-more
            // stops; otherwise load-more is re-armed for the next page.
            if (lists.size() == 0) {
                fragment.recyclerView.setEmptyView(fragment.emptyView);
                Logger.d("nomoreloading");
                fragment.recyclerView.showNoMore();
            } else {
                fragment.recyclerView.resetLoadState();
                Logger.d("loadmorecomplete");
                fragment.recyclerView.setLoadComplete();
            }

        }
    }

    @Override
    public void onError(Throwable e){
        if (fragment.items.size() == 0) {
            ExploreFragment.loadCachedData(fragment);
        }
        // A host lookup failure rolls back currentPage, which loadPage had already advanced, so
        // the next load-more asks for the same page again; any other error stops further loading.
        if (e instanceof UnknownHostException){
            fragment.currentPage = fragment.currentPage-1;
            fragment.recyclerView.setLoadComplete();
        } else {
            fragment.recyclerView.showNoMore();
        }
        fragment.refreshLayout.setRefreshing(false);
    }

    @Override
    public void onComplete(){
        fragment.refreshLayout.setRefreshing(false);
    }
}
