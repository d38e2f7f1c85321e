/*
 * Receives the list of floors loaded for booth search and flattens every floor's booths into the
 * activity's booth list, clearing any earlier filter result. The loading screen is hidden when the
 * stream completes or fails.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.view.View;
import android.widget.LinearLayout;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.EventFloor;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

final class BoothSearchObserver implements Observer<Object> {
    final BoothSearchActivity activity;

    BoothSearchObserver(BoothSearchActivity boothSearchActivity) {
        activity = boothSearchActivity;
    }

    @Override
    public final void onComplete() {
        ((LinearLayout) activity.findViewById(R.id.loading_screen)).setVisibility(View.GONE);
    }

    @Override
    public final void onNext(Object obj) {
        ArrayList eventFloors = (ArrayList) obj;
        activity.booths.clear();
        // filteredBooths is cleared too, so no filter result from earlier data remains against the
        // new booth list.
        activity.filteredBooths.clear();
        // A null list leaves both lists empty.
        if (eventFloors != null) {
            for (int i = 0; i < eventFloors.size(); i++) {
                activity.booths.addAll(((EventFloor) eventFloors.get(i)).getBooths());
            }
        }
    }

    @Override
    public final void onError(Throwable e) {
        ((LinearLayout) activity.findViewById(R.id.loading_screen)).setVisibility(View.GONE);
    }

    @Override
    public final void onSubscribe(Disposable d) {
    }
}
