/*
 * Shows an event's reviews in a list, each opening its URL in InternalWebviewScreen. onCreate
 * reads the eventId and eventName arguments. onViewCreated finds the views and binds the adapter
 * to the shared reviews list. onActivityCreated, which runs after these, sets the action bar,
 * creates the ResponseCache and loads reviews if none are held. loadReviews uses the network while
 * the cache entry is expired, and the cache otherwise. Network errors fall back to the cache.
 * ReviewSubscriber puts cached results into the view, or shows the empty view with a retry button
 * that reloads after 800 ms.
 */
package com.zendalix.enjoin.view.event;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.event.adapter.ReviewAdapter;
import app.data.ApiCallback;
import app.data.DashboardLabels;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import cache.ResponseCache;
import io.reactivex.android.schedulers.AndroidSchedulers;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.Review;
import com.zendalix.enjoin.view.core.InternalWebviewScreen;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Response;

public class EventReviewFragment extends Fragment {
    ReviewAdapter adapter;
    LinearLayout emptyView;
    String eventId;
    private String eventName;
    LinearLayout loadingView;
    /**
     * Backing list of the adapter, changed in place and followed by notifyDataSetChanged. As an
     * instance field it outlives view recreation.
     */
    ArrayList<Review> reviews = new ArrayList<>();
    /**
     * Null until onActivityCreated, so loadReviews must not run before then.
     */
    private ResponseCache cache;

    /**
     * Receives cached review lists on the main thread, since loadCachedReviews observes on
     * AndroidSchedulers.mainThread().
     */
    final class ReviewSubscriber implements Observer {
        final EventReviewFragment fragment;

        ReviewSubscriber(EventReviewFragment eventReviewFragment) {
            this.fragment = eventReviewFragment;
        }

        @Override
        public final void onComplete() {
            // Only completion hides the loading view after data. The empty-list branch of onNext
            // leaves that to this method.
            this.fragment.loadingView.setVisibility(View.GONE);
        }

