/*
 * Displays one event's details, namely the venue map image, an HTML description and contact icons,
 * drawing first on a JSON response cache and then on the network. fetchEvent reads the cached
 * EventInfo on an IO thread and binds it on the main thread. At the same time it calls the API if
 * the cache entry has expired; a successful response is cached and bound again, and an error falls
 * back to loadCachedEvent. bindEventInfo is static and writes through the fragment's view fields,
 * so it depends on onCreateView and onViewCreated having run. NetworkStateChanged events repeat
 * the load until a network response has arrived.
 */
package com.zendalix.enjoin.view.event;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import app.data.ApiCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.customview.TintImageView;
import com.zendalix.enjoin.model.EventInfo;
import com.zendalix.enjoin.model.NetworkStateChanged;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.Callable;

import org.greenrobot.eventbus.ThreadMode;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Response;

import cache.ResponseCache;

public class EventInfoFragment extends Fragment {

    /**
     * Built in onActivityCreated before fetchEvent runs; the keys have the form
     * event/info?id=<eventId>.
     */
    ResponseCache cache;
    /**
     * Holds the most recently bound data; a non-null value stops onActivityCreated from fetching
     * again.
     */
    EventInfo eventInfo;
    String eventId;
    private String eventName;

    LinearLayout loadingScreen;
    LinearLayout emptyView;
    Button retryButton;
    private NestedScrollView scrollView;
    private boolean previewMode = false;

    ImageView mapImage;
    /**
     * Kept from onCreateView because the static bindEventInfo looks up every view through it.
     */
    private View rootView;
    /**
     * Set only by a successful network response; until then, each reconnect event triggers another
     * fetchEvent.
     */
    boolean dataLoaded = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cache = new ResponseCache(getActivity());

        // Saved state takes precedence over arguments, and both sources default previewMode to
        // false when the key is missing.
        if (savedInstanceState != null) {
            this.eventId = savedInstanceState.getString("eventId");
            this.eventName = savedInstanceState.getString("eventName");
            this.previewMode = savedInstanceState.getBoolean("preview_mode", false);
        } else if (getArguments() != null) {
            Bundle args = getArguments();
            this.eventId = args.getString("eventId");
            this.eventName = args.getString("eventName");
            this.previewMode = args.getBoolean("preview_mode", false);
        }

        // With no eventId nothing is loaded at all, and an eventInfo left from an earlier load
        // suppresses a new fetch.
        if (eventId != null && eventInfo == null) {
            fetchEvent(eventId);
        }

