/*
 * Shows one exhibitor booth of an event and wires every action the screen offers. Arguments read
 * in onCreate supply the ids. onActivityCreated either restores a parcelled BoothInfo or calls
 * loadBoothInfo. Each load that yields data calls bindBooth while the fragment is attached, and
 * bindBooth fills the views and sets every click handler. The booth field is the state everything
 * shares: click handlers read it when tapped, onSaveInstanceState parcels it, and onActivityResult
 * marks it answered. The fragment lifecycle runs onViewCreated before onActivityCreated, so the
 * view fields are already set when loading or binding starts.
 */
package app.booth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.adapter.PromotionBrochureListAdapter;
import com.zendalix.enjoin.customview.TintImageView;
import com.zendalix.enjoin.dialog.DialogJoinEvent;
import com.zendalix.enjoin.model.BoothInfo;
import com.zendalix.enjoin.model.Promotion;
import com.zendalix.enjoin.view.core.EventDetailScreen;
import com.zendalix.enjoin.view.core.InternalWebviewScreen;
import com.zendalix.enjoin.view.eventdetail.BoothScreen;
import com.zendalix.enjoin.view.eventdetail.QuestionaireActivity;
import com.zendalix.enjoin.view.eventdetail.RequestForContactScreen;
import com.google.gson.Gson;

