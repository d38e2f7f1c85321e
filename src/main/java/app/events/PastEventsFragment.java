/*
 * Shows the user's past events as a paged list, filled page by page from the network or from a
 * response cache held by the host MainScreen. loadPage decides for each page: when the cached
 * entry is expired or a refresh is forced, it calls the event API, stores a successful page as
 * JSON under an "event/past?page=N" key, and falls back to loadCachedPage on failure or an error
 * status; otherwise it reads the cached page directly on an IO thread. Both paths append to the
 * single events list that the adapter wraps, then notify the adapter. Reaching the end of the
 * list, a pull to refresh and a regained connection all call loadPage, and currentPage and loaded
 * decide which page comes next and whether a reload is due.
 */
package app.events;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.data.ApiCallback;
import app.event.adapter.MyEventsAdapter;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.customview.CustomSwipeRefreshLayout;
import com.zendalix.enjoin.customview.EmptyRecyclerView;
import com.zendalix.enjoin.layoutmanager.NonPredictiveAnimationLinearLayoutManager;
import com.zendalix.enjoin.model.EventListItem;
import com.zendalix.enjoin.model.NetworkStateChanged;
import com.zendalix.enjoin.view.event.EventSearchActivity;
import com.zendalix.enjoin.view.main.MainScreen;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