        // In preview mode all touches are consumed, so the content cannot be scrolled
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return previewMode;
            }
        });

        if (isAdded() && getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                if (eventName != null) {
                    actionBar.setSubtitle(eventName);
                }
                actionBar.setTitle(getString(R.string.toolbar_title_info));
            }
        }
    }

    // Shows the cached event first and then loads it from the server when the cache asks for it
    void fetchEvent(final String eventId) {
        // The cache read and the JSON parse run on an IO thread, and the result is delivered on
        // the main thread because binding touches views.
        Observable.fromCallable(new Callable<EventInfo>() {
            @Override
            public EventInfo call() throws Exception {
                Gson gson = new Gson();
                String response = cache.get("event/info?id=" + eventId);
                EventInfo responseObject = gson.fromJson(response, new EventInfoTypeToken().getType());
                return responseObject;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<EventInfo>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(EventInfo eventInfo) {
                if (eventInfo != null) {
                    EventInfoFragment.this.eventInfo = eventInfo;
                    bindEventInfo(EventInfoFragment.this, EventInfoFragment.this.eventInfo);
                }
            }

            // RxJava rejects a null callable result, so an absent cache entry also ends up here
            // and is ignored; the network call below is then the only source of data.
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
        // The server is contacted only while the fragment is attached and after the cached copy
        // has expired, so a fresh cache entry means no request is made.
        if (isAdded() && cache.isExpired("event/info?id=" + eventId)) {
            Call<EventInfo> call = app.data.AppHelpers.eventApi(getActivity()).getEventInfo(eventId);
            call.enqueue(new ApiCallback<EventInfo>(getActivity()) {
                @Override
                public void onApiSuccess(Response<EventInfo> response) {
                    // Setting dataLoaded stops later NetworkStateChanged events from refetching.
                    dataLoaded = true;
                    eventInfo = response.body();

                    Gson gson = new Gson();
                    // The response is cached under the same key the read above uses, before the
                    // response is bound.
                    cache.put("event/info?id=" + eventId, gson.toJson(eventInfo, EventInfo.class));
                    bindEventInfo(EventInfoFragment.this, EventInfoFragment.this.eventInfo);
                }

                @Override
                public void onApiError(Response<EventInfo> response) {
                    // On an API error, the cached copy is shown through loadCachedEvent instead.
                    loadCachedEvent(EventInfoFragment.this);
                }

                @Override
                public void onFailure(Call<EventInfo> call, Throwable t) {
                    loadCachedEvent(EventInfoFragment.this);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.event_info_screen, container, false);
        this.rootView = rootView;
        return rootView;
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkStateChanged event) {
        if (event.isInternetConnected()) {
            if (!dataLoaded) {
                // Reads eventId from the arguments bundle, not from the field, so this handler
                // relies on getArguments() being set.
                String eventId = getArguments().getString("eventId");
                fetchEvent(eventId);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // preview_mode is always written, while eventId and eventName are written only when set,
        // which matches the null-tolerant reads in onActivityCreated.
        outState.putBoolean("preview_mode", this.previewMode);
        if (eventId != null) {
            outState.putString("eventId", eventId);
        }
        if (eventName != null) {
            outState.putString("eventName", eventName);
        }
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Connectivity events are received only between onStart and onStop.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looks up the views that onActivityCreated and bindEventInfo use later; onViewCreated
        // runs before onActivityCreated, so scrollView is ready for its touch listener.
        loadingScreen = (LinearLayout) view.findViewById(R.id.loading_screen);
        emptyView = (LinearLayout) view.findViewById(R.id.event_empty_view);
        retryButton = (Button) view.findViewById(R.id.event_empty_retry_button);
        scrollView = (NestedScrollView) view.findViewById(R.id.tabcontent_scroll);
    }

    /**
     * Fills the screen from one EventInfo. The cache path and the network path can both call it
     * for a single load, and each call sets visibility, listeners and content again.
     */
    static void bindEventInfo(final EventInfoFragment fragment, final EventInfo eventInfo) {
        // These steps run before the attached check below, so the empty view is hidden even when
        // the method returns early.
        fragment.emptyView.setVisibility(View.GONE);
        Button navigateButton = (Button) fragment.rootView.findViewById(R.id.eventinfo_place_navigate);
        navigateButton.setOnClickListener(new VenueNavigateClickListener(fragment, eventInfo));

        fragment.mapImage = (ImageView) fragment.rootView.findViewById(R.id.eventinfo_map_image);
        WebView valueHtml = (WebView) fragment.rootView.findViewById(R.id.value_html);

        // Returns before any step that needs the activity, such as Glide or the colour lookups.
        // The early return also skips hiding the loading screen at the end.
        if (!fragment.isAdded() || fragment.getActivity().isFinishing()) {
            return;
        }

        LinearLayout sectionMap = (LinearLayout) fragment.rootView.findViewById(R.id.eventinfo_section_map);
        TextView sectionMapVenue = (TextView) fragment.rootView.findViewById(R.id.eventinfo_section_map_venue);
        // getVenue() is read without a null check, so every bound EventInfo must carry a venue.
        sectionMapVenue.setText(eventInfo.getVenue().getName());

        // A venue without a map hides both the image and the whole map section. With a map, Glide
        // loads it without animation over a placeholder and reports the outcome to
        // EventInfoImageListener.
        if (eventInfo.getVenue().getMap() != null) {
            fragment.mapImage.setVisibility(View.VISIBLE);
            RequestBuilder<Drawable> request = Glide.with(fragment.getActivity())
                    .load(eventInfo.getVenue().getMap())
                    .apply((new com.bumptech.glide.request.RequestOptions().dontAnimate())
                            .placeholder(R.drawable.placeholder));
            request.listener(new EventInfoImageListener(fragment, eventInfo));
            request.into(fragment.mapImage);
        } else {
            fragment.mapImage.setVisibility(View.GONE);
            sectionMap.setVisibility(View.GONE);
        }

        // The description is loaded as HTML after three style blocks that import a web font, set
        // the body font, and keep images inline and no wider than the view.
        if (valueHtml != null) {
            WebSettings webSettings = valueHtml.getSettings();
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setJavaScriptEnabled(true);
            valueHtml.setVerticalScrollBarEnabled(false);
            valueHtml.setScrollbarFadingEnabled(true);
            valueHtml.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                app.data.WebViewHelpers.allowInsecureImages(valueHtml);
            }
            valueHtml.setWebViewClient(new InternalWebViewClient(fragment));
            String htmlText = "<style>@import url('https://fonts.googleapis.com/css?family=Prompt:400,600')</style>" +
                    "<style>body {font-family: 'Prompt';font-size: 10pt;}</style>" +
                    "<style>img{display: inline;height: auto;max-width: 100%;}</style>" + eventInfo.getDescriptionHTML();
            valueHtml.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);
        }

        // Each non-null social field reveals the contact section and its own icon, tinted with the
        // same colour state list and wired to its own listener. Icons for null fields keep the
        // visibility the layout gave them.
        if (eventInfo.getSocial() != null) {
            if (eventInfo.getSocial().getFacebook() != null) {
                // A missing contact section is tolerated, but each icon view is dereferenced
                // without a check, so the layout must contain it.
                LinearLayout sectionContact = (LinearLayout) fragment.rootView.findViewById(R.id.eventinfo_section_contact);
                if (sectionContact != null) {
                    sectionContact.setVisibility(View.VISIBLE);
                }
                TintImageView facebook = (TintImageView) fragment.rootView.findViewById(R.id.contact_facebook);
                facebook.setVisibility(View.VISIBLE);
                facebook.setColorFilter(androidx.core.content.ContextCompat.getColorStateList(fragment.getActivity(), R.color.tint_event_search_filter_item_selector));
                facebook.setOnClickListener(new FacebookClickListener(fragment, eventInfo));
            }
            if (eventInfo.getSocial().getWebsite() != null) {
                LinearLayout sectionContact = (LinearLayout) fragment.rootView.findViewById(R.id.eventinfo_section_contact);
                if (sectionContact != null) {
                    sectionContact.setVisibility(View.VISIBLE);
                }
                TintImageView website = (TintImageView) fragment.rootView.findViewById(R.id.contact_website);
                website.setColorFilter(androidx.core.content.ContextCompat.getColorStateList(fragment.getActivity(), R.color.tint_event_search_filter_item_selector));
                website.setVisibility(View.VISIBLE);
                website.setOnClickListener(new BoothWebsiteClickListener(fragment, eventInfo));
            }
            if (eventInfo.getSocial().getTelephone() != null) {
                LinearLayout sectionContact = (LinearLayout) fragment.rootView.findViewById(R.id.eventinfo_section_contact);
                if (sectionContact != null) {
                    sectionContact.setVisibility(View.VISIBLE);
                }
                TintImageView telephone = (TintImageView) fragment.rootView.findViewById(R.id.contact_phone);
                telephone.setVisibility(View.VISIBLE);
                telephone.setColorFilter(androidx.core.content.ContextCompat.getColorStateList(fragment.getActivity(), R.color.tint_event_search_filter_item_selector));
                telephone.setOnClickListener(new EventPhoneClickListener(fragment, eventInfo));
            }
            if (eventInfo.getSocial().getEmail() != null) {
                LinearLayout sectionContact = (LinearLayout) fragment.rootView.findViewById(R.id.eventinfo_section_contact);
                if (sectionContact != null) {
                    sectionContact.setVisibility(View.VISIBLE);
                }
                TintImageView email = (TintImageView) fragment.rootView.findViewById(R.id.contact_email);
                email.setVisibility(View.VISIBLE);
                email.setColorFilter(androidx.core.content.ContextCompat.getColorStateList(fragment.getActivity(), R.color.tint_event_search_filter_item_selector));
                email.setOnClickListener(new EventEmailClickListener(fragment, eventInfo));
            }
            if (eventInfo.getSocial().getTwitter() != null) {
                LinearLayout sectionContact = (LinearLayout) fragment.rootView.findViewById(R.id.eventinfo_section_contact);
                if (sectionContact != null) {
                    sectionContact.setVisibility(View.VISIBLE);
                }
                TintImageView twitter = (TintImageView) fragment.rootView.findViewById(R.id.contact_twitter);
                twitter.setColorFilter(androidx.core.content.ContextCompat.getColorStateList(fragment.getActivity(), R.color.tint_event_search_filter_item_selector));
                twitter.setVisibility(View.VISIBLE);
                twitter.setOnClickListener(new TwitterClickListener(fragment, eventInfo));
            }
            if (eventInfo.getSocial().getInstagram() != null) {
                LinearLayout sectionContact = (LinearLayout) fragment.rootView.findViewById(R.id.eventinfo_section_contact);
                if (sectionContact != null) {
                    sectionContact.setVisibility(View.VISIBLE);
                }
                TintImageView instagram = (TintImageView) fragment.rootView.findViewById(R.id.contact_instagram);
                instagram.setColorFilter(androidx.core.content.ContextCompat.getColorStateList(fragment.getActivity(), R.color.tint_event_search_filter_item_selector));
                instagram.setVisibility(View.VISIBLE);
                instagram.setOnClickListener(new InstagramClickListener(fragment, eventInfo));
            }
        }
        fragment.loadingScreen.setVisibility(View.GONE);
    }

    /**
     * Runs EventInfoCallable on an IO thread and delivers its result to EventInfoObserver on the
     * main thread, both bound to the target fragment; nothing happens once the fragment is
     * detached.
     */
    static void loadCachedEvent(final EventInfoFragment target) {
        if (target.isAdded()) {
            Observable.fromCallable(new EventInfoCallable(target)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new EventInfoObserver(target));
        }
    }
}
