/*
 * Shows one agenda item's details. The activity reads an agenda id from its intent, binds its
 * views, and loads the item from two sources: a JSON response cache read off the main thread, and
 * the event API through AgendaInfoCallback. Either source stores its result in the shared agenda
 * field and calls the static populateViews, which fills the title, time, place, HTML description,
 * favorite state, speakers, Q&A entry and attachments. The callback and retry classes read and
 * write package-visible fields such as agenda, loadingScreen, emptyView, responseCache and
 * agendaId directly, so those fields must not become private. A sticky question-count event,
 * received between onStart and onStop, updates the agenda's remaining Q&A count.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;
import app.data.LocaleHelper;
import decoration.SpacingItemDecoration;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import storage.FavoriteStore;
import cache.ResponseCache;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.adapter.AgendaDetailAttachmentAdapter;
import com.zendalix.enjoin.adapter.AgendaSpeakerAdapter;
import com.zendalix.enjoin.customview.MarqueeToolbar;
import com.zendalix.enjoin.customview.PulledNestedScrollview;
import com.zendalix.enjoin.model.AgendaInfo;
import com.google.gson.Gson;
import com.bumptech.glide.request.RequestOptions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.concurrent.Callable;

import retrofit2.Call;

public class AgendaDetailScreen extends AppCompatActivity {

    private WebView descriptionView;
    private TextView descriptionTitle;
    private RecyclerView attachmentRecyclerView;
    private TextView dateView;
    private TextView timeView;
    private ImageView headerImage;
    ToggleButton favoriteButton;
    private TextView titleView;
    private TextView placeView;
    LinearLayout loadingScreen;
    LinearLayout emptyView;
    private TextView askSpeakerView;

    /**
     * Base height used by the pull-down handler, both as the starting size of the header and as
     * its lower bound.
     */
    int headerHeight;

    /**
     * Latest loaded agenda, null until the cache or the network delivers one. AgendaInfoCallback
     * checks it for null to decide whether to show the empty view with a retry button.
     */
    AgendaInfo agenda;

    /**
     * Created in onCreate. It is read here under the key "agenda/info?id=" plus agendaId, and
     * AgendaInfoCallback writes the same key after a successful call.
     */
    ResponseCache responseCache;

    /**
     * Filled from the intent extras in handleIntent. eventName becomes the toolbar subtitle, and
     * openFrom and eventName are sent as analytics properties.
     */
    String agendaId, eventName, openFrom;

    /**
     * Set by BitmapLoadListener once the cover is shown, so populateViews requests it only once.
     */
    boolean coverLoaded = false;

    Analytics analytics;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agenda_detail_screen);

        // Both must exist before handleIntent runs, because it ends in loadAgendaInfo, which reads
        // the cache and whose success callback uses analytics.
        responseCache = new ResponseCache(getApplicationContext());
        analytics = Analytics.getInstance(this);

        handleIntent(getIntent());
    }

    /**
     * Also run from onNewIntent, so a new agenda id rebinds the views and reloads the data.
     * Without an agenda id the activity finishes instead.
     */
    private void handleIntent(Intent intent) {
        //Get the agenda information from the intent
        agendaId = intent.getExtras().getString("agenda_id");
        eventName = intent.getExtras().getString("eventName");
        openFrom = intent.getExtras().getString("OpenAgendaFrom");

        if(agendaId != null) {
            //Setup the toolbar
            MarqueeToolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            loadingScreen = findViewById(R.id.loading_screen);
            // The overlay stays visible until a cached or network result arrives, or until the
            // network call fails.
            loadingScreen.setVisibility(View.VISIBLE);

            emptyView = findViewById(R.id.event_empty_view);

            headerImage = findViewById(R.id.agenda_detail_header);

            //Title
            titleView = findViewById(R.id.agenda_detail_title);

            //Time
            timeView = findViewById(R.id.agenda_detail_time);

            //Date
            dateView = findViewById(R.id.agenda_detail_date);

            //Place
            placeView = findViewById(R.id.agenda_detail_place);

            //Description
            descriptionTitle = findViewById(R.id.agenda_detail_desc_title);
            descriptionView = findViewById(R.id.agenda_detail_desc);

            //Favorite button
            favoriteButton = findViewById(R.id.agenda_detail_register_button);

            //Attachments
            attachmentRecyclerView = findViewById(R.id.agenda_detail_attachment_recyclerview);
            // Attachments scroll horizontally, and the decoration adds spacing between items.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            attachmentRecyclerView.setLayoutManager(layoutManager);
            SpacingItemDecoration decorator = new SpacingItemDecoration(this, 0, 10.0F);
            attachmentRecyclerView.addItemDecoration(decorator);

            //Ask a speaker
            askSpeakerView = findViewById(R.id.agenda_detail_screen_ask_speaker);

            //Scroll view
            PulledNestedScrollview scrollview = findViewById(R.id.scroll);
            scrollview.setPulledDownTouchListener(new PulledNestedScrollview.PulledDownNestedScrollviewTouchEventListener() {
                @Override
                public void onPulledUp(int yDistance) {
                    //Do nothing
                }

                @Override
                public void onPulledDown(int yDistance) {
                    // headerHeight is set by BitmapLoadListener; until the cover loads it is 0 and
                    // the pull-to-expand does not run.
                    if(headerHeight > 0) {
                        // Expansion only tracks pulls of up to half the base height. With
                        // headerHeight 400, a pull of 150 sets the height to 550, while a pull of
                        // 250 leaves the last set height untouched.
                        if (yDistance <= headerHeight / 2) {
                            //Expand header
                            int newHeaderHeight = headerHeight + yDistance;
                            RelativeLayout.LayoutParams layoutParams =
                                    (RelativeLayout.LayoutParams) headerImage.getLayoutParams();
                            // A negative distance would shrink the header, so the height is held
                            // at headerHeight instead.
                            if (newHeaderHeight >= headerHeight) {
                                layoutParams.height = newHeaderHeight;
                            } else {
                                layoutParams.height = headerHeight;
                            }

                            headerImage.setLayoutParams(layoutParams);
                        }
                    }
                }
            });


            scrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView viewGroup, int scrollX, int i, int oldScrollX, int oldScrollY) {
                    if(headerImage != null) {
                        // Parallax: the header moves at half the scroll speed. i is the vertical
                        // scroll offset, so a scroll of 101 pixels gives a translation of 50
                        // because of integer division.
                        headerImage.setTranslationY(i/2);
                    }
                }
            });

            // Runs only after every view reference is bound, because populateViews dereferences
            // them.
            loadAgendaInfo();
        } else {
            //No agenda id to load, close the screen
            finish();
        }
    }

    final void loadAgendaInfo() {
        // The cache read is scheduled here, and the network request below is enqueued right away
        // without waiting for it. Each result repopulates the views when it arrives.
        if(responseCache != null) {
            //Load event agenda from cache
            Observable.fromCallable(new Callable<AgendaInfo>() {
                @Override
                public AgendaInfo call() throws Exception {
                    Gson gson = new Gson();
                    // A null parse result ends in onError rather than onNext, since RxJava 2 does
                    // not allow null values. onError does nothing, so the screen keeps waiting on
                    // the network.
                    return gson.fromJson(responseCache.get("agenda/info?id=" + agendaId), new AgendaInfoTypeToken().getType());
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<AgendaInfo>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(AgendaInfo value) {
                    if(value != null){
                        //Populate cached event information
                        agenda = value;
                        populateViews(AgendaDetailScreen.this);
                        loadingScreen.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }

        // Runs whether or not the cache exists. The callback receives this activity both as the
        // screen and as the Activity its base class takes.
        Call<AgendaInfo> call = app.data.AppHelpers.eventApi(getApplicationContext()).getAgendaInfo(agendaId);
        call.enqueue(new AgendaInfoCallback(this, this));
    }

    /**
     * Static and given the activity, so AgendaInfoCallback can call it too. It may run more than
     * once per load, once for cached data and once for network data. It requires agenda to be
     * non-null and the views bound by handleIntent.
     */
    static final void populateViews(AgendaDetailScreen activity){
        if(activity.getSupportActionBar() != null){
            activity.getSupportActionBar().setTitle(activity.getString(R.string.toolbar_title_agenda));

            if(activity.eventName != null && !activity.eventName.isEmpty()) {
                activity.getSupportActionBar().setSubtitle(activity.eventName);
            }
        }

        //Cover
        if(!activity.coverLoaded && activity.agenda.getCover() != null){
            // The placeholder drawable fills the header until Glide delivers the bitmap, and
            // BitmapLoadListener receives the outcome.
            com.bumptech.glide.RequestBuilder<Bitmap> requestBuilder = com.bumptech.glide.Glide
                    .with(activity.getApplicationContext())
                    .asBitmap();
            requestBuilder.load(activity.agenda.getCover());
            com.bumptech.glide.RequestBuilder<Bitmap> bitmapRequest =
                    requestBuilder.apply(new RequestOptions().placeholder(R.drawable.placeholder));
            bitmapRequest.listener(new BitmapLoadListener(activity));
            bitmapRequest.into(activity.headerImage);
        }

        //Name
        activity.titleView.setText(activity.agenda.getName());

        //Time and Date
        if(activity.agenda.getStartdate() > 0 && activity.agenda.getEnddate() > activity.agenda.getStartdate()){
            String time = app.data.AppHelpers.formatTimeRange(activity.agenda.getStartdate(),
                    activity.agenda.getEnddate(),
                    LocaleHelper.getLocale(activity.getApplicationContext()));
            activity.timeView.setText(time);

            String date = app.data.AppHelpers.formatDate(activity.agenda.getStartdate(),
                    LocaleHelper.getLocale(activity.getApplicationContext()));
            activity.dateView.setText(date);
        }

        //Place
        if(activity.agenda.getBooth() != null && activity.agenda.getBooth().getName() != null){
            activity.placeView.setText(activity.agenda.getBooth().getName());
        }

        //Description
        if(activity.agenda.getDescription() != null &&
                activity.agenda.getDescription().length() > 3) {
            if(activity.descriptionView != null){
                WebViewLinkClient webViewClient = new WebViewLinkClient(activity);
                activity.descriptionView.setWebViewClient(webViewClient);

                WebChromeClient webChromeClient = new WebChromeClient();
                activity.descriptionView.setWebChromeClient(webChromeClient);

                activity.descriptionView.getSettings().setJavaScriptEnabled(false);
                String fontUrl = "<style>" +
                        "@import url('https://fonts.googleapis.com/css?family=Prompt:400,600')" +
                        "</style>";
                String fontStyle = "<style>" +
                        "body {" +
                        "font-family: 'Prompt';" +
                        "font-size: 10pt;" +
                        "}" +
                        "</style>";
                String descStyle = "<style>" +
                        "img{display: inline;height: auto;max-width: 100%;}" +
                        "</style>";
                // Three style blocks are prepended to the server HTML: a font stylesheet import,
                // the body font and size, and images scaled to the view width. The result is
                // loaded as UTF-8 HTML with a null base URL.
                String desc = fontUrl + fontStyle + descStyle + activity.agenda.getDescription();

                activity.descriptionView.loadDataWithBaseURL(null, desc,"text/html", "UTF-8", null);
            }
        } else {
            activity.descriptionTitle.setVisibility(View.GONE);
            activity.descriptionView.setVisibility(View.GONE);
        }

        //Favorite Button
        final Context context = activity.getApplicationContext();
        final FavoriteStore favoriteStore = new FavoriteStore(context);
        activity.favoriteButton.setOnClickListener(new FavoriteClickListener(activity));

        //Check if the agenda is still valid
        long currentTime = System.currentTimeMillis()/1000;
        //Show favorite button until a week after the agenda has ended
        if(activity.agenda.getEnddate() + 604800.0 > currentTime) {
            // The checked state and the label are both taken from the store for agendaId, so they
            // match.
            activity.favoriteButton.setChecked(favoriteStore.isFavorite(activity.agendaId));
            activity.favoriteButton.setText(activity.getString(favoriteStore.isFavorite(activity.agendaId) ? R.string.action_favorite_on : R.string.action_favorite_off));
        } else {
            //Agenda expired, hide favorite button
            activity.favoriteButton.setVisibility(View.GONE);
        }

        //Speakers
        if(activity.agenda.getSpeakers() != null && !activity.agenda.getSpeakers().isEmpty()){
            RecyclerView speakerList = activity.findViewById(R.id.agenda_detail_speaker_recyclerview);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            speakerList.setLayoutManager(layoutManager);
            // The list is not focusable and has nested scrolling turned off, which leaves
            // scrolling to the outer scroll view.
            speakerList.setFocusable(false);

            AgendaSpeakerAdapter agendaSpeakerAdapter =
                    new AgendaSpeakerAdapter(activity.getApplicationContext(), activity.agenda.getSpeakers());
            speakerList.setAdapter(agendaSpeakerAdapter);
            speakerList.setNestedScrollingEnabled(false);

            LinearLayout speakerLayout =
                    activity.findViewById(R.id.agenda_detail_speaker_layout);
            speakerLayout.setVisibility(View.VISIBLE);
        } else {
            LinearLayout speakerLayout =
                    activity.findViewById(R.id.agenda_detail_speaker_layout);
            speakerLayout.setVisibility(View.GONE);
        }

        // Visibility follows isHasQA, and the click listener below is attached only when the entry
        // is shown.
        activity.askSpeakerView.setVisibility(activity.agenda.isHasQA() ? View.VISIBLE : View.GONE);

        if(activity.askSpeakerView.getVisibility() == View.VISIBLE) {
            activity.askSpeakerView.setOnClickListener(new QandAClickListener(activity));
        }

        //Attachments
        LinearLayout attachmentLayout = activity.findViewById(R.id.agenda_detail_attachment_layout);
        if(activity.agenda.getAttachments() != null && !activity.agenda.getAttachments().isEmpty()){
            AgendaDetailAttachmentAdapter detailAttachmentAdapter = new AgendaDetailAttachmentAdapter(activity.getApplicationContext(), activity.agenda.getAttachments());
            // Attachment clicks go to an AttachmentClickListener built with this activity.
            detailAttachmentAdapter.setAttachmentClickListener(new AttachmentClickListener(activity));
            activity.attachmentRecyclerView.setAdapter(detailAttachmentAdapter);

            attachmentLayout.setVisibility(View.VISIBLE);
        } else {
            attachmentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected final void onDestroy() {
        // Releases the Analytics instance obtained in onCreate.
        analytics.release();

        super.onDestroy();
    }

    //Update the remaining question count from the Q&A screen
    @Subscribe(sticky = true)
    public void onEvent(AskQuestionFragment.QuestionCountChangedEvent event) {
        // A count that arrives while agenda is still null is dropped.
        if(agenda != null) {
            agenda.setRemainingQA(event.getValue());
        }

        // Removing the sticky event keeps the next register in onStart from delivering the same
        // count again.
        EventBus.getDefault().removeStickyEvent(AskQuestionFragment.QuestionCountChangedEvent.class);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource.
        return true;
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that later getIntent calls return the new intent; handleIntent
        // then reloads with its agenda id.
        setIntent(intent);

        handleIntent(intent);
    }

    //Adds toolbar back button functionality
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // After finish, the item is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        // applyOverrideConfiguration has to be called here, before any resources are accessed.
        applyOverrideConfiguration(new Configuration());
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        //Save the current locale
        Context context = getApplicationContext();

        LocaleHelper.applyLocale(context);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected final void onStart() {
        super.onStart();

        // Registering delivers any pending sticky question-count event to onEvent. It must stay
        // paired with the unregister in onStop, because EventBus throws when a subscriber is
        // registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected final void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    public static final int DEFAULT_VALUE = 0;

    public static final class EmptyMarker {}
}
