/*
 * Receives the booth floors that loadCachedBooths reads from the response cache and applies them
 * to the fragment on the main thread. A non-empty result is flattened into the fragment's booths
 * list, wishlisted first, and enables the options menu. An empty result or a read failure disables
 * the menu and points the retry button at the matching retry listener.
 */
package com.zendalix.enjoin.view.event;

import android.view.View;
import android.widget.LinearLayout;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.EventBooth;
import com.zendalix.enjoin.model.EventFloor;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

final class EventBoothObserver implements Observer {

    final EventBoothListFragment fragment;

    @Override
    public void onSubscribe( Disposable d) {
    }

    @Override
    public void onNext( Object t) {
        ArrayList<EventFloor> floors = (ArrayList<EventFloor>)t;
        if (fragment.isAdded()) {
            if (floors != null && floors.size() > 0) {
                fragment.setHasOptionsMenu(true);
                ArrayList<EventBooth> favored = new ArrayList<>();
                ArrayList<EventBooth> unfavored = new ArrayList<>();
                for (int i=0; i<floors.size(); i++) {
                    for (int i2=0; i2<floors.get(i).getBooths().size(); i2++) {
                        if (floors.get(i).getBooths().get(i2).isWishlist()) {
                            favored.add(floors.get(i).getBooths().get(i2));
                        } else {
                            unfavored.add(floors.get(i).getBooths().get(i2));
                        }
                    }
                }
                if (fragment.booths != null) {
                    // Appends rather than replaces, since loadCachedBooths clears booths before
                    // subscribing and so this fills an empty list; the adapter is not notified
                    // here.
                    fragment.booths.addAll(favored);
                    fragment.booths.addAll(unfavored);
                }
            } else {
                fragment.setHasOptionsMenu(false);
                // The listener receives this observer so a later retry can reach the same
                // fragment.
                fragment.retryButton.setOnClickListener(new EmptyRetryClickListener(this));
            }
            fragment.getActivity().runOnUiThread(new HideLoadingScreenRunnable(this));
        }
    }

    @Override
    public void onError( Throwable e) {
        // Runs when the callable returns null, which RxJava 2 signals as an error, or when it
        // throws, for example on unparsable JSON.
        fragment.setHasOptionsMenu(false);
        fragment.retryButton.setOnClickListener(new ErrorRetryClickListener(this));
        fragment.adapter.notifyDataSetChanged();
        ((LinearLayout) fragment.rootView.findViewById(R.id.loading_screen)).setVisibility(View.GONE);
    }

    @Override
    public void onComplete() {
        ((LinearLayout) fragment.rootView.findViewById(R.id.loading_screen)).setVisibility(View.GONE);
    }

    EventBoothObserver(EventBoothListFragment fragment) {
        this.fragment = fragment;
    }

}