import logging.Logger;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import analytics.Analytics;
import cache.ResponseCache;
import dialog.LoginPromptDialog;
import app.data.SocialLinks;
import app.data.UserPrefs;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BoothDetailFragment extends Fragment {

    /**
     * Read from the "eid" argument; passed to the join-event dialog and to the indoor map screen.
     */
    String eventId;
    /**
     * Read from the "eventName" argument with a null default; used as toolbar subtitle, intent
     * extra and analytics property.
     */
    String eventName;
    /**
     * Read from the "bid" argument; it keys the cache entry, the network request, the wishlist
     * calls and the contact and map intents.
     */
    String boothId;
    /**
     * Read from "OpenBoothFrom"; only added to the view-booth analytics event when it is non-null.
     */
    private String openedFrom;
    /**
     * Wishlist state from the "fav" argument (false when absent). A toggle click uses it to choose
     * between favorite and unfavorite, and bindBooth shows it on the toggle only for a logged-in
     * user.
     */
    boolean favorite;

    /**
     * Null until a saved state, the cache or the network supplies a booth; most of the fragment's
     * branches test it first.
     */
    BoothInfo booth;

    private TextView nameView;
    private TextView subnameView;
    private ImageView logoView;
    private WebView descriptionView;
    ToggleButton wishlistToggle;

    private TextView placeView;

    private RecyclerView promotionRecycler;

    private Button locateButton;

    private Button contactButton;

    private LinearLayout loadingView;
    private LinearLayout emptyView;
    /**
     * Cache taken from the BoothScreen host; when it is null, both reading the cached copy and
     * writing the network result back are skipped.
     */
    private ResponseCache api;

    /**
     * Holds the last login prompt opened by the wishlist toggle or the questionnaire button, so
     * the next wishlist click can dismiss it before acting.
     */
    private DialogFragment dialog;

    private LinearLayout promotionLayout;

    private Button questionnaireButton;
    private LinearLayout contactSection;

    /**
     * Copies the launch arguments into fields. With no arguments bundle, every id stays null and
     * favorite stays false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            eventId = args.getString("eid");
            eventName = args.getString("eventName", null);
            boothId = args.getString("bid");
            favorite = args.getBoolean("fav", false);
            openedFrom = args.getString("OpenBoothFrom");
        }
    }

    /**
     * Passes false for attachToRoot because the fragment manager adds the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.booth_detail_fragment, container, false);
    }

    /**
     * Runs after onViewCreated, so the view fields used here and in loadBoothInfo and bindBooth
     * are already looked up.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a BoothScreen. Any other activity makes this cast throw
        // ClassCastException.
        api = ((BoothScreen) getActivity()).getDataManager();

        if (savedInstanceState != null) {
            booth = savedInstanceState.getParcelable("boothinfo");
        }

        // A restored booth skips both the cache read and the network request. Only a fresh start,
        // or a saved state holding null, loads again.
        if (booth == null) {
            loadBoothInfo();
        } else {
            // ATTACH TOOLBAR TITLE
            if (isAdded()) {
                // The title comes from a string resource. The subtitle is set only for a non-empty
                // event name, so a null or empty name leaves whatever subtitle the bar already
                // shows.
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(getString(R.string.toolbar_title_exhibitors));
                    if (eventName != null && !eventName.isEmpty()) {
                        actionBar.setSubtitle(eventName);
                    }
                }

                bindBooth();
            }

            // Both overlays are hidden here whether or not bindBooth ran, because a restored booth
            // needs no loading or retry view.
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult calls in the questionnaire handler. An
        // OK result marks the booth answered, so the next questionnaire launch passes is_answered
        // as true.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            booth.setIs_answered(true);
        }
    }

    /**
     * Only looks up views; nothing is bound yet. Generic findViewById infers the type for the
     * uncast lookups.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameView = (TextView) view.findViewById(R.id.booth_name);
        subnameView = (TextView) view.findViewById(R.id.booth_subname);
        logoView = (ImageView) view.findViewById(R.id.booth_logo);
        descriptionView = (WebView) view.findViewById(R.id.booth_description);
        wishlistToggle = (ToggleButton) view.findViewById(R.id.booth_addtoWishlist);
        placeView = (TextView) view.findViewById(R.id.booth_place);
        promotionRecycler = (RecyclerView) view.findViewById(R.id.promotion_brochure_recyclerview);
        locateButton = (Button) view.findViewById(R.id.booth_locate_this_exhibitor);
        contactButton = (Button) view.findViewById(R.id.booth_request_for_contact);
        questionnaireButton = view.findViewById(R.id.booth_action_button);
        contactSection = view.findViewById(R.id.eventinfo_section_contact);
        loadingView = (LinearLayout) view.findViewById(R.id.loading_screen);
        emptyView = view.findViewById(R.id.event_empty_view);
        promotionLayout = view.findViewById(R.id.booth_promotionbrochureview_layout);
    }

    /**
     * booth may still be null here; restoring then yields null and onActivityCreated loads again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("boothinfo", booth);
    }

    /**
     * Starts two independent loads: an RxJava read of the cached JSON and a Retrofit request. Both
     * can call bindBooth, so the booth is bound once from the cache and again when the network
     * answers. Whichever callback runs last leaves its data in booth.
     */
    private void loadBoothInfo() {
        // The loading overlay shows at once and is hidden again by whichever callback finishes.
        loadingView.setVisibility(View.VISIBLE);

        // Show the cached copy while the network request runs.
        if (api != null && boothId != null) {
            // The callable runs on an io-scheduler thread and its result is delivered on the main
            // thread. If it returns null, RxJava 2 sends a NullPointerException to onError rather
            // than calling onNext.
            Observable.fromCallable(new Callable<BoothInfo>() {
                @Override
                public BoothInfo call() throws Exception {
                    Gson gson = new Gson();
                    // The key is the same path string that the network success branch uses for
                    // put, so a booth saved by an earlier visit is read back here.
                    String json = api.get("exhibitor/info?id=" + boothId);
                    Type type = new BoothInfoTypeToken().getType();

                    // Gson parses the stored string with the generic type supplied by
                    // BoothInfoTypeToken.
                    return gson.fromJson(json, type);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BoothInfo>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        // Runs on the main thread. A non-null cached booth replaces the field and
                        // is bound before the network result arrives.
                        @Override
                        public void onNext(BoothInfo boothInfo) {
                            if (boothInfo != null) {
                                booth = boothInfo;

                                // ATTACH TOOLBAR TITLE
                                if (isAdded()) {
                                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                                    ActionBar actionBar = activity.getSupportActionBar();
                                    if (actionBar != null) {
                                        actionBar.setTitle(getString(R.string.toolbar_title_exhibitors));
                                        if (eventName != null && !eventName.isEmpty()) {
                                            actionBar.setSubtitle(eventName);
                                        }
                                    }

                                    // Binding is skipped when the fragment is detached, but the
                                    // overlays below are still updated.
                                    bindBooth();
                                }

                                // The cached booth counts as data, so any retry view left from
                                // before is hidden.
                                emptyView.setVisibility(View.GONE);
                                if (loadingView != null)
                                    loadingView.setVisibility(View.GONE);
                            }
                        }

                        // A failed or empty cache read only hides the spinner; whether the retry
                        // view appears is left to the network callbacks.
                        @Override
                        public void onError(Throwable e) {
                            if (loadingView != null)
                                loadingView.setVisibility(View.GONE);
                        }

                        // Observable.fromCallable completes right after a successful onNext, so
                        // this repeats the hiding of both overlays.
                        @Override
                        public void onComplete() {
                            emptyView.setVisibility(View.GONE);
                            if (loadingView != null)
                                loadingView.setVisibility(View.GONE);
                        }
                    });
        }

        // The request is sent whether or not the cache produced a booth. Retrofit on Android
        // delivers these callbacks on the main thread, so they can touch views directly.
        app.data.AppHelpers.eventApi(getActivity()).getExhibitorInfo(boothId)
                .enqueue(new Callback<BoothInfo>() {
                    @Override
                    public void onResponse(Call<BoothInfo> call, Response<BoothInfo> response) {
                        // isSuccessful means an HTTP status from 200 to 299. Any other status goes
                        // to the else branch, not to onFailure.
                        if (response.isSuccessful()) {
                            // The body can be null even on a successful response; bindBooth and
                            // the analytics block below both allow for that.
                            booth = response.body();

                            // ATTACH TOOLBAR TITLE
                            if (isAdded()) {
                                // The host is cast to AppCompatActivity to reach the support
                                // action bar.
                                AppCompatActivity activity = (AppCompatActivity) getActivity();
                                ActionBar actionBar = activity.getSupportActionBar();
                                if (actionBar != null) {
                                    actionBar.setTitle(getString(R.string.toolbar_title_exhibitors));
                                    if (eventName != null && !eventName.isEmpty()) {
                                        actionBar.setSubtitle(eventName);
                                    }
                                }

                                bindBooth();
                            }
                            // Overlays are hidden even when the fragment was not added and nothing
                            // was bound.
                            loadingView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.GONE);

                            // The fresh response is serialized back under the cache key, so the
                            // next visit can show it first through the callable above.
                            if (api != null) {
                                Gson gson = new Gson();
                                api.put("exhibitor/info?id=" + boothId, gson.toJson(response.body(), BoothInfo.class));
                            }

                            // The view-booth event is sent only while attached, with a non-null
                            // booth, and when that event name is enabled in Analytics.
                            if (isAdded()) {
                                if (booth != null && Analytics.isEnabled(getString(R.string.event_view_booth))) {
                                    try {
                                        JSONObject properties = new JSONObject();
                                        if (openedFrom != null) {
                                            properties.put(getString(R.string.param_source), openedFrom);
                                        }
                                        // org.json's put with a null value removes the key, so a
                                        // null event name leaves the event property out rather
                                        // than storing null.
                                        properties.put(getString(R.string.param_event), eventName);
                                        properties.put(getString(R.string.param_booth), booth.getName());
                                        Analytics.getInstance(getActivity()).track(getString(R.string.event_view_booth), properties);
                                    } catch (JSONException e) {
                                        // A JSONException is logged and the event is not sent.
                                        Logger.error("Unable to add properties to JSONObject", e);
                                    }
                                }
                            }

                        } else {
                            // Failed to load booth data.
                            if (booth == null) {
                                // Display empty view if data model has never received.
                                emptyView.setVisibility(View.VISIBLE);
                                // Each failure sets a new listener on the same button, replacing
                                // the previous one, so a tap triggers one reload.
                                final Button retryButton = emptyView.findViewById(R.id.event_empty_retry_button);
                                retryButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        loadingView.setVisibility(View.VISIBLE);
                                        // The Handler is made on the click's thread, the main
                                        // thread, so loadBoothInfo runs there after an 800 ms
                                        // delay with the spinner already showing.
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                loadBoothInfo();
                                            }
                                        }, 800);
                                    }
                                });
                            }
                            if (loadingView != null)
                                loadingView.setVisibility(View.GONE);
                        }
                    }

                    // Called for network errors or exceptions before any response. The handling
                    // matches the unsuccessful-status branch above.
                    @Override
                    public void onFailure(Call<BoothInfo> call, Throwable t) {
                        // Failed to complete API request.
                        if (booth == null) {
                            // Display empty view if data model has never received.
                            emptyView.setVisibility(View.VISIBLE);
                            final Button retryButton = emptyView.findViewById(R.id.event_empty_retry_button);
                            retryButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadingView.setVisibility(View.VISIBLE);
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            loadBoothInfo();
                                        }
                                    }, 800);
                                }
                            });
                        }
                        if (loadingView != null)
                            loadingView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Fills every section from booth and sets each click handler. With a null booth it does
     * nothing. It may run twice per load (cache, then network), so each section sets its own
     * visibility and the item decoration is added once.
     */
    private void bindBooth() {
        // Booth is not null.
        if (booth != null) {
            // A null name leaves the name view's current text as it is.
            if (booth.getName() != null) {
                nameView.setText(booth.getName());
            }

            // Glide loads the logo URL with a square placeholder while loading. A booth without a
            // logo gets a different static placeholder.
            if (booth.getLogo() != null) {
                com.bumptech.glide.Glide.with(getActivity())
                        .load(booth.getLogo())
                        .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.square_placeholder))
                        .into(logoView);
            } else {
                logoView.setImageResource(R.drawable.placeholder);
            }

            if (booth.getDescription() != null) {
                if (descriptionView != null) {
                    // Any link tapped in the description opens in InternalWebviewScreen instead of
                    // in this WebView. Returning true stops the WebView from loading it. The
                    // request overload is used from API 24 on, and the string overload on older
                    // devices.
                    final WebViewClient client = new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            super.shouldOverrideUrlLoading(view, request);
                            Intent intent = new Intent(getContext(), InternalWebviewScreen.class);
                            intent.putExtra("url", request.getUrl().toString());
                            startActivity(intent);
                            return true;
                        }

                        @SuppressWarnings("deprecation")
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            super.shouldOverrideUrlLoading(view, url);
                            // An empty URL opens nothing but still returns true, so the WebView
                            // does not navigate either.
                            if (!url.isEmpty()) {
                                Intent intent = new Intent(getContext(), InternalWebviewScreen.class);
                                intent.putExtra("url", url);
                                startActivity(intent);
                            }
                            return true;
                        }
                    };
                    descriptionView.setWebViewClient(client);
                    final WebChromeClient chromeClientclient = new WebChromeClient();
                    descriptionView.setWebChromeClient(chromeClientclient);

                    // JavaScript is off, so the description HTML renders as static markup.
                    descriptionView.getSettings().setJavaScriptEnabled(false);
                    // Three style blocks go in front of the description: a Prompt font import from
                    // Google Fonts, a 10pt body font, and image rules that scale pictures down to
                    // the view width.
                    final String promptFont = "<style>@import url('https://fonts.googleapis.com/css?family=Prompt:400,600')</style>";
                    final String defaultStyle = "<style>body {font-family: 'Prompt';font-size: 10pt;}</style>";
                    final String imageResizeStyle = "<style>img{display: inline;height: auto;max-width: 100%;}</style>";
                    final String webviewContent = promptFont + defaultStyle + imageResizeStyle + booth.getDescription();
                    // A null base URL gives the page no origin of its own. The content is declared
                    // as UTF-8 HTML.
                    descriptionView.loadDataWithBaseURL(null, webviewContent, "text/html", "UTF-8", null);
                }
                // The description view is shown whenever the booth has a description.
                descriptionView.setVisibility(View.VISIBLE);
            } else {
                descriptionView.setVisibility(View.GONE);
            }

            // Builds the location line from the sub-venue name plus the floor. For "Hall A" with
            // floor "2" the text is "Hall A, " followed by the caption_floor string and then "2".
            // With floor "1" or no floor it is just "Hall A". A booth without a sub-venue hides
            // the line.
            if (booth.getSubvenue() != null) {
                String locationText = booth.getSubvenue().getName();
                if (booth.getSubvenue().getFloor() != null) {
                    // Do not show if floor equals to "1"
                    if (!booth.getSubvenue().getFloor().equals("1")) {
                        locationText = locationText + ", " + getString(R.string.caption_floor) + booth.getSubvenue().getFloor();
                    }
                }
                placeView.setText(locationText);
                placeView.setVisibility(View.VISIBLE);
            } else {
                placeView.setVisibility(View.GONE);
            }

            // WISHLIST
            wishlistToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks after detachment are ignored, since getActivity and getString need an
                    // attached fragment.
                    if (isAdded()) {
                        // Dismiss old dialog (if there is one is showing)
                        if (dialog != null)
                            dialog.dismiss();

                        UserPrefs prefManager = new UserPrefs(getActivity());
                        if (prefManager.isUserLogin()) {
                            // User is logged in.
                            if (boothId != null) {
                                // The request goes out only when a boothId exists. The favorite
                                // flag decides which wishlist call is made.
                                if (favorite) {
                                    // Already faved, so unfav it.
                                    unfavorite(BoothDetailFragment.this);
                                } else {
                                    // Haven't faved, so fav it.
                                    favorite(BoothDetailFragment.this);
                                }
                            }
                        } else {
                            // Not login
                            wishlistToggle.setChecked(false);
                            dialog = LoginPromptDialog.newInstance(
                                    getString(R.string.source_booth_detail),
                                    getString(R.string.dialog_want_to_save_your_fav_booth)
                            );
                            // Show dialog.
                            dialog.show(
                                    getActivity().getSupportFragmentManager(),
                                    dialog.getTag()
                            );
                        }
                    }
                }
            });
            // Sets the toggle's starting state: the stored favorite flag when logged in, otherwise
            // unchecked.
            FragmentActivity context = getActivity();
            // If the user is login
            UserPrefs userPrefs = new UserPrefs(context);
            if (userPrefs.isUserLogin()) {
                wishlistToggle.setChecked(favorite);
            } else {
                wishlistToggle.setChecked(false);
            }

            // Start: Questionnaire button.
            if (booth.isHas_questionnaire()) {
                questionnaireButton.setVisibility(View.VISIBLE);
                questionnaireButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Disable questionnaireButton.
                        view.setEnabled(false);

                        // Check if fragment is fragment still added to activity.
                        if (isAdded()) {
                            // Check if user is logged in or not.
                            UserPrefs userPrefs = new UserPrefs(getActivity());
                            if (userPrefs.isUserLogin()) {
                                // User is logged in.
                                if (booth.isHas_joined()) {
                                    // User just intends to fill the questionnaire of given booth.
                                    Intent i = new Intent(getActivity(), QuestionaireActivity.class);
                                    // The booth id extra comes from the loaded booth, not from the
                                    // boothId argument. The answered flag tells the questionnaire
                                    // about an earlier submission.
                                    i.putExtra("BoothId", booth.getId());
                                    if (eventName != null) {
                                        i.putExtra("EventName", eventName);
                                    }
                                    i.putExtra("is_answered", booth.isIs_answered());
                                    i.putExtra("BoothName", booth.getName());
                                    // Request code 1 routes the result back to onActivityResult,
                                    // which marks the booth answered.
                                    startActivityForResult(i, 1);

                                    // Analytics
                                    if (Analytics.isEnabled(getString(R.string.event_view_booth_questionnaire))) {
                                        try {
                                            JSONObject properties = new JSONObject();
                                            properties.put(getString(R.string.param_event), eventName);
                                            properties.put(getString(R.string.param_booth), booth.getName());
                                            Analytics.getInstance(getActivity()).track(getString(R.string.event_view_booth_questionnaire), properties);
                                        } catch (JSONException e) {
                                            Logger.error("Unable to add properties to JSONObject", e);
                                        }
                                    }
                                } else {
                                    // User hasn't join the event yet, so join the event then fill the questionnaire.

                                    // Analytics
                                    if (Analytics.isEnabled(getString(R.string.event_going_event))) {
                                        // This going-event analytics event is sent when the join
                                        // dialog is about to open, before the user confirms
                                        // anything.
                                        try {
                                            JSONObject properties = new JSONObject();
                                            properties.put(getString(R.string.param_event), eventName);
                                            properties.put(getString(R.string.param_booth), booth.getName());
                                            Analytics.getInstance(getActivity()).track(getString(R.string.event_going_event), properties);
                                        } catch (JSONException e) {
                                            Logger.error("Unable to add properties to JSONObject", e);
                                        }
                                    }

                                    // The join dialog submits for eventId and reports back through
                                    // the listener. Both outcomes dismiss the dialog first.
                                    new DialogJoinEvent(getActivity(), eventId).setJoinListener(new DialogJoinEvent.OnJoinListener() {
                                        @Override
                                        public void onJoinSubmitFail(AlertDialog dialog) {
                                            dialog.dismiss();
                                            if (isAdded()) {
                                                // The toast is shown only while the fragment is
                                                // attached.
                                                Toast.makeText(getActivity(), getResources().getString(R.string.toast_internet_connection_problem), Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        @Override
                                        public void onJoinSubmitSuccess(AlertDialog dialog) {
                                            dialog.dismiss();
                                            if (isAdded()) {
                                                // Reload activity.
                                                startActivity(getActivity().getIntent());
                                                getActivity().finish();

                                                Intent i = new Intent(getActivity(), QuestionaireActivity.class);
                                                i.putExtra("BoothId", booth.getId());
                                                if (eventName != null) {
                                                    i.putExtra("EventName", eventName);
                                                }
                                                i.putExtra("BoothName", booth.getName());
                                                startActivityForResult(i, 1);

                                                // Analytics
                                                if (Analytics.isEnabled(getString(R.string.event_view_booth_questionnaire))) {
                                                    try {
                                                        JSONObject properties = new JSONObject();
                                                        properties.put(getString(R.string.param_event), eventName);
                                                        properties.put(getString(R.string.param_booth), booth.getName());
                                                        Analytics.getInstance(getActivity()).track(getString(R.string.event_view_booth_questionnaire), properties);
                                                    } catch (JSONException e) {
                                                        Logger.error("Unable to add properties to JSONObject", e);
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            } else {
                                // Not login. Let user be logged in first.
                                dialog = LoginPromptDialog.newInstance(
                                        getString(R.string.source_booth_questionnaire),
                                        getString(R.string.dialog_complete_the_questionnaire_log_in_first)
                                );
                                // Show dialog.
                                dialog.show(
                                        getActivity().getSupportFragmentManager(),
                                        dialog.getTag()
                                );
                            }
                        }

                        // Runs after every branch, including the logged-out and join-dialog paths.
                        view.setEnabled(true);
                    }
                });
            } else {
                // A booth without a questionnaire hides the button on every bind.
                questionnaireButton.setVisibility(View.GONE);
            }
            // End: Questionnaire button.

            if (booth.getCategories() != null && !booth.getCategories().isEmpty()) {
                // Joins category names with ", ". For categories Food and Drinks the subtitle is
                // "Food, Drinks". A null or empty list leaves the subtitle as it is.
                StringBuilder categories = new StringBuilder();
                for (int i = 0; i < booth.getCategories().size(); i++) {
                    categories.append(booth.getCategories().get(i).getName());
                    if (i < booth.getCategories().size() - 1) {
                        categories.append(", ");
                    }
                }
                subnameView.setText(categories.toString());
            }

            if (booth.getPromotions() != null && !booth.getPromotions().isEmpty()) {
                if (booth != null) {
                    // The booth's own promotion list goes to the adapter, and each item tap goes
                    // to a BoothPromotionClickListener built from this fragment.
                    ArrayList<Promotion> brochureList = booth.getPromotions();
                    PromotionBrochureListAdapter brochureAdapter = new PromotionBrochureListAdapter(brochureList);
                    brochureAdapter.setOnItemClickListener(new BoothPromotionClickListener(this));
                    // A horizontal linear layout shows the promotions as one scrolling row.
                    promotionRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                    // Adding the decoration only when none exists keeps repeated binds from
                    // stacking the spacing.
                    if (promotionRecycler.getItemDecorationCount() == 0) promotionRecycler.addItemDecoration(new SpacingItemDecoration());
                    // Tells the RecyclerView its size does not change with adapter content.
                    promotionRecycler.setHasFixedSize(true);

                    promotionRecycler.setAdapter(brochureAdapter);

                    promotionRecycler.setVisibility(View.VISIBLE);
                } else {
                    promotionRecycler.setVisibility(View.GONE);
                }

                // The promotion section is shown only when promotions exist. Otherwise it keeps
                // its current visibility.
                promotionLayout.setVisibility(View.VISIBLE);
            }

            // Start: Locate this booth
            if (booth.getLatitude() != 0.0 && booth.getLongitude() != 0.0) {
                // Booth's latitude,longitude is not 0.0,0.0
                locateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAdded()) {
                            // Opens EventDetailScreen for this event with the booth id, so that
                            // screen can point to the booth. The dashboard_id extra is passed as
                            // the fixed value 11.
                            Intent intent = new Intent(getActivity(), EventDetailScreen.class);
                            intent.putExtra("toolbar_title", eventName);
                            intent.putExtra("event_id", eventId);
                            intent.putExtra("dashboard_id", 11);
                            intent.putExtra("booth_id", boothId);
                            startActivity(intent);

                            // Analytics
                            if (Analytics.isEnabled(getString(R.string.event_view_indoor_map))) {
                                try {
                                    JSONObject properties = new JSONObject();
                                    properties.put(getString(R.string.param_source), getString(R.string.source_booth_detail));
                                    properties.put(getString(R.string.param_event), eventName);
                                    properties.put(getString(R.string.param_booth), booth.getName());
                                    Analytics.getInstance(getActivity()).track(getString(R.string.event_view_indoor_map), properties);
                                } catch (JSONException e) {
                                    Logger.error("Unable to add properties to JSONObject", e);
                                }
                            }
                        }
                    }
                });
                locateButton.setVisibility(View.VISIBLE);
            } else {
                locateButton.setVisibility(View.GONE);
            }
            // End: Locate this booth


            // CONTACT SECTION
            if (booth.getSocial() == null) {
                if (contactSection != null) {
                    contactSection.setVisibility(View.GONE);
                }
            } else {
                // This is a color resource id. ContextCompat turns it into a selector state list,
                // so each icon's tint follows its pressed state.
                final int selectorColor = R.color.tint_event_search_filter_item_selector;
                if (isAdded()) {
                    if (booth.getSocial().getFacebook() != null) {
                        // Icons are found inside the contact section, and each must be a
                        // TintImageView for the cast.
                        TintImageView facebook = (TintImageView) contactSection.findViewById(R.id.contact_facebook);
                        facebook.setColorFilter(androidx.core.content.ContextCompat.getColorStateList(getActivity(), selectorColor));
                        facebook.setVisibility(View.VISIBLE);
                        facebook.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (isAdded()) {
                                    // Each icon passes its link and a fixed integer to
                                    // SocialLinks.openSocialLink. The integer differs per icon.
                                    SocialLinks.openSocialLink(getActivity(), booth.getSocial().getFacebook(), 0);
                                }
                            }
                        });
                    }

                    if (booth.getSocial().getWebsite() != null) {
                        TintImageView website = (TintImageView) contactSection.findViewById(R.id.contact_website);
                        website.setColorFilter(androidx.core.content.ContextCompat.getColorStateList(getActivity(), selectorColor));
                        website.setVisibility(View.VISIBLE);
                        website.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (isAdded()) {
                                    SocialLinks.openSocialLink(getActivity(), booth.getSocial().getWebsite(), 1);
                                }
                            }
                        });
                    }

                    // This icon and the ones below reuse the local name website for their own
                    // views; each block handles its own link.
                    if (booth.getSocial().getTelephone() != null) {
                        TintImageView website = (TintImageView) contactSection.findViewById(R.id.contact_phone);
                        website.setColorFilter(androidx.core.content.ContextCompat.getColorStateList(getActivity(), selectorColor));
                        website.setVisibility(View.VISIBLE);
                        website.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (isAdded()) {
                                    SocialLinks.openSocialLink(getActivity(), booth.getSocial().getTelephone(), 6);
                                }
                            }
                        });
                    }

                    if (booth.getSocial().getEmail() != null) {
                        TintImageView website = (TintImageView) contactSection.findViewById(R.id.contact_email);
                        website.setColorFilter(androidx.core.content.ContextCompat.getColorStateList(getActivity(), selectorColor));
                        website.setVisibility(View.VISIBLE);
                        website.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (isAdded()) {
                                    SocialLinks.openSocialLink(getActivity(), booth.getSocial().getEmail(), 5);
                                }
                            }
                        });
                    }

                    if (booth.getSocial().getTwitter() != null) {
                        TintImageView website = (TintImageView) contactSection.findViewById(R.id.contact_twitter);
                        website.setColorFilter(androidx.core.content.ContextCompat.getColorStateList(getActivity(), selectorColor));
                        website.setVisibility(View.VISIBLE);
                        website.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (isAdded()) {
                                    SocialLinks.openSocialLink(getActivity(), booth.getSocial().getTwitter(), 2);
                                }
                            }
                        });
                    }

                    if (booth.getSocial().getInstagram() != null) {
                        TintImageView website = (TintImageView) contactSection.findViewById(R.id.contact_instagram);
                        website.setColorFilter(androidx.core.content.ContextCompat.getColorStateList(getActivity(), selectorColor));
                        website.setVisibility(View.VISIBLE);
                        website.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (isAdded()) {
                                    SocialLinks.openSocialLink(getActivity(), booth.getSocial().getInstagram(), 3);
                                }
                            }
                        });
                    }
                }
            }

            // Start: Contact button.
            contactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isAdded()) {
                        UserPrefs userPrefs = new UserPrefs(getActivity());
                        if (userPrefs.isUserLogin()) {
                            // User is logged in.
                            if (booth.isHas_joined()) {
                                // User has join the event, so able to proceed.
                                Intent i = new Intent(getActivity(), RequestForContactScreen.class);
                                // The form receives the event name, the boothId argument and the
                                // booth's display name.
                                i.putExtra("eventname",eventName);
                                i.putExtra("id", boothId);
                                i.putExtra("name", booth.getName());
                                // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
                                // RequestForContactScreen in the task and brings that screen to
                                // the front, instead of stacking a second copy.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            } else {
                                // User hasn't ask to join the event so will not be able to request for contact. Prompt user to join the event first before requesting for contact.
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                                        getActivity(),
                                        R.style.AlertDialogcustom
                                );

                                builder.setMessage(
                                        getString(R.string.alertdialog_need_going_status_to_request_for_contact)
                                );

                                // The notice can be closed with the back button or by tapping
                                // outside it, as well as by pressing OK.
                                builder.setCancelable(true);

                                builder.setPositiveButton(
                                        getString(R.string.action_ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Nothing to do; the button only closes the dialog.
                                            }
                                        }
                                );

                                // This local AlertDialog hides the dialog field, so the field
                                // still holds only login prompts.
                                androidx.appcompat.app.AlertDialog dialog = builder.create();

                                dialog.show();

                                // Analytics
                                if (Analytics.isEnabled(getString(R.string.event_going_event))) {
                                    // The going-event analytics event is sent with the
                                    // request-for-contact source when the notice is shown.
                                    try {
                                        JSONObject properties = new JSONObject();
                                        properties.put(getString(R.string.param_source), getString(R.string.source_request_for_contact));
                                        properties.put(getString(R.string.param_event), eventName);
                                        properties.put(getString(R.string.param_booth), booth.getName());
                                        Analytics.getInstance(getActivity()).track(getString(R.string.event_going_event), properties);
                                    } catch (JSONException e) {
                                        Logger.error("Unable to add properties to JSONObject", e);
                                    }
                                }
                            }
                        } else {
                            // Not login. Let user be logged in first.
                            LoginPromptDialog dialog = LoginPromptDialog.newInstance(
                                    getString(R.string.source_request_for_contact),
                                    null
                            );
                            // Show dialog.
                            dialog.show(
                                    getActivity().getSupportFragmentManager(),
                                    dialog.getTag()
                            );
                        }
                    }
                }
            });
            // End: Contact button.
        }
    }

    /**
     * Immutable pair of a label and a boolean: both are set only by the package-private
     * constructor and have getters but no setters.
     */
    public static final class LabelFlag {
        private String label;
        private boolean flag;

        LabelFlag(String label, boolean flag) {
            this.label = label;
            this.flag = flag;
        }

        public String getLabel() {
            return label;
        }

        public boolean getFlag() {
            return flag;
        }
    }

    /**
     * Adds horizontal gaps between promotion cards. bindBooth adds at most one instance to the
     * recycler.
     */
    private final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        /**
         * The gap is fixed when the decoration is created and not read from resources.
         */
        SpacingItemDecoration() {
            spacing = 10;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Offsets use the adapter position: the first item gets a 10-pixel left gap, and every
            // item but the last gets a 10-pixel right gap.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = spacing;
            }
            // With three items, position 0 gets left and right gaps, position 1 gets a right gap,
            // and position 2 gets none. A single item gets only the left gap.
            if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                outRect.right = spacing;
            }
        }
    }

    // Wishlist methods.
    static void unfavorite(final BoothDetailFragment f) {
        // Does nothing for a detached fragment. It asks the event API to remove boothId from the
        // wishlist and hands the fragment and its activity to UnfavoriteRequestCallback.
        if (f.isAdded()) {
            app.data.AppHelpers
                    .eventApi(f.getActivity())
                    .removeWishList(f.boothId)
                    .enqueue(new UnfavoriteRequestCallback(
                            f,
                            f.getActivity()
                    ));
        }
    }

    static void favorite(final BoothDetailFragment f) {
        // Does nothing for a detached fragment. It asks the event API to add boothId to the
        // wishlist and hands the fragment and its activity to FavoriteRequestCallback.
        if (f.isAdded()) {
            app.data.AppHelpers
                    .eventApi(f.getActivity())
                    .addWishList(f.boothId)
                    .enqueue(new FavoriteRequestCallback(
                            f,
                            f.getActivity()
                    ));
        }
    }
}