import cache.ResponseCache;
import decoration.EventItemDecoration;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class PastEventsFragment extends Fragment {

    /**
     * Shared by reference with MyEventsAdapter, which is built from it in onViewCreated; every
     * load changes this same list in place and then notifies the adapter, so reassigning it after
     * the adapter exists would leave the adapter on the old list.
     */
    private ArrayList<EventListItem> events = new ArrayList<>();


    /**
     * For pagination
     */
    private int currentPage = 0;
    /**
     * Set true only after a successful network response, and false when a page comes from the
     * cache or the request fails, which lets onEvent reload from page 1 once the connection
     * returns.
     */
    private boolean loaded = false;

    private NonPredictiveAnimationLinearLayoutManager layoutManager;
    private MyEventsAdapter adapter;
    private EmptyRecyclerView recyclerView;
    private LinearLayout loadingView;
    private CustomSwipeRefreshLayout swipeRefreshLayout;

    /**
     * Obtained from the host MainScreen in onViewCreated and null until then, so no page can be
     * loaded earlier.
     */
    private ResponseCache apiService;


    /**
     * Reads one page from the response cache off the main thread and appends it on the main
     * thread; it never touches the network and never changes currentPage or loaded.
     */
    private void loadCachedPage(final int page) {
        Observable.fromCallable(new Callable<Object>() {
            @Override
            public ArrayList<EventListItem> call()  {

                Gson gson = new Gson();
                // Gson returns null for a null JSON string, so a page missing from the cache
                // parses to null.
                ArrayList<EventListItem> parsed = gson.fromJson(apiService.get("event/past?page=" + String.valueOf(page)),
                        new com.zendalix.enjoin.view.event.EventListTypeToken().getType());
                // RxJava 2 does not allow fromCallable to emit null and would send it to onError,
                // so an absent page becomes an empty list and reaches onNext.
                return parsed == null ? new ArrayList<EventListItem>() : parsed;

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                ArrayList<EventListItem> result = (ArrayList<EventListItem>) o;

                // An absent cache entry comes as an empty page.
                if (result == null || result.isEmpty()) {
                    recyclerView.showNoMore();
                } else {
                    // A cached page 1 replaces the list as a fresh one does (a pull to refresh while offline).
                    if (page == 1) events.clear();
                    events.addAll(result);
                    recyclerView.setLoadComplete();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Both terminal callbacks return early once the fragment is detached, because
                // getActivity() would then be null.
                if(!isAdded()){
                    return;
                }

                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        if(loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            // onComplete follows onNext, so the adapter is notified here, after the page has been
            // appended to events.
            @Override
            public void onComplete() {
                if(!isAdded()){
                    return;
                }

                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });

            }
        });
    }

    /**
     * Requests page number page, counting from 1, and currentPage holds the highest page already
     * requested. For example, after pages 1 and 2, loadPage(3, false) proceeds, while another
     * loadPage(2, false) returns at once.
     */
    private void loadPage(final int page, boolean forceRefresh) {
        if (currentPage >= page) {
            return;
        }

        // currentPage advances before the response arrives, so scroll events that come in while
        // the request is running cannot ask for the same page twice.
        currentPage = page;
        // Go to the network only when the cached page needs a refresh or one is forced
        if (apiService.isExpired("event/past?page=" + String.valueOf(page)) || forceRefresh) {
            Call<ArrayList<EventListItem>> call =
                    app.data.AppHelpers.eventApi(getActivity())
                            .getEventPastList(page);

            call.enqueue(new ApiCallback<ArrayList<EventListItem>>() {
                @Override
                public void onApiError(Response<ArrayList<EventListItem>> response) {
                }

                @Override
                public void onApiSuccess(Response<ArrayList<EventListItem>> response) {
                }

                @Override
                public void onFailure(Call<ArrayList<EventListItem>> call, Throwable t) {
                    // Marking the list as not fresh makes the next connectivity event reload from
                    // page 1.
                    loaded = false;

                    if(isAdded()) {
                        loadCachedPage(page);
                    }

                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onResponse(Call<ArrayList<EventListItem>> call,
                                       final Response<ArrayList<EventListItem>> response) {
                    super.onResponse(call, response);


                    if (response.isSuccessful()) {
                        loaded = true;
                        // The list is cleared only if no later page was requested meanwhile; with
                        // currentPage already at 2, a late page 1 response is appended without
                        // clearing.
                        if (page == 1 && currentPage <= page) {
                            events.clear();
                            adapter.notifyDataSetChanged();

                            // Gets the key prefix shared by every page entry, so the cache reset
                            // goes together with the list reset on a fresh page 1.
                            apiService
                                    .removeAll("event/past?page=");

                        }

                        // A null or empty body marks the end of the list, and nothing is stored
                        // for that page.
                        ArrayList<EventListItem> result = response.body();
                        if (result == null || result.isEmpty()) {
                            recyclerView.showNoMore();
                        } else {
                            events.addAll(result);


                            Gson gson = new Gson();
                            // Builds the same ArrayList<EventListItem> type that
                            // EventListTypeToken reads back, so stored JSON round-trips.
                            Type resType = TypeToken.getParameterized(ArrayList.class, EventListItem.class).getType();




                            // Only non-empty pages are written, under the same per-page key that
                            // the expiry check and loadCachedPage use.
                            apiService.put("event/past?page=" + String.valueOf(page),
                                    gson.toJson(result, resType));


                            adapter.notifyDataSetChanged();

                            recyclerView.setLoadComplete();

                        }

                        swipeRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });

                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }


                    } else {
                        // An error status still shows whatever is cached for this page, and loaded
                        // is left unchanged.
                        if (isAdded() && !getActivity().isFinishing()) {
                            loadCachedPage(page);
                        }

                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }


                }

            });
        } else {
            // An unexpired cache entry is used without a request, and loaded is cleared so that a
            // later connectivity event fetches from the network.
            loaded = false;
            if (isAdded()) {
                loadCachedPage(page);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);


        events = new ArrayList<>();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        final View serviceView = inflater.inflate(R.layout.joinedpast_event_listview_screen, container, false);


        return serviceView;
    }


    /**
     * Delivered on the main thread, and only between onStart and onStop while this fragment is
     * registered with the default EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkStateChanged event) {
        if (event.isInternetConnected()) {
            if (!loaded) {
                events.clear();
                adapter.notifyDataSetChanged();
                // Resetting to 0 lets loadPage(1, true) pass its page check after earlier pages
                // were requested.
                currentPage = 0;
                loadPage(currentPage + 1, true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        if (id == R.id.action_mainevent_search) {
            Intent intent = new Intent(getActivity(), EventSearchActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so a stopped fragment receives no network events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        recyclerView = (EmptyRecyclerView)
                view.findViewById(R.id.joinedpast_event_recyclerview);

        recyclerView.setHasFixedSize(true);


        layoutManager = new NonPredictiveAnimationLinearLayoutManager();
        recyclerView.setLayoutManager(layoutManager);


        recyclerView
                .addItemDecoration(new EventItemDecoration(getActivity()));

        loadingView = view.findViewById(R.id.loading_screen);

        LinearLayout emptyView = view.findViewById(R.id.joinedpast_event_empty);


        // Built around the events field itself, so pages loaded later appear through
        // notifyDataSetChanged.
        adapter = new MyEventsAdapter(getActivity().getApplicationContext(),
                events);

        // Set MyEventsAdapter as the adapter for RecyclerView.
        recyclerView.setAdapter(
                adapter);

        recyclerView.setEmptyView(
                emptyView);

        recyclerView.setLoadingListener(new EmptyRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {


                // Asks for the page after the last one requested, using the cache while its entry
                // is not expired.
                loadPage(currentPage + 1, false);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull to refresh is enabled only at the top: the call gives 0 at the first item
                // and -1 on an empty list, both of which enable it, while any larger value
                // disables it.
                swipeRefreshLayout.setEnabled(layoutManager.findFirstVisibleItemPosition() <= 0);

            }


        });


        swipeRefreshLayout = view.findViewById(R.id.swipe_container);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // The reload starts 3000 ms after the gesture, and the isAdded check skips
                        // it if the fragment was detached in that time.
                        new Handler().postDelayed(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          if(isAdded()) {
                                                              currentPage = 0;
                                                              // Resetting currentPage and the list's load state
                                                              // lets paging start again from 1, and the forced
                                                              // load skips the cache check.
                                                              recyclerView.resetLoadState();
                                                              loadPage(currentPage + 1, true);
                                                              swipeRefreshLayout.setRefreshing(false);
                                                          }
                                                      }
                                                  }
                                , 3000);
                    }
                }
        );

        swipeRefreshLayout.setColorSchemeResources(R.color.accent_color);

        // The host must be a MainScreen, and the cache has to be set before the first loadPage
        // below, which checks it for expiry.
        apiService = ((MainScreen) getActivity())
                .getStore();

        // A view recreated for a fragment that kept its list shows those items again without
        // reloading page 1.
        if (events.size() == 0) {
            currentPage = 0;
            loadPage(currentPage + 1, false);
        }


    }




}