        @Override
        public final void onError(Throwable th) {
            // A missing cache entry reaches here. Gson returns null for null JSON, and
            // fromCallable reports a null result as an error. So this path means "nothing cached"
            // as well as a read failure.
            this.fragment.emptyView.setVisibility(View.VISIBLE);
            ((Button) this.fragment.emptyView.findViewById(R.id.event_empty_retry_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ReviewSubscriber.this.fragment.loadingView.setVisibility(View.VISIBLE);
                    // The reload runs after 800 ms on the clicking thread's looper, with the
                    // loading view already visible.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            ReviewSubscriber subscriber = ReviewSubscriber.this;
                            EventReviewFragment eventReviewFragment = subscriber.fragment;
                            eventReviewFragment.loadReviews(eventReviewFragment.eventId);
                        }
                    }, 800);
                }
            });
            this.fragment.loadingView.setVisibility(View.GONE);
        }

        @Override
        public final void onNext(Object obj) {
            ArrayList arrayList = (ArrayList) obj;
            // A null or empty list shows the empty view and leaves reviews as they are. Its retry
            // button gets the same delayed reload as onError.
            if (arrayList == null || arrayList.size() <= 0) {
                this.fragment.emptyView.setVisibility(View.VISIBLE);
                ((Button) this.fragment.emptyView.findViewById(R.id.event_empty_retry_button)).setOnClickListener(new ReviewEmptyRetryListener(this));
                return;
            }
            // Adds to whatever reviews already holds. The network path clears the list first, but
            // this cache path does not.
            this.fragment.reviews.addAll(arrayList);
            this.fragment.adapter.notifyDataSetChanged();
            this.fragment.emptyView.setVisibility(View.GONE);
        }

        @Override
        public final void onSubscribe(Disposable disposable) {
        }
    }

    /**
     * Reads the cached JSON for this event on the io scheduler and parses it as ArrayList<Review>.
     * It hands the result to a new ReviewSubscriber on the main thread.
     */
    public final void loadCachedReviews() {
        Observable.fromCallable(new Callable<ArrayList<Review>>() {
            @Override
            public ArrayList<Review> call() throws Exception {
                return (ArrayList) new Gson().fromJson(EventReviewFragment.this.cache.get(new StringBuilder("event/review?id=").append(EventReviewFragment.this.eventId).toString()), new TypeToken<ArrayList<Review>>() {
                }.getType());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ReviewSubscriber(this));
    }

    public final void loadReviews(String str) {
        // A detached fragment, or a cache entry that has not expired, takes the cached path. The
        // key matches the one written on success below.
        if (!isAdded() || !this.cache.isExpired("event/review?id=" + str)) {
            loadCachedReviews();
            return;
        }
        this.loadingView.setVisibility(View.VISIBLE);
        // Cleared before the request, so a successful response replaces the list instead of
        // appending to it.
        this.reviews.clear();
        app.data.AppHelpers.eventApi(getActivity()).getReview(str).enqueue(new ApiCallback<ArrayList<Review>>(getActivity()) {
            @Override
            public final void onApiError(Response response) {
                // Both API errors and network failures fall back to the cached copy, expired or
                // not.
                EventReviewFragment.this.loadCachedReviews();
            }

            @Override
            public final void onApiSuccess(Response response) {
                ArrayList arrayList = (ArrayList) response.body();
                // The response is shown and both overlay views are hidden whatever the size. An
                // empty response therefore gives a blank list, not the empty view.
                EventReviewFragment.this.reviews.addAll(arrayList);
                EventReviewFragment.this.adapter.notifyDataSetChanged();
                EventReviewFragment.this.loadingView.setVisibility(View.GONE);
                EventReviewFragment.this.emptyView.setVisibility(View.GONE);
                // The cache is written only while attached and once it exists, under the key that
                // isExpired checks.
                if (EventReviewFragment.this.isAdded()) {
                    Gson gson = new Gson();
                    if (EventReviewFragment.this.cache != null) {
                        EventReviewFragment.this.cache.put(new StringBuilder("event/review?id=").append(str).toString(), gson.toJson(arrayList,
                                TypeToken.getParameterized(ArrayList.class, Review.class).getType()));
                    }
                }
            }

            @Override
            public final void onFailure(Call<ArrayList<Review>> call, Throwable th) {
                EventReviewFragment.this.loadCachedReviews();
            }
        });
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (isAdded() && (getActivity() instanceof AppCompatActivity)) {
            androidx.appcompat.app.ActionBar u = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (u != null) {
                String str = this.eventName;
                if (str != null) {
                    u.setSubtitle(str);
                }
                // Subtitle and title go on only when the activity is an AppCompatActivity with a
                // support action bar. The subtitle is set only when an event name was passed.
                u.setTitle(DashboardLabels.getLabel(getActivity(), 8));
            }
        }
        // Created before loadReviews below, which depends on it.
        this.cache = new ResponseCache(getActivity());
        // After view recreation the kept reviews are shown without a new request, and the loading
        // view is just hidden.
        if (this.reviews.size() == 0) {
            loadReviews(this.eventId);
        } else {
            this.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        // Expects an arguments bundle. eventName may be missing, which leaves the subtitle unset.
        this.eventId = arguments.getString("eventId");
        this.eventName = arguments.getString("eventName");
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        return layoutInflater.inflate(R.layout.event_review_fragment, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.loadingView = (LinearLayout) view.findViewById(R.id.loading_screen);
        this.emptyView = (LinearLayout) view.findViewById(R.id.event_empty_view);
        ListView listView = (ListView) view.findViewById(R.id.event_review_listview);
        // The adapter shares the reviews list, so every change to it needs notifyDataSetChanged.
        this.adapter = new ReviewAdapter(getActivity().getApplicationContext(), this.reviews);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // Position i indexes reviews directly. Reviews without a URL do nothing when
                // tapped.
                if (EventReviewFragment.this.isAdded() && EventReviewFragment.this.reviews.get(i).getUrl() != null) {
                    Intent intent = new Intent(EventReviewFragment.this.getActivity(), InternalWebviewScreen.class);
                    intent.putExtra("title", EventReviewFragment.this.reviews.get(i).getTitle());
                    intent.putExtra("url", EventReviewFragment.this.reviews.get(i).getUrl());
                    EventReviewFragment.this.startActivity(intent);
                }
            }
        });
    }
}
