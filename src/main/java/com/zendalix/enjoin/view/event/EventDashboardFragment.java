/*
 * Shows one event's dashboard screen. The screen has a header with the cover, dates and venue,
 * action buttons, category chips, a bookmark, a grid of dashboard and social entries, a lite map
 * and an HTML description. Lifecycle callbacks look up the views and set up connectivity watching,
 * then refreshEvent binds the header from the passed EventListItem. The cover load, or its
 * absence, then triggers loadEvent, which fetches the dashboard and the event info together and
 * binds both. The fields dashboardItem, eventInfo and eventListItem carry state between these
 * steps; dashboardItem stays null until the first network or cached load. Failures fall back to
 * JSON kept in ResponseCache, and EventBus events, activity results and network recovery all lead
 * back into refreshEvent or loadEvent.
 */
package com.zendalix.enjoin.view.event;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.adapter.EventDashboardAdapter;
import com.zendalix.enjoin.customview.EventCategoryView;
import com.zendalix.enjoin.customview.EventInfoPreviewPanel;
import com.zendalix.enjoin.customview.PulledNestedScrollview;
import com.zendalix.enjoin.dialog.DialogCardStatus;
import com.zendalix.enjoin.dialog.DialogJoinEvent;
import com.zendalix.enjoin.layoutmanager.GridAutofitLayoutManager;
import com.zendalix.enjoin.model.Category;
import com.zendalix.enjoin.model.EventDashboardItem;
import com.zendalix.enjoin.model.EventInfo;
import com.zendalix.enjoin.model.EventListItem;
import com.zendalix.enjoin.model.NetworkStateChanged;
import com.zendalix.enjoin.model.SavedEventSuccess;
import com.zendalix.enjoin.model.Social;
import com.zendalix.enjoin.view.core.EventDetailScreen;
import com.zendalix.enjoin.view.core.InternalWebviewScreen;
import com.zendalix.enjoin.view.core.TicketScreen;
import com.zendalix.enjoin.view.eventdetail.QuestionaireActivity;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import analytics.Analytics;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import storage.EventReminderScheduler;
import cache.ResponseCache;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import util.MenuTinter;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;
import logging.Logger;
import dialog.LoginPromptDialog;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;
import app.data.ApiCallback;
import app.data.DashboardLabels;
import app.data.DataSaverUtils;
import app.data.DebouncedClickListener;
import app.data.LocaleHelper;
import app.data.NetworkStateMonitor;
import app.data.SocialLinks;
import app.data.UserPrefs;
import youtube.YouTubeLinks;

/**
 * Expects an arguments bundle (see onCreate) and a FragmentActivity host. Android recreates
 * fragments through the default constructor, so all starting state comes from the arguments or the
 * saved instance state.
 */
public class EventDashboardFragment
  extends Fragment
{
  /**
   * Shown and wired only in bindDashboard; bookmarkEvent and unbookmarkEvent swap its icon before
   * the server replies.
   */
  AppCompatImageView bookmarkButton;
  CoordinatorLayout coordinatorLayout;
  /**
   * Null until the first dashboard is loaded from the network or the cache. loadEvent's guard,
   * refreshEvent's analytics and onStart all test it to tell a first load from a later one.
   */
  EventDashboardItem dashboardItem;
  /**
   * Kept so that a second tap on the join button dismisses the previous status dialog before a new
   * one is shown.
   */
  DialogCardStatus cardStatusDialog;
  View rootView;
  EventInfo eventInfo;
  EventListItem eventListItem;
  /**
   * Created in onActivityCreated. Keys are "event/dashboard?id=" or "event/info?id=" followed by
   * the event id, and values are Gson JSON.
   */
  ResponseCache dataCache;
  /**
   * Set once the cover image arrives; from then on bindEventHeader skips reloading the cover and
   * goes straight to loadEvent.
   */
  boolean imageLoaded = false;
  /**
   * Holds the SupportMapFragment, while mapContainer is the outer frame that animateIn reveals;
   * every path that cannot show a map hides both together.
   */
  FrameLayout liteMapContainer;
  FrameLayout mapContainer;
  private EventInfoPreviewPanel infoPanel;
  private PulledNestedScrollview scrollView;
  private ImageView coverImage;
  private ContentLoadingProgressBar progressBar;
  private LinearLayout emptyView;
  private View toolbarButtonBackground;
  private LinearLayout buttonPanel;
  Button actionButton;
  private Button actionButton2;
  private Snackbar snackbar;
  private RecyclerView dashboardGrid;
  private Toolbar toolbar;
  /**
   * Only saved to and restored from instance state; nothing else in this class reads or changes
   * it.
   */
  private int viewCount;
  private FlexboxLayout categoryLayout;
  /**
   * Action bar height in pixels, resolved from the theme. It stays 0 if the attribute is missing,
   * and the offset listener's title colour switching then does nothing.
   */
  private int toolbarHeight;
  /**
   * Built in bindDashboard; the share menu item that uses it appears only after
   * setHasOptionsMenu(true) in that same method.
   */
  private String shareText;
  /**
   * Set by bindEventHeader and called from the Glide listener when the cover is ready, which
   * starts loadEvent.
   */
  private ImageLoadedCallback imageLoadListener;
  private ConnectivityManager connectivityManager;
  /**
   * From the "show_action" argument, default true; when false, bindActionButton is never called.
   */
  boolean showAction = true;
  /**
   * Source label for the view-event analytics call in refreshEvent; when null, that call is
   * skipped.
   */
  private String openEventFrom;
  /**
   * The latest save or unsave request. Each bookmark toggle cancels it before starting another, so
   * only one of these requests is in flight at a time.
   */
  private Call<ResponseBody> pendingCall;
  /**
   * Makes the map fragment get added only once, although bindVenueAndInfo runs after every load.
   */
  boolean mapAdded = false;
  /**
   * Set by refreshEvent and cleared by loadEvent, letting exactly one fetch through after a
   * refresh even when dashboardItem is already set.
   */
  private boolean reload;
  /**
   * Only one of the two watchers is created, chosen by API level in onActivityCreated; onStart and
   * onStop start and stop whichever exists.
   */
  private NetworkStateMonitor networkCallback;
  private BroadcastReceiver connectionReceiver;
  
  /**
   * Runs on the main thread. The isAdded check skips the refresh while detached, since the
   * getString and getActivity calls on the refresh path need an attached fragment.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(LoginPromptDialog.ReloadEvent eventReload)
  {
    if (isAdded()) {
      refreshEvent();
    }
  }
  
  /**
   * Runs after onViewCreated, so the view fields are already set. Builds the connection snackbar,
   * the network watcher, the toolbar and app bar behaviour and the cache. It restores the event id
   * when the arguments gave no item, then calls refreshEvent to start loading.
   */
  public final void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    connectivityManager = ((ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE));
    String message = getString(R.string.notice_internet_connection_problem);
    SpannableStringBuilder snackbarText = new SpannableStringBuilder().append(message);
    // White across the whole message.
    snackbarText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // The notice stays until the connection returns.
    this.snackbar = Snackbar.make(coordinatorLayout, snackbarText, Snackbar.LENGTH_INDEFINITE);
    // API 21 and up watch networks through a NetworkStateMonitor subclass. Older versions listen
    // for a local broadcast whose action is the package name plus ".CONNECTION_UPDATE".
    if (Build.VERSION.SDK_INT >= 21)
    {
      this.networkCallback = new NetworkStateMonitor(getContext())
      {
        public void onAvailable(Network network)
        {
          if (Build.VERSION.SDK_INT >= 21)
          {
            super.onAvailable(network);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // The callback concerns one network, so the active network is re-read to confirm the
            // device is actually connected. Work goes on only while the fragment is attached to an
            // activity that isn't finishing.
            if ((networkInfo != null) && (networkInfo.isConnected()) && (isAdded()) && (!getActivity().isFinishing())) {
              // runOnUiThread runs the snackbar and load work on the main thread, whatever thread
              // the callback arrives on.
              getActivity().runOnUiThread(new Runnable()
              {
                public void run()
                {
                  if ((snackbar != null) && (snackbar.isShown())) {
                    snackbar.dismiss();
                  }
                  // loadEvent does nothing unless no dashboard has loaded yet or a refresh is
                  // pending, so regaining a network after a successful load doesn't refetch.
                  loadEvent(eventListItem.getId());
                }
              });
            }
          }
        }
        
        public void onLost(Network network)
        {
          if (Build.VERSION.SDK_INT >= 21)
          {
            super.onLost(network);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // The notice is shown only when no connected active network remains after this one
            // drops.
            if (((networkInfo == null) || (!networkInfo.isConnected())) && (isAdded()) && (!getActivity().isFinishing())) {
              getActivity().runOnUiThread(new Runnable()
              {
                public void run()
                {
                  if (snackbar != null) {
                    snackbar.show();
                  }
                }
              });
            }
          }
        }
      };
    } else {
      this.connectionReceiver = new BroadcastReceiver()
      {
        public void onReceive(Context context, Intent intent)
        {
          if (coordinatorLayout != null) {
            // The broadcast carries an "isConnected" boolean, read as false when missing. True
            // dismisses the notice and tries to load; false shows the notice.
            if (intent.getBooleanExtra("isConnected", false))
            {
              if (snackbar.isShown()) {
                snackbar.dismiss();
              }
              loadEvent(eventListItem.getId());
            }
            else
            {
              snackbar.show();
            }
          }
        }
      };
    }
    CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout)rootView.findViewById(R.id.CollapsingToolbarLayout);
    TypedValue tv = new TypedValue();
    // The scrim appears once the visible part of the collapsing layout drops to 1.5 action bar
    // heights. For example, a 168 px bar sets the trigger at 252 px.
    if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
    {
      toolbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
      double toolbarOffset = toolbarHeight;
      Double.isNaN(toolbarOffset);
      collapsingToolbarLayout.setScrimVisibleHeightTrigger((int)(toolbarOffset * 1.5D));
    }
    // The built-in collapsing title is off; the offset listener switches the toolbar's own title
    // colours instead.
    collapsingToolbarLayout.setTitleEnabled(false);
    AppBarLayout appBarLayout = (AppBarLayout)rootView.findViewById(R.id.appBarLayout);
    appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
    {
      public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
      {
        if ((isAdded()) && (toolbarHeight > 0) && (toolbar != null))
        {
          // totalScrollRange plus the negative offset is how much of the app bar can still
          // collapse. Example: a range of 600 and an offset of -450 leave 150, which with a 168 px
          // bar is below 201.6, so the title takes the theme text colours. At or above the
          // threshold, title and subtitle get colour 0, fully transparent.
          double offset = appBarLayout.getTotalScrollRange() + verticalOffset;
          double visibleTrigger = toolbarHeight;
          Double.isNaN(visibleTrigger);
          Double.isNaN(visibleTrigger);
          if (offset < visibleTrigger * 1.2D)
          {
            toolbar.setTitleTextColor(androidx.core.content.res.ResourcesCompat.getColor(getResources(), R.color.text_primary_color, null));
            toolbar.setSubtitleTextColor(androidx.core.content.res.ResourcesCompat.getColor(getResources(), R.color.text_secondary_color, null));
          }
          else
          {
            toolbar.setTitleTextColor(0);
            toolbar.setSubtitleTextColor(0);
          }
          // toolbarButtonBackground is only looked up after the cover loads, so before that this
          // step is skipped.
          if (toolbarButtonBackground != null) {
            toolbarButtonBackground.setVisibility(View.VISIBLE);
          }
        }
      }
    });
    // The toolbar becomes the action bar only in an AppCompatActivity; the title starts as the
    // passed item's name and the subtitle is cleared.
    if ((toolbar != null) && (isAdded()) && ((getActivity() instanceof AppCompatActivity)))
    {
      ((AppCompatActivity)getActivity()).setSupportActionBar(this.toolbar);
      androidx.appcompat.app.ActionBar supportActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
      if (supportActionBar != null)
      {
        supportActionBar.setDisplayShowHomeEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setTitle(eventListItem.getName());
        supportActionBar.setSubtitle("");
      }
    }
    // The cache must exist before refreshEvent runs, because the error paths of loadEvent read
    // from it.
    dataCache = new ResponseCache(getActivity());
    // The arguments normally supply the item again after recreation, so the saved id is only used
    // when they did not; that item is then built from the id alone until a load fills it in.
    if ((savedInstanceState != null) && (eventListItem == null))
    {
      eventListItem = new EventListItem(savedInstanceState.getString("eventId"));
      viewCount = savedInstanceState.getInt("view_count");
    }
    scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener()
    {
      public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
      {
        if ((isAdded()) && (liteMapContainer != null)) {
          liteMapContainer.setTranslationY(scrollX / 8);
        }
      }
    });
    // Binds the header and, through it, starts the first loadEvent.
    refreshEvent();
  }
  
  /**
   * Reveals a hidden group with a 700 ms decelerating fade plus a slide up from one group height
   * below; children that are already visible get the same fade. A group that is already visible is
   * left alone, so calling this after every load only animates the first time.
   */
  private static void animateIn(ViewGroup viewGroup)
  {
    if (viewGroup.getVisibility() != View.VISIBLE)
    {
      Animation fadeIn = new AlphaAnimation(0.0F, 1.0F);
      fadeIn.setInterpolator(new DecelerateInterpolator());
      fadeIn.setDuration(700L);
      Animation animation = new TranslateAnimation(0.0F, 0.0F, viewGroup.getHeight(), 0.0F);
      animation.setInterpolator(new DecelerateInterpolator());
      animation.setDuration(700L);
      AnimationSet set = new AnimationSet(false);
      set.addAnimation(fadeIn);
      set.addAnimation(animation);
      AnimationSet childSet = new AnimationSet(false);
      childSet.addAnimation(fadeIn);
      viewGroup.setVisibility(View.VISIBLE);
      viewGroup.setAnimation(set);
      for (int i = 0; i < viewGroup.getChildCount(); i++)
      {
        View view = viewGroup.getChildAt(i);
        if (view.getVisibility() == View.VISIBLE) {
          view.setAnimation(childSet);
        }
      }
    }
  }
  
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 1000 is the one every web view launch in this class uses. On RESULT_OK (-1) the
    // event reloads and a sticky SavedEventSuccess is posted, which subscribers that register
    // later still receive.
    if ((requestCode == 1000) && (resultCode == -1))
    {
      refreshEvent();
      EventBus.getDefault().postSticky(new SavedEventSuccess());
    }
  }
  
  /**
   * Sets the action buttons from dashboardItem.getButtonType(). Types 2 and 3 work alike with
   * different labels: before the step is done, one button opens the URL in the in-app web view.
   * Once done, the first button opens TicketScreen, the second reopens the URL, and the "going"
   * caption shows. Type 1 runs the join flow, and 0 or any other value shows no button.
   */
  final void bindActionButton()
  {
    // Starts hidden so that a type that shows nothing, or a null dashboardItem, leaves no stale
    // button from an earlier bind.
    actionButton.setVisibility(View.GONE);
    if (dashboardItem != null) {
      switch (dashboardItem.getButtonType())
      {
      case 0: 
      default: 
        actionButton.setVisibility(View.GONE);
        break;
      case 3: 
        if (!dashboardItem.isButtonDone())
        {
          actionButton.setText(getString(R.string.action_get_ticket));
          // getEnddate() is compared with the clock in whole seconds. Example: an end of 5000 with
          // the clock at 4,999,000 ms gives 4999, so the button shows; at 5,000,000 ms the result
          // is 5000, not less, so it hides.
          if (dashboardItem.getEnddate() > System.currentTimeMillis() / 1000L)
          {
            actionButton.setVisibility(View.VISIBLE);
            // Each listener set here replaces the one from an earlier bind.
            actionButton.setOnClickListener(new DebouncedClickListener()
            {
              public void onDebouncedClick()
              {
                if ((isAdded()) && (!getActivity().isFinishing()) && (dashboardItem.getUrl() != null) && (!dashboardItem.getUrl().isEmpty()))
                {
                  String link = dashboardItem.getUrl();
                  if ((!link.startsWith("http://")) && (!link.startsWith("https://"))) {
                    link = "http://" + link;
                  }
                  Intent intent = new Intent(getActivity(), InternalWebviewScreen.class);
                  intent.putExtra("title", getString(R.string.action_get_ticket));
                  intent.putExtra("url", link);
                  // Started for a result with code 1000, so a successful return reloads the event
                  // in onActivityResult.
                  startActivityForResult(intent, 1000);
                }
              }
            });
          }
          else
          {
            actionButton.setVisibility(View.GONE);
          }
        }
        else
        {
          // Done state: the first button shows the ticket and the second keeps the purchase link.
          actionButton.setText(getString(R.string.action_view_ticket));
          actionButton2.setText(getString(R.string.action_get_ticket));
          if (dashboardItem.getEnddate() > System.currentTimeMillis() / 1000L)
          {
            actionButton.setOnClickListener(new DebouncedClickListener()
            {
              public void onDebouncedClick()
              {
                if (isAdded())
                {
                  Intent intent = new Intent(getActivity(), TicketScreen.class);
                  intent.putExtra("obj", eventListItem);
                  startActivity(intent);
                }
              }
            });
            actionButton.setVisibility(View.VISIBLE);
            actionButton2.setOnClickListener(new DebouncedClickListener()
            {
              public void onDebouncedClick()
              {
                if ((isAdded()) && (!getActivity().isFinishing()) && (dashboardItem.getUrl() != null) && (!dashboardItem.getUrl().isEmpty()))
                {
                  String link = dashboardItem.getUrl();
                  if ((!link.startsWith("http://")) && (!link.startsWith("https://"))) {
                    link = "http://" + link;
                  }
                  Intent intent = new Intent(getActivity(), InternalWebviewScreen.class);
                  intent.putExtra("title", getString(R.string.action_get_ticket));
                  intent.putExtra("url", link);
                  startActivityForResult(intent, 1000);
                }
              }
            });
            actionButton2.setVisibility(View.VISIBLE);
          }
          else
          {
            actionButton.setVisibility(View.GONE);
          }
          TextView checkinLabel = (TextView)rootView.findViewById(R.id.event_dashboard_screen_check_in);
          if (isAdded())
          {
            // The caption is shown whatever the end date; getActivity() is used only after isAdded
            // confirms an activity.
            checkinLabel.setText(getActivity().getString(R.string.caption_i_am_going));
            checkinLabel.setVisibility(View.VISIBLE);
          }
        }
        break;
      // Same flow as type 3, but labelled for registration.
      case 2: 
        if (!dashboardItem.isButtonDone())
        {
          actionButton.setText(getString(R.string.action_register));
          if (dashboardItem.getEnddate() > System.currentTimeMillis() / 1000L)
          {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(new DebouncedClickListener()
            {
              public void onDebouncedClick()
              {
                if ((dashboardItem.getUrl() != null) && (!dashboardItem.getUrl().isEmpty()))
                {
                  String link = dashboardItem.getUrl();
                  if ((!link.startsWith("http://")) && (!link.startsWith("https://"))) {
                    link = "http://" + link;
                  }
                  Intent intent = new Intent(getActivity(), InternalWebviewScreen.class);
                  intent.putExtra("title", getString(R.string.action_register));
                  intent.putExtra("url", link);
                  startActivityForResult(intent, 1000);
                }
              }
            });
          }
          else
          {
            actionButton.setVisibility(View.GONE);
          }
        }
        else
        {
          actionButton.setText(getString(R.string.action_view_ticket));
          actionButton2.setText(getString(R.string.action_register));
          if (dashboardItem.getEnddate() > System.currentTimeMillis() / 1000L)
          {
            actionButton.setOnClickListener(new DebouncedClickListener()
            {
              public void onDebouncedClick()
              {
                if (isAdded())
                {
                  Intent intent = new Intent(getActivity(), TicketScreen.class);
                  intent.putExtra("obj", eventListItem);
                  startActivity(intent);
                }
              }
            });
            actionButton.setVisibility(View.VISIBLE);
            actionButton2.setOnClickListener(new DebouncedClickListener()
            {
              public void onDebouncedClick()
              {
                if ((isAdded()) && (!getActivity().isFinishing()) && (dashboardItem.getUrl() != null) && (!dashboardItem.getUrl().isEmpty()))
                {
                  String link = dashboardItem.getUrl();
                  if ((!link.startsWith("http://")) && (!link.startsWith("https://"))) {
                    link = "http://" + link;
                  }
                  Intent intent = new Intent(getActivity(), InternalWebviewScreen.class);
                  intent.putExtra("title", getString(R.string.action_register));
                  intent.putExtra("url", link);
                  startActivityForResult(intent, 1000);
                }
              }
            });
            actionButton2.setVisibility(View.VISIBLE);
          }
          else
          {
            actionButton.setVisibility(View.GONE);
          }
          TextView checkinLabel = (TextView)rootView.findViewById(R.id.event_dashboard_screen_check_in);
          if (isAdded())
          {
            checkinLabel.setText(getActivity().getString(R.string.caption_i_am_going));
            checkinLabel.setVisibility(View.VISIBLE);
          }
        }
        break;
      // There is no end date check here: the join button shows as long as the step isn't done.
      case 1: 
        if (!dashboardItem.isButtonDone())
        {
          actionButton.setText(getString(R.string.action_going));
          actionButton.setVisibility(View.VISIBLE);
          actionButton.setOnClickListener(new DebouncedClickListener()
          {
            public void onDebouncedClick()
            {
              // Logged-in users get a status dialog and a joinEvent request whose reply goes to
              // EventDashboardCallback. Others get a LoginPromptDialog, whose ReloadEvent is
              // handled by onEvent above to refresh the screen.
              if (new UserPrefs(getActivity()).isUserLogin())
              {
                if (isAdded())
                {
                  // Any earlier status dialog is dismissed first, so repeated taps don't stack
                  // dialogs.
                  if (cardStatusDialog != null) {
                    cardStatusDialog.dismiss();
                  }
                  cardStatusDialog = new DialogCardStatus();
                  cardStatusDialog.show(getActivity().getSupportFragmentManager(), cardStatusDialog.getTag());
                  String eventId = dashboardItem.getId();
                  app.data.AppHelpers.eventApi(getActivity()).joinEvent(eventId).enqueue(new EventDashboardCallback(EventDashboardFragment.this, getActivity()));
                }
              }
              else if (isAdded())
              {
                LoginPromptDialog dialog = LoginPromptDialog.newInstance(getString(R.string.source_going_event), getActivity().getString(R.string.dialog_want_to_check_in_log_in_first));
                dialog.show(getActivity().getSupportFragmentManager(), dialog.getTag());
              }
            }
          });
        }
        else
        {
          // Already going: no button, only the caption.
          actionButton.setVisibility(View.GONE);
          TextView checkinLabel = (TextView)rootView.findViewById(R.id.event_dashboard_screen_check_in);
          if (isAdded())
          {
            checkinLabel.setText(getActivity().getString(R.string.caption_i_am_going));
            checkinLabel.setVisibility(View.VISIBLE);
          }
        }
        break;
      }
    }
  }
  
  /**
   * Requires an arguments bundle. "obj" supplies the event item, "show_action" defaults to true,
   * and "OpenEventFrom" may be absent, which leaves openEventFrom null.
   */
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    eventListItem = ((EventListItem)args.getParcelable("obj"));
    showAction = args.getBoolean("show_action", true);
    openEventFrom = args.getString("OpenEventFrom");
  }
  
  /**
   * Called only after bindDashboard has called setHasOptionsMenu(true); while attached, every menu
   * icon is tinted with the accent colour.
   */
  public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.event_dashboard_menu, menu);
    if (isAdded())
    {
      int color = androidx.core.content.ContextCompat.getColor(getActivity(), R.color.accent_color);
      MenuTinter.tint(getActivity(), menu, color);
    }
    super.onCreateOptionsMenu(menu, inflater);
  }
  
  /**
   * Only inflates the layout; the views are looked up in onViewCreated.
   */
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);
    return inflater.inflate(R.layout.event_dashboard_screen, container, false);
  }
  
  public final void onDestroy()
  {
    super.onDestroy();
  }
  
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(NetworkStateChanged networkStateChanged)
  {
    if ((networkStateChanged.isInternetConnected()) && (eventListItem == null)) {
      refreshEvent();
    }
  }
  
  public final boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    // Shares plain text through a chooser. shareText is filled in bindDashboard, which also
    // enables this menu, so it is set whenever the item is visible. The extra under the Facebook
    // key carries the app id from resources.
    case R.id.action_event_dashboard_share: 
      Intent sendIntent = new Intent();
      sendIntent.setAction("android.intent.action.SEND");
      sendIntent.setType("text/plain");
      sendIntent.putExtra("android.intent.extra.TEXT", shareText);
      sendIntent.putExtra("com.facebook.platform.extra.APPLICATION_ID", getResources().getString(R.string.facebook_app_id));
      startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.caption_share_to)));
      // Runs only when this analytics event is enabled. Inside it trackShare always runs, while
      // the event name joins the properties only when known.
      if (Analytics.isEnabled(getString(R.string.event_share_event))) {
        try
        {
          Analytics.getInstance(getContext()).trackShare(eventListItem);
          JSONObject properties = new JSONObject();
          properties.put(getString(R.string.param_source), getString(R.string.source_dashboard));
          if ((eventListItem != null) && (eventListItem.getName() != null)) {
            properties.put(getString(R.string.param_event), eventListItem.getName());
          }
          Analytics.getInstance(getActivity()).track(getString(R.string.event_share_event), properties);
        }
        catch (JSONException exception)
        {
          Logger.error("Unable to add properties to JSONObject", exception);
        }
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  /**
   * Saves the id, when known, and viewCount; onActivityCreated reads them back only when the
   * arguments gave no item.
   */
  public final void onSaveInstanceState(Bundle outState)
  {
    if ((eventListItem != null) && (eventListItem.getId() != null)) {
      outState.putString("eventId", eventListItem.getId());
    }
    outState.putInt("view_count", viewCount);
    super.onSaveInstanceState(outState);
  }
  
  /**
   * Registers for EventBus while started; sticky events, such as a JoinSuccessEvent posted while
   * stopped, are delivered at this point. It then starts whichever network watcher exists and sets
   * the snackbar from the current network state.
   */
  public final void onStart()
  {
    super.onStart();
    EventBus.getDefault().register(this);
    if (Build.VERSION.SDK_INT >= 21)
    {
      if (networkCallback != null) {
        networkCallback.startMonitoring();
      }
    }
    else if (connectionReceiver != null) {
      LocalBroadcastManager.getInstance(getActivity()).registerReceiver(connectionReceiver, new IntentFilter(getActivity().getPackageName() + ".CONNECTION_UPDATE"));
    }
    if (snackbar != null)
    {
      ConnectivityManager connectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      // Shown when there is no active network at all and dismissed when there is one, whether or
      // not that network is connected yet.
      if (networkInfo == null) {
        snackbar.show();
      } else if (snackbar.isShown()) {
        snackbar.dismiss();
      }
    }
    // With a dashboard already loaded, the progress bar is hidden when the screen comes back.
    if (dashboardItem != null) {
      progressBar.setVisibility(View.GONE);
    }
  }
  
  /**
   * Undoes onStart in reverse order: EventBus first, then the network watcher, then super.onStop.
   */
  public final void onStop()
  {
    EventBus.getDefault().unregister(this);
    if (Build.VERSION.SDK_INT >= 21)
    {
      if (networkCallback != null) {
        networkCallback.stopMonitoring();
      }
    }
    else if (connectionReceiver != null) {
      LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(connectionReceiver);
    }
    super.onStop();
  }
  
  /**
   * Stores rootView and looks up the views used later; onActivityCreated, which runs after this,
   * depends on these fields.
   */
  public final void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    rootView = view;
    progressBar = ((ContentLoadingProgressBar)view.findViewById(R.id.loading_progress));
    emptyView = ((LinearLayout)view.findViewById(R.id.event_dashboard_empty_view));
    bookmarkButton = ((AppCompatImageView)rootView.findViewById(R.id.event_dashboard_screen_bookmark));
    actionButton = ((Button)rootView.findViewById(R.id.event_dashboard_screen_action_button));
    actionButton2 = ((Button)rootView.findViewById(R.id.event_dashboard_screen_action_button_2));
    liteMapContainer = ((FrameLayout)rootView.findViewById(R.id.event_dashboard_map_lite));
    mapContainer = ((FrameLayout)rootView.findViewById(R.id.event_dashboard_map));
    infoPanel = ((EventInfoPreviewPanel)rootView.findViewById(R.id.event_dashboard_screen_expand_info));
    scrollView = ((PulledNestedScrollview)rootView.findViewById(R.id.event_dashboard_screen_scrollview));
    coordinatorLayout = ((CoordinatorLayout)view.findViewById(R.id.coordinatorLayout));
    coverImage = ((ImageView)view.findViewById(R.id.cover));
    toolbar = ((Toolbar)view.findViewById(R.id.toolbar));
    RelativeLayout infoPanel = (RelativeLayout)view.findViewById(R.id.event_dashboard_screen_info_panel);
    buttonPanel = ((LinearLayout)view.findViewById(R.id.event_dashboard_screen_button_panel));
    categoryLayout = ((FlexboxLayout)view.findViewById(R.id.event_dashboard_screen_category_layout));
  }
  
  /**
   * Fills the header from eventItem and starts the next step. While the cover hasn't loaded, it
   * asks Glide for it and calls loadEvent when it arrives or fails. Without a cover, or once one
   * has loaded, it calls loadEvent at once. It does nothing while detached or when the activity is
   * finishing. Returns imageLoaded, which a Glide load started here only changes later.
   */
  private boolean bindEventHeader(View rootView, EventListItem eventItem)
  {
    if ((isAdded()) && (!getActivity().isFinishing()))
    {
      TextView title = (TextView)rootView.findViewById(R.id.event_dashboard_screen_title_name);
      TextView titleDate = (TextView)rootView.findViewById(R.id.event_dashboard_screen_title_date);
      TextView dateTextView = (TextView)rootView.findViewById(R.id.event_dashboard_screen_date);
      TextView titleTime = (TextView)rootView.findViewById(R.id.event_dashboard_screen_title_time);
      TextView timeTextView = (TextView)rootView.findViewById(R.id.event_dashboard_screen_time);
      TextView placeTextView = (TextView)rootView.findViewById(R.id.event_dashboard_screen_place);
      TextView placeTitle = (TextView)rootView.findViewById(R.id.event_dashboard_screen_title_place);
      TextView canceledView = (TextView)rootView.findViewById(R.id.event_dashboard_screen_canceled);
      // Replaced on every call; the Glide listener calls whichever one is current.
      imageLoadListener = new ImageLoadedCallback()
      {
        public void onImageLoaded()
        {
          loadEvent(eventListItem.getId());
        }
      };
      if (!imageLoaded)
      {
        if (eventItem.isCanceled()) {
          canceledView.setVisibility(View.VISIBLE);
        } else {
          canceledView.setVisibility(View.GONE);
        }
        if (eventItem.getCover() != null)
        {
          // On API 21 and up the cover is named "cover" for a shared element transition. Every
          // branch below calls startPostponedEnterTransition, so a postponed enter transition
          // resumes whether the cover loads, fails or is absent.
          if (Build.VERSION.SDK_INT >= 21) {
            coverImage.setTransitionName("cover");
          }
          RequestBuilder<Drawable> cover = Glide.with(getContext()).load(eventItem.getCover());
          // A placeholder shows while loading, with no transformation or animation and Glide's
          // AUTOMATIC disk cache strategy.
          RequestOptions coverConfig = new RequestOptions().placeholder(R.drawable.placeholder).dontTransform().dontAnimate();
          RequestOptions diskCacheStrategy = coverConfig.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
          cover = cover.apply(diskCacheStrategy);
          cover = cover.listener(new RequestListener<Drawable>()
          {
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
            {
              imageLoaded = true;
              toolbarButtonBackground = EventDashboardFragment.this.rootView.findViewById(R.id.toolbar_button_background);
              if (imageLoadListener != null) {
                imageLoadListener.onImageLoaded();
              }
              androidx.core.app.ActivityCompat.startPostponedEnterTransition(getActivity());
              // Returning false leaves Glide to set the drawable into the ImageView as usual; the
              // failure callback below also returns false, so Glide handles that case itself too.
              return false;
            }
            
            public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource)
            {
              loadEvent(eventListItem.getId());
              androidx.core.app.ActivityCompat.startPostponedEnterTransition(getActivity());
              return false;
            }
          });
          cover.into(this.coverImage);
        }
        else
        {
          androidx.core.app.ActivityCompat.startPostponedEnterTransition(getActivity());
          loadEvent(eventListItem.getId());
        }
      }
      else
      {
        androidx.core.app.ActivityCompat.startPostponedEnterTransition(getActivity());
        loadEvent(eventListItem.getId());
      }
      if (eventItem.getName() != null)
      {
        if ((getActivity() instanceof AppCompatActivity))
        {
          androidx.appcompat.app.ActionBar supportActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
          if (supportActionBar != null) {
            supportActionBar.setTitle(eventItem.getName());
          }
        }
        title.setText(eventItem.getName());
      }
      // Dates are shown only when both start and end are positive; formatting uses the locale from
      // LocaleHelper.
      if ((eventItem.getStartdate() > 0.0D) && (eventItem.getEnddate() > 0.0D))
      {
        if ((dateTextView != null) && (getActivity() != null))
        {
          dateTextView.setText(app.data.AppHelpers.formatDateRange(eventItem.getStartdate(), eventItem.getEnddate(), LocaleHelper.getLocale(getActivity())));
          titleDate.setVisibility(View.VISIBLE);
          dateTextView.setVisibility(View.VISIBLE);
          strikeThroughIfCanceled(eventListItem, dateTextView);
        }
        if ((timeTextView != null) && (getActivity() != null))
        {
          String timeText = app.data.AppHelpers.formatTimeRange(eventItem.getStartdate(), eventItem.getEnddate(), LocaleHelper.getLocale(getActivity()));
          // A null or empty time string hides both the time and its label.
          if ((timeText != null) && (!timeText.isEmpty()))
          {
            timeTextView.setText(timeText);
            timeTextView.setVisibility(View.VISIBLE);
            titleTime.setVisibility(View.VISIBLE);
            strikeThroughIfCanceled(eventListItem, timeTextView);
          }
          else
          {
            timeTextView.setVisibility(View.GONE);
            titleTime.setVisibility(View.GONE);
          }
        }
      }
      // The place is shown only with a non-empty venue name. Otherwise only the place text is
      // hidden, and bindVenueAndInfo may still show the place label later.
      if ((eventItem.getVenue() != null) && (eventItem.getVenue().getName() != null) && (!eventItem.getVenue().getName().isEmpty()))
      {
        if (placeTextView != null)
        {
          placeTextView.setText(eventItem.getVenue().getName());
          placeTextView.setVisibility(View.VISIBLE);
          placeTitle.setVisibility(View.VISIBLE);
          strikeThroughIfCanceled(eventListItem, placeTextView);
        }
      }
      else {
        placeTextView.setVisibility(View.GONE);
      }
    }
    return imageLoaded;
  }
  
  /**
   * Sets or clears Paint.STRIKE_THRU_TEXT_FLAG (0x10). OR adds the bit, and AND with 0xFFFFFFEF
   * clears only that bit, so other paint flags stay. Clearing matters because the same TextView is
   * rebound after each reload; a null event leaves the view untouched.
   */
  private static void strikeThroughIfCanceled(EventListItem event, TextView textView)
  {
    if (event != null) {
      if (event.isCanceled()) {
        textView.setPaintFlags(textView.getPaintFlags() | 0x10);
      } else {
        textView.setPaintFlags(textView.getPaintFlags() & 0xFFFFFFEF);
      }
    }
  }
  
  /**
   * Binds the venue address, the lite map and the HTML description from eventInfo. Callers invoke
   * it only once eventInfo is set, since the description step reads it even without a venue. It
   * runs after each load; mapAdded and animateIn keep the map and panels from being added or
   * animated twice.
   */
  void bindVenueAndInfo()
  {
    if ((rootView != null) && (eventInfo != null) && (eventInfo.getVenue() != null))
    {
      TextView addressTextView = (TextView)rootView.findViewById(R.id.event_dashboard_screen_address);
      TextView placeTitle = (TextView)rootView.findViewById(R.id.event_dashboard_screen_title_place);
      if ((eventInfo.getVenue().getName() != null) && (!eventInfo.getVenue().getName().isEmpty())) {
        placeTitle.setVisibility(View.VISIBLE);
      }
      if (eventInfo.getVenue().getAddress() != null)
      {
        // Address parts are joined with spaces, the postal code is followed by a comma, and
        // missing parts become empty strings. Example: address "A", no province, postal "P" and
        // country "C" give "A  P, C" after the trim.
        String addressBuilder = "" + (eventInfo.getVenue().getAddress().getAddress() != null ? eventInfo.getVenue().getAddress().getAddress() : "") + " " + (eventInfo.getVenue().getAddress().getProvince_name() != null ? eventInfo.getVenue().getAddress().getProvince_name() : "") + " " + (eventInfo.getVenue().getAddress().getPostal() != null ? eventInfo.getVenue().getAddress().getPostal() + ", " : " ") + (eventInfo.getVenue().getAddress().getCountry_name() != null ? eventInfo.getVenue().getAddress().getCountry_name() : "");
        if (!addressBuilder.isEmpty())
        {
          addressTextView.setText(addressBuilder.trim());
          placeTitle.setVisibility(View.VISIBLE);
        }
        else if ((eventInfo.getVenue().getName() != null) && (!eventInfo.getVenue().getName().isEmpty()))
        {
          placeTitle.setVisibility(View.VISIBLE);
        }
        else
        {
          placeTitle.setVisibility(View.INVISIBLE);
        }
      }
      // Data saver mode, or a detached fragment, hides the map entirely.
      if ((!isAdded()) || (DataSaverUtils.isDataSaverOn(getContext())))
      {
        liteMapContainer.setVisibility(View.GONE);
        mapContainer.setVisibility(View.GONE);
      }
      else
      {
        // A latitude or longitude of exactly 0.0 counts as no location, so no map is shown.
        if ((eventInfo.getVenue().getLatitude() != 0.0D) && (eventInfo.getVenue().getLongitude() != 0.0D))
        {
          // Lite mode shows a static map, with the map toolbar turned off.
          GoogleMapOptions options = new GoogleMapOptions().liteMode(true).mapToolbarEnabled(false);
          if ((isAdded()) && (!getActivity().isFinishing()))
          {
            // Without Play services, no map fragment is added.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS)
            {
              if (!mapAdded)
              {
                // Set before the transaction so later binds skip this block; the fragment goes
                // into the lite container while the outer container animates in.
                mapAdded = true;
                animateIn(mapContainer);
                final SupportMapFragment mapFragment = SupportMapFragment.newInstance(options);
                getChildFragmentManager().beginTransaction().replace(R.id.event_dashboard_map_lite, mapFragment, null).commit();
                // EventMapReadyCallback receives the map once it is ready, together with this
                // eventInfo.
                mapFragment.getMapAsync(new EventMapReadyCallback(this, eventInfo));
              }
            }
            else
            {
              liteMapContainer.setVisibility(View.GONE);
              mapContainer.setVisibility(View.GONE);
            }
          }
          else
          {
            liteMapContainer.setVisibility(View.GONE);
            mapContainer.setVisibility(View.GONE);
          }
        }
        else
        {
          liteMapContainer.setVisibility(View.GONE);
          mapContainer.setVisibility(View.GONE);
        }
      }
    }
    else
    {
      liteMapContainer.setVisibility(View.GONE);
      mapContainer.setVisibility(View.GONE);
    }
    // infoPanel here is the EventInfoPreviewPanel field; the web view inside it shows the
    // description.
    final WebView wv = (WebView)infoPanel.findViewById(R.id.event_dashboard_screen_info);
    if (wv != null) {
      // An empty description hides the whole panel.
      if (!eventInfo.getDescriptionHTML().isEmpty())
      {
        WebSettings settings = wv.getSettings();
        // Access from file URLs is turned off and JavaScript is on; on API 21 and up,
        // WebViewHelpers.allowInsecureImages also adjusts the view.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptEnabled(true);
        wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.setScrollbarFadingEnabled(true);
        wv.setVerticalScrollBarEnabled(false);
        // The cache is cleared on each bind; long clicks go to LongClickConsumer and long clicking
        // is switched off.
        wv.clearCache(true);
        wv.setOnLongClickListener(new LongClickConsumer());
        wv.setLongClickable(false);
        if (Build.VERSION.SDK_INT >= 21) {
          app.data.WebViewHelpers.allowInsecureImages(wv);
        }
        wv.setWebViewClient(new EventWebViewClient(this));
        // The page is the description prefixed with style rules: a web font at 10 pt for the body,
        // and images scaled to at most the page width. A null base URL loads it as data in UTF-8.
        String text = "<style>@import url('https://fonts.googleapis.com/css?family=Prompt:400,600')</style><style>body {font-family: 'Prompt';font-size: 10pt;}</style>" + "<style>img{display: inline;height: auto;max-width: 100%;}</style>" + eventInfo.getDescriptionHTML();
        wv.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
        // The panel opens fully when it is nearly the only content: exactly one dashboard entry,
        // button type 0 and no custom icons, whether null or empty.
        if ((dashboardItem != null) && (dashboardItem.getDashboard() != null) && (dashboardItem.getDashboard().size() == 1) && (dashboardItem.getButtonType() == 0) && ((dashboardItem.getCustomIcons() == null) || ((dashboardItem.getCustomIcons() != null) && (dashboardItem.getCustomIcons().size() == 0)))) {
          infoPanel.expand();
        }
        infoPanel.setOnPreviewClickListener(new EventPreviewListener(this));
        animateIn(infoPanel);
      } else {
        infoPanel.setVisibility(View.GONE);
      }
    }
  }
  
  /**
   * Marks a reload so that loadEvent's guard lets one fetch through, then binds the header, which
   * leads to loadEvent. Observable.just takes an already computed value, so bindEventHeader runs
   * right here on the calling thread; the chain only delivers the result on the main thread. On
   * completion, a view with dashboardItem still null and a known source goes to analytics.
   */
  final void refreshEvent()
  {
    // Without an item id nothing happens, including no fetch.
    if ((eventListItem != null) && (eventListItem.getId() != null)) {
      reload = true;
      Observable.just(Boolean.valueOf(bindEventHeader(rootView, eventListItem))).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>()
      {
        public void onSubscribe(Disposable d) {}
        
        public void onNext(Boolean isImageLoaded) {}
        
        public void onError(Throwable e) {}
        
        public void onComplete()
        {
          if ((dashboardItem == null) && (openEventFrom != null) && (isAdded()) && (Analytics.isEnabled(getString(R.string.event_view_event)))) {
            try
            {
              JSONObject properties = new JSONObject();
              properties.put(getString(R.string.param_source), openEventFrom);
              if ((eventListItem != null) && (eventListItem.getName() != null)) {
                properties.put(getString(R.string.param_event), eventListItem.getName());
              }
              Analytics.getInstance(getActivity()).track(getString(R.string.event_view_event), properties);
            }
            catch (JSONException exception)
            {
              Logger.error("Unable to add properties to JSONObject", exception);
            }
          }
        }
      });
    }
  }
  
  /**
   * Fetches the dashboard and the event info in parallel with Observable.zip, which pairs their
   * first results and fails if either source fails.
   */
  private void loadEvent(String id)
  {
    // Guarded so that the repeated triggers (cover loaded, network back, rebinds) fetch only until
    // the first dashboard arrives, and once more after each refreshEvent.
    if ((dashboardItem == null) || (reload))
    {
      reload = false;
      // The combiner stores both results and copies the dashboard's id, name, venue, dates and
      // cover into eventListItem, so the header rebinds with server data. EmptyResult only signals
      // that both results arrived.
      Observable.zip(app.data.AppHelpers.eventApi(getActivity()).getEventDashboardObservable(id), Observable.create(new EventInfoSource(this, id)), new BiFunction()
      {
        public Object apply(Object dashboardResult, Object infoResult)
          throws Exception
        {
          EventDashboardItem loadedDashboard = (EventDashboardItem)dashboardResult;
          EventInfo loadedInfo = (EventInfo)infoResult;
          dashboardItem = loadedDashboard;
          eventListItem.setId(dashboardItem.getId());
          eventListItem.setName(dashboardItem.getName());
          eventListItem.setVenue(dashboardItem.getVenue());
          eventListItem.setStartdate(dashboardItem.getStartdate());
          eventListItem.setEnddate(dashboardItem.getEnddate());
          eventListItem.setCover(dashboardItem.getCover());
          eventInfo = loadedInfo;
          return new EmptyResult();
        }
      }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<EmptyResult>()
      {
        public void onSubscribe(Disposable d)
        {
          // The progress bar shows as soon as the fetch is subscribed.
          progressBar.setVisibility(View.VISIBLE);
        }
        
        public void onNext(EventDashboardFragment.EmptyResult emptyResult)
        {
          // Binds on the main thread: first the header, whose own loadEvent call is now stopped by
          // the guard because reload is false and dashboardItem is set, then the dashboard and the
          // info.
          if (dashboardItem != null)
          {
            bindEventHeader(rootView, eventListItem);
            bindDashboard(dashboardItem);
          }
          if (eventInfo != null) {
            bindVenueAndInfo();
          }
        }
        
        public void onError(Throwable e)
        {
          // Only pieces still missing are read from the cache; on a refresh, the earlier dashboard
          // and info stay in place.
          if (dashboardItem == null) {
            EventDashboardFragment.loadDashboardFromCache(EventDashboardFragment.this);
          }
          if (eventInfo == null) {
            EventDashboardFragment.loadInfoFromCache(EventDashboardFragment.this);
          }
          progressBar.setVisibility(View.GONE);
        }
        
        public void onComplete()
        {
          progressBar.setVisibility(View.GONE);
        }
      });
    }
  }
  
  /**
   * Builds the lower part of the screen from a dashboard: action buttons, up to three categories,
   * bookmark state and reminder, the grid of dashboard entries followed by social links, and the
   * share text. With a null dashboard, or while detached, it calls fetchDashboard instead.
   */
  private void bindDashboard(final EventDashboardItem dashboard)
  {
    if ((showAction) && (isAdded())) {
      bindActionButton();
    }
    if ((dashboard != null) && (isAdded()))
    {
      if (eventListItem != null)
      {
        if (categoryLayout.getChildCount() > 0) {
          categoryLayout.removeAllViews();
        }
        // At most three category chips: five categories give 3 and two give 2. Old chips are
        // removed first, so a rebind doesn't duplicate them.
        int numCategory = 3;
        if (eventListItem.getCategories().size() < 3) {
          numCategory = eventListItem.getCategories().size();
        }
        for (int i = 0; i < numCategory; i++)
        {
          EventCategoryView categoryView = new EventCategoryView(getContext(), null);
          categoryView.setEventCategory(eventListItem.getCategories().get(i));
          categoryLayout.addView(categoryView);
        }
        categoryLayout.requestLayout();
        categoryLayout.setVisibility(View.VISIBLE);
      }
      else
      {
        categoryLayout.setVisibility(View.GONE);
      }
      animateIn(categoryLayout);
      final String eventId = dashboard.getId();
      animateIn(buttonPanel);
      bookmarkButton.setVisibility(View.VISIBLE);
      bookmarkButton.setOnClickListener(new BookmarkAction(this, eventId));
      bookmarkButton.setImageResource(dashboard.is_bookmarked() ? R.drawable.ic_bookmark : R.drawable.ic_not_bookmark);
      // Bookmark state also decides the reminder: a bookmarked event gets one scheduled, and any
      // other has its reminder cancelled by id.
      EventReminderScheduler reminderManager = new EventReminderScheduler(getContext());
      if (dashboard.is_bookmarked()) {
        reminderManager.schedule(eventListItem);
      } else {
        reminderManager.cancel(eventListItem.getId());
      }
      ArrayList<Integer> dashboardItems = new ArrayList();
      if (dashboard.getDashboard() != null) {
        for (int i = 0; i < dashboard.getDashboard().size(); i++) {
          // Only ids that DashboardLabels has a label for are kept, in server order, and id 1 is
          // kept only in data saver mode. Example: [1, 4, 9], all labelled, with data saver off
          // give [4, 9].
          if (DashboardLabels.getLabel(getActivity(), dashboard.getDashboard().get(i)) != null) {
            if (dashboard.getDashboard().get(i).intValue() != 1) {
              dashboardItems.add(dashboard.getDashboard().get(i));
            } else if (DataSaverUtils.isDataSaverOn(getContext())) {
              dashboardItems.add(dashboard.getDashboard().get(i));
            }
          }
        }
      }
      // Social clicks use position minus dashboardItems.size() as their index, so adapter
      // positions are read as dashboard entries first, then social ones.
      EventDashboardAdapter dashboardAdapter = new EventDashboardAdapter(getActivity().getApplicationContext(), dashboardItems, dashboard.getSocial(), dashboard.getCustomIcons());
      dashboardAdapter.setDashboardItemClickListener(new EventDashboardAdapter.OnDashboardItemClickListener()
      {
        // Entries for which DashboardLabels creates a detail fragment open in EventDetailScreen
        // with the entry id; the others go to openQuestionnaire, which acts only for id 9.
        public void onCommonItemClick(int position)
        {
          String eventId = eventListItem.getId();
          String eventName = eventListItem.getName();
          if (DashboardLabels.createDetailFragment(dashboardItems.get(position), eventId, eventName) != null)
          {
            Intent intent = new Intent(getActivity(), EventDetailScreen.class);
            intent.putExtra("toolbar_title", eventListItem.getName());
            intent.putExtra("event_id", eventListItem.getId());
            intent.putExtra("dashboard_id", (Serializable)dashboardItems.get(position));
            startActivity(intent);
          }
          else
          {
            EventDashboardFragment.openQuestionnaire(EventDashboardFragment.this, dashboardItems.get(position).intValue());
          }
          if (Analytics.isEnabled(getString(R.string.event_view_dashboard_item))) {
            try
            {
              JSONObject properties = new JSONObject();
              properties.put(getString(R.string.param_source), getString(R.string.source_dashboard));
              properties.put(getString(R.string.param_type), DashboardLabels.getLabel(getActivity(), dashboardItems.get(position).intValue()));
              if ((eventListItem != null) && (eventListItem.getName() != null)) {
                properties.put(getString(R.string.param_event), eventListItem.getName());
              }
              Analytics.getInstance(getActivity()).track(getString(R.string.event_view_dashboard_item), properties);
            }
            catch (JSONException exception)
            {
              Logger.error("Unable to add properties to JSONObject", exception);
            }
          }
        }
        
        public void onGameItemClick(int position)
        {
          if (dashboardItem.getGame().getType().equalsIgnoreCase("Q"))
          {
            Intent gameIntent = new Intent(getActivity(), QuestionaireActivity.class);
            gameIntent.putExtra("is_game", true);
            gameIntent.putExtra("is_answered", dashboardItem.getGame().isAnswered());
            gameIntent.putExtra("end_title", dashboardItem.getGame().getEndWording());
            gameIntent.putExtra("EventId", eventListItem.getId());
            gameIntent.putExtra("EventName", dashboardItem.getName());
            gameIntent.putExtra("name", dashboardItem.getGame().getName());
            startActivity(gameIntent);
          }
          else if (dashboardItem.getGame().getType().equalsIgnoreCase("L"))
          {
            String link = dashboardItem.getGame().getUrl();
            if ((!link.startsWith("http://")) && (!link.startsWith("https://"))) {
              link = "http://" + link;
            }
            Intent intent = new Intent(getActivity(), InternalWebviewScreen.class);
            intent.putExtra("title", getString(R.string.action_register));
            intent.putExtra("url", link);
            startActivityForResult(intent, 1000);
          }
        }
        
        // Rebuilds the list of social codes in a fixed order, adding each one whose value is set,
        // and picks the code at position minus the dashboard entry count. Example: 4 dashboard
        // entries with only website and Twitter set give [1, 2]; position 5 gives index 1, which
        // is code 2, Twitter. The chosen case builds an intent, which is started when there is
        // one.
        public void onSocialItemClick(int position)
        {
          FragmentActivity activity = getActivity();
          Social social = dashboardItem.getSocial();
          int socialIndex = position - dashboardItems.size();
          ArrayList<Integer> socialItems = new ArrayList();
          if (social.getFacebook() != null) {
            socialItems.add(Integer.valueOf(0));
          }
          if (social.getWebsite() != null) {
            socialItems.add(Integer.valueOf(1));
          }
          if (social.getTwitter() != null) {
            socialItems.add(Integer.valueOf(2));
          }
          if (social.getInstagram() != null) {
            socialItems.add(Integer.valueOf(3));
          }
          if (social.getYoutube() != null) {
            socialItems.add(Integer.valueOf(4));
          }
          if (social.getEmail() != null) {
            socialItems.add(Integer.valueOf(5));
          }
          if (social.getTelephone() != null) {
            socialItems.add(Integer.valueOf(6));
          }
          if (social.getMobilephone() != null) {
            socialItems.add(Integer.valueOf(7));
          }
          Intent intent = null;
          
          switch (socialItems.get(socialIndex).intValue())
          {
          case 0: 
            if (social.getFacebook() != null)
            {
              Uri fbUri = Uri.parse(social.getFacebook());
              intent = new Intent(activity, InternalWebviewScreen.class);
              if (fbUri.getScheme() != null) {
                if ((!fbUri.getScheme().equals("http")) && (!fbUri.getScheme().equals("https")))
                {
                  Uri newUri = fbUri.buildUpon().scheme("https").build();
                  intent.putExtra("title", newUri.toString());
                  intent.putExtra("url", newUri.toString());
                }
                else
                {
                  intent.putExtra("title", social.getFacebook());
                  intent.putExtra("url", social.getFacebook());
                }
              }
              else
              {
                Uri newUri = Uri.parse("https://" + fbUri);
                intent.putExtra("title", newUri.toString());
                intent.putExtra("url", newUri.toString());
              }
            }
            break;
          case 1: 
            if (social.getWebsite() != null)
            {
              Uri target = Uri.parse(social.getWebsite());
              intent = new Intent(activity, InternalWebviewScreen.class);
              if (target.getScheme() != null) {
                if ((!target.getScheme().equals("http")) && (!target.getScheme().equals("https")))
                {
                  Uri newUri = target.buildUpon().scheme("https").build();
                  intent.putExtra("title", newUri.toString());
                  intent.putExtra("url", newUri.toString());
                }
                else
                {
                  intent.putExtra("title", social.getWebsite());
                  intent.putExtra("url", social.getWebsite());
                }
              }
              else
              {
                Uri newUri = Uri.parse("https://" + target);
                intent.putExtra("title", newUri.toString());
                intent.putExtra("url", newUri.toString());
              }
            }
            break;
          case 2: 
            if (social.getTwitter() != null)
            {
              PackageInfo twitter = null;
              try
              {
                // When the Twitter app is installed and enabled, its own user URI is used;
                // otherwise the profile opens in the in-app web view.
                twitter = activity.getPackageManager().getPackageInfo("com.twitter.android", 0);
              }
              catch (PackageManager.NameNotFoundException e)
              {
                e.printStackTrace();
              }
              if ((twitter != null) && (twitter.applicationInfo.enabled))
              {
                // The handle is whatever follows the last slash, and a value without slashes is
                // used whole. Example: a profile URL ending in "/someone" gives "someone".
                String twitterHandle = social.getTwitter().substring(social.getTwitter().lastIndexOf("/") + 1, social.getTwitter().length());
                intent = new Intent("android.intent.action.VIEW", Uri.parse("twitter://user?screen_name=" + twitterHandle));
              }
              else
              {
                intent = new Intent(activity, InternalWebviewScreen.class);
                Uri twtUri = Uri.parse(social.getTwitter());
                if (twtUri.getScheme() != null) {
                  if ((!twtUri.getScheme().equals("http")) && (!twtUri.getScheme().equals("https")))
                  {
                    Uri newUri = twtUri.buildUpon().scheme("https").build();
                    intent.putExtra("title", newUri.toString());
                    intent.putExtra("url", newUri.toString());
                  }
                  else
                  {
                    intent.putExtra("title", social.getTwitter());
                    intent.putExtra("url", social.getTwitter());
                  }
                }
                else
                {
                  Uri newUri = Uri.parse("https://" + twtUri);
                  intent.putExtra("title", newUri.toString());
                  intent.putExtra("url", newUri.toString());
                }
              }
            }
            break;
          case 3: 
            if (social.getInstagram() != null)
            {
              intent = new Intent(activity, InternalWebviewScreen.class);
              Uri instUri = Uri.parse(social.getInstagram());
              if (instUri.getScheme() != null) {
                if ((!instUri.getScheme().equals("http")) && (!instUri.getScheme().equals("https")))
                {
                  Uri newUri = instUri.buildUpon().scheme("https").build();
                  intent.putExtra("title", newUri.toString());
                  intent.putExtra("url", newUri.toString());
                }
                else
                {
                  intent.putExtra("title", social.getInstagram());
                  intent.putExtra("url", social.getInstagram());
                }
              }
              else
              {
                Uri newUri = Uri.parse("https://" + instUri);
                intent.putExtra("title", newUri.toString());
                intent.putExtra("url", newUri.toString());
              }
            }
            break;
          case 4: 
            if (social.getYoutube() != null)
            {
              Uri target = Uri.parse(social.getYoutube());
              // A value that parses to nothing but a path, with no scheme, host or slash, is treated
              // as a bare video id. For example, "abc123" opens watch?v=abc123.
              if (target.getPath().equals(social.getYoutube()) && !social.getYoutube().contains("/"))
              {
                if (YouTubeLinks.canResolvePlayVideoIntent(activity)) {
                  intent = YouTubeLinks.createPlayVideoIntent(activity, social.getYoutube());
                } else {
                  intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.youtube.com/watch?v=" + social.getYoutube()));
                }
              }
              else
              {
                if (target.getScheme() == null) {
                  target = Uri.parse("https://" + social.getYoutube());
                }
                // Two or more segments: /channel/<id> and /user/<name> open in the YouTube app
                // when it can handle them, otherwise as a plain view intent. One segment: /watch
                // passes its "v" query value and /playlist its "list" value the same way. Anything
                // else opens as given.
                if (target.getPathSegments().size() > 1) {
                  if (target.getPathSegments().get(0).equalsIgnoreCase("channel"))
                  {
                    if (YouTubeLinks.canResolveChannelIntent(activity)) {
                      intent = YouTubeLinks.createChannelIntent(activity, target.getPathSegments().get(1));
                    } else {
                      intent = new Intent("android.intent.action.VIEW", Uri.parse(target.toString()));
                    }
                  }
                  else if (target.getPathSegments().get(0).equalsIgnoreCase("user"))
                  {
                    if (YouTubeLinks.canResolveUserIntent(activity)) {
                      intent = YouTubeLinks.createUserIntent(activity, target.getPathSegments().get(1));
                    } else {
                      intent = new Intent("android.intent.action.VIEW", Uri.parse(target.toString()));
                    }
                  }
                  else {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(target.toString()));
                  }
                }
                else if ((target.getPathSegments().size() > 0) && (target.getPathSegments().get(0).equalsIgnoreCase("watch")))
                {
                  if (YouTubeLinks.canResolvePlayVideoIntent(activity)) {
                    intent = YouTubeLinks.createPlayVideoIntent(activity, target.getQueryParameter("v"));
                  } else {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(target.toString()));
                  }
                }
                else if ((target.getPathSegments().size() > 0) && (target.getPathSegments().get(0).equalsIgnoreCase("playlist")))
                {
                  if (YouTubeLinks.canResolvePlaylistIntent(activity)) {
                    intent = YouTubeLinks.createPlaylistIntent(activity, target.getQueryParameter("list"));
                  } else {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(target.toString()));
                  }
                }
                else {
                  intent = new Intent("android.intent.action.VIEW", Uri.parse(target.toString()));
                }
              }
            }
            break;
          case 5: 
            if (social.getEmail() != null) {
              try
              {
                // Uri.fromParts builds the mailto URI with the address as its scheme-specific
                // part, so the address is encoded rather than parsed.
                intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", social.getEmail(), null));
              }
              catch (ActivityNotFoundException ignored) {}
            }
            break;
          case 6: 
            if (social.getTelephone() != null) {
              intent = new Intent("android.intent.action.VIEW", Uri.parse("tel://" + social.getTelephone()));
            }
            break;
          case 7: 
            if (social.getMobilephone() != null) {
              intent = new Intent("android.intent.action.VIEW", Uri.parse("tel://" + social.getMobilephone()));
            }
            break;
          }
          // A null intent means the entry had nothing to open; an ActivityNotFoundException,
          // raised when no app handles the intent, is dropped silently.
          if (intent != null) {
            try
            {
              activity.startActivity(intent);
            }
            catch (ActivityNotFoundException ignored) {}
          }
          if (Analytics.isEnabled(getString(R.string.event_view_dashboard_item))) {
            try
            {
              JSONObject properties = new JSONObject();
              properties.put(getString(R.string.param_source), getString(R.string.source_dashboard));
              // The analytics type label comes from SocialLinks at the same social index.
              properties.put(getString(R.string.param_type), SocialLinks.getSocialLabels(getActivity(), dashboardItem.getSocial()).get(position - dashboardItems.size()));
              if ((eventListItem != null) && (eventListItem.getName() != null)) {
                properties.put(getString(R.string.param_event), eventListItem.getName());
              }
              Analytics.getInstance(getActivity()).track(getString(R.string.event_view_dashboard_item), properties);
            }
            catch (JSONException exception)
            {
              Logger.error("Unable to add properties to JSONObject", exception);
            }
          }
        }
      });
      dashboardGrid = ((RecyclerView)rootView.findViewById(R.id.event_dashboard_screen_gridview));
      // Nested scrolling is off, so the grid scrolls with the surrounding scroll view rather than
      // on its own.
      dashboardGrid.setNestedScrollingEnabled(false);
      // The layout manager receives a width of 120 dp converted to pixels.
      dashboardGrid.setLayoutManager(new GridAutofitLayoutManager(getContext(), (int)app.data.DisplayHelpers.dpToPx(getContext(), 120)));
      dashboardGrid.setItemAnimator(new DefaultItemAnimator());
      dashboardGrid.setAdapter(dashboardAdapter);
      dashboardGrid.setFocusable(false);
      animateIn(dashboardGrid);
      emptyView.setVisibility(View.GONE);
      progressBar.setVisibility(View.GONE);
      // Share text holds the name, the date range, the venue name (empty without a venue), the
      // short URL and a closing caption, split by the newlines shown.
      shareText = (dashboard.getName() + "\n" + app.data.AppHelpers.formatDateRange(dashboard.getStartdate(), dashboard.getEnddate(), LocaleHelper.getLocale(getResources())) + "\n" + (dashboard.getVenue() != null ? dashboard.getVenue().getName() : "") + "\n\n" + dashboard.getShort_url() + "\n\n" + getActivity().getResources().getString(R.string.caption_event_info_share));
      // Enables the options menu only now, so the share item, which needs shareText, cannot appear
      // earlier.
      setHasOptionsMenu(true);
      new UserPrefs(getActivity());
      // The name sent to analytics is cut to its first 100 characters: a 130-character name sends
      // characters 0 to 99, and a shorter one goes whole.
      Analytics.getInstance(getContext()).trackEventView(dashboard.getName().substring(0, dashboard.getName().length() > 100 ? 100 : dashboard.getName().length()), dashboard.getId());
    }
    else
    {
      fetchDashboard(eventListItem.getId());
    }
  }
  
  /**
   * Reads the cached dashboard JSON for the current id. On a hit it becomes the current dashboard,
   * eventListItem is rebuilt from it, and it is bound when the view exists. Returns true on a hit
   * and false otherwise, so callers can show the empty state.
   */
  static boolean loadDashboardFromCache(EventDashboardFragment fragment)
  {
    Type objectType = new app.data.DashboardTypeToken().getType();
    Gson gson = new Gson();
    EventDashboardItem dashboardResult = (EventDashboardItem)gson.fromJson(fragment.dataCache.get("event/dashboard?id=" + fragment.eventListItem.getId()), objectType);
    if (dashboardResult != null)
    {
      fragment.dashboardItem = dashboardResult;
      if ((fragment.isAdded()) && ((fragment.getActivity() instanceof EventScreen))) {
        ((EventScreen)fragment.getActivity()).setEventName(fragment.dashboardItem.getName());
      }
      // A new item replaces the old one, built from the dashboard's id, name, venue, dates and
      // cover.
      fragment.eventListItem = new EventListItem(fragment.dashboardItem.getId(), fragment.dashboardItem.getName(), fragment.dashboardItem.getVenue(), fragment.dashboardItem.getStartdate(), fragment.dashboardItem.getEnddate(), fragment.dashboardItem.getCover());
      if (fragment.rootView != null) {
        fragment.bindDashboard(fragment.dashboardItem);
      }
      return true;
    }
    return false;
  }
  
  /**
   * Reads the cached event info for the current id and binds it; with nothing cached, the map and
   * the description panel are hidden.
   */
  static void loadInfoFromCache(EventDashboardFragment fragment)
  {
    Type objectType = new EventInfoTypeToken().getType();
    Gson gson = new Gson();
    EventInfo infoResult = (EventInfo)gson.fromJson(fragment.dataCache.get("event/info?id=" + fragment.eventListItem.getId()), objectType);
    if (infoResult != null)
    {
      fragment.eventInfo = infoResult;
      fragment.bindVenueAndInfo();
    }
    else
    {
      fragment.mapContainer.setVisibility(View.GONE);
      fragment.infoPanel.setVisibility(View.GONE);
    }
  }
  
  /**
   * Fetches only the dashboard through Retrofit, stores each successful reply in the cache under
   * "event/dashboard?id=" and binds it. Errors fall back to the cache. A failure with no cached
   * copy shows the empty view, whose retry button calls this method again.
   */
  private void fetchDashboard(String id)
  {
    progressBar.setVisibility(View.VISIBLE);
    app.data.AppHelpers.eventApi(getActivity()).getEventDashboard(id).enqueue(new ApiCallback<EventDashboardItem>(getActivity())
    {
      public void onApiSuccess(Response<EventDashboardItem> response)
      {
        dashboardItem = response.body();
        if ((isAdded()) && ((getActivity() instanceof EventScreen))) {
          ((EventScreen)getActivity()).setEventName(dashboardItem.getName());
        }
        // eventListItem is updated in place with the server's values before the cache key is
        // built, so the key uses the server's id.
        eventListItem.setId(dashboardItem.getId());
        eventListItem.setName(dashboardItem.getName());
        eventListItem.setVenue(dashboardItem.getVenue());
        eventListItem.setStartdate(dashboardItem.getStartdate());
        eventListItem.setEnddate(dashboardItem.getEnddate());
        eventListItem.setCover(dashboardItem.getCover());
        progressBar.setVisibility(View.GONE);
        Gson gson = new Gson();
        // Stored as JSON so that loadDashboardFromCache can read it back with Gson.
        dataCache.put("event/dashboard?id=" + eventListItem.getId(), gson.toJson(response.body(), EventDashboardItem.class));
        if ((isAdded()) && (rootView != null)) {
          bindDashboard(dashboardItem);
        }
      }
      
      public void onApiError(Response<EventDashboardItem> response)
      {
        EventDashboardFragment.loadDashboardFromCache(EventDashboardFragment.this);
        progressBar.setVisibility(View.GONE);
      }
      
      public void onFailure(Call<EventDashboardItem> call, Throwable t)
      {
        progressBar.setVisibility(View.GONE);
        if (!EventDashboardFragment.loadDashboardFromCache(EventDashboardFragment.this))
        {
          emptyView.setVisibility(View.VISIBLE);
          mapContainer.setVisibility(View.GONE);
          Button reloadButton = (Button)emptyView.findViewById(R.id.event_dashboard_empty_retry_button);
          reloadButton.setOnClickListener(new DebouncedClickListener()
          {
            public void onDebouncedClick()
            {
              progressBar.setVisibility(View.VISIBLE);
              fetchDashboard(eventListItem.getId());
              emptyView.setVisibility(View.GONE);
            }
          });
        }
        if (isAdded()) {
          androidx.core.app.ActivityCompat.startPostponedEnterTransition(getActivity());
        }
      }
      
      // Calls super.onResponse first, then hides the bar for any unsuccessful reply. A 400
      // reassigns the snackbar field to an indefinite notice that the event can't be opened, and
      // later connectivity callbacks act on that snackbar.
      public void onResponse(Call<EventDashboardItem> call, Response<EventDashboardItem> response)
      {
        super.onResponse(call, response);
        if (!response.isSuccessful())
        {
          progressBar.setVisibility(View.GONE);
          if ((response.code() == 400) && (isAdded()))
          {
            String message = getString(R.string.toast_cannot_open_event);
            SpannableStringBuilder snackbarText = new SpannableStringBuilder().append(message);
            // -1 is Color.WHITE, 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE and -2 is
            // Snackbar.LENGTH_INDEFINITE, matching the notice built in onActivityCreated.
            snackbarText.setSpan(new ForegroundColorSpan(-1), 0, message.length(), 33);
            snackbar = Snackbar.make(coordinatorLayout, snackbarText, -2);
            if (!snackbar.isShown()) {
              snackbar.show();
            }
          }
          if (isAdded()) {
            androidx.core.app.ActivityCompat.startPostponedEnterTransition(getActivity());
          }
        }
      }
    });
  }
  
  /**
   * Sticky subscriber: a JoinSuccessEvent posted while stopped arrives at the next register in
   * onStart. Removing it stops redelivery, and a sticky SavedEventSuccess is posted for others.
   * Without an event id nothing happens and the event stays sticky.
   */
  @Subscribe(sticky = true)
  public void onEvent(DialogJoinEvent.JoinSuccessEvent event)
  {
    if ((eventListItem != null) && (eventListItem.getId() != null))
    {
      refreshEvent();
      EventBus.getDefault().removeStickyEvent(event);
      EventBus.getDefault().postSticky(new SavedEventSuccess());
    }
  }
  
  /**
   * Marks the dashboard or its game as answered depending on the flags, refreshes, and drops any
   * sticky copy so it isn't delivered again. Both flag checks read dashboardItem, which must
   * already be set.
   */
  @Subscribe
  public void onEvent(QuestionaireActivity.PageFlags pageFlags)
  {
    if (pageFlags.notFinal()) {
      dashboardItem.setIsAnswered(true);
    }
    if ((pageFlags.isFinal()) && (dashboardItem.getGame() != null)) {
      dashboardItem.getGame().setIsAnswered(true);
    }
    refreshEvent();
    EventBus.getDefault().removeStickyEvent(pageFlags);
  }
  
  /**
   * Only item id 9 opens the questionnaire, passing the event id, the name and whether it was
   * already answered; other ids do nothing.
   */
  static void openQuestionnaire(EventDashboardFragment fragment, int itemId)
  {
    if (itemId == 9)
    {
      Intent questionnaireIntent = new Intent(fragment.getActivity(), QuestionaireActivity.class);
      questionnaireIntent.putExtra("EventId", fragment.eventListItem.getId());
      questionnaireIntent.putExtra("is_answered", fragment.dashboardItem.isAnswered());
      questionnaireIntent.putExtra("EventName", fragment.dashboardItem.getName());
      fragment.startActivity(questionnaireIntent);
    }
  }
  
  /**
   * Cancels any save or unsave still in flight, then starts a save and updates the flag and icon
   * at once, before the reply; SaveEventCallback handles the result.
   */
  static void bookmarkEvent(EventDashboardFragment fragment, String eventId)
  {
    if (fragment.pendingCall != null) {
      fragment.pendingCall.cancel();
    }
    fragment.pendingCall = app.data.AppHelpers.eventApi(fragment.getActivity()).saveEvent(eventId);
    fragment.dashboardItem.setIs_saved(true);
    fragment.bookmarkButton.setImageResource(R.drawable.ic_bookmark);
    fragment.pendingCall.enqueue(new SaveEventCallback(fragment, fragment.getActivity()));
  }
  
  /**
   * Mirror of bookmarkEvent for removing the bookmark, with UnsaveEventCallback handling the
   * reply.
   */
  static void unbookmarkEvent(EventDashboardFragment fragment, String eventId)
  {
    if (fragment.pendingCall != null) {
      fragment.pendingCall.cancel();
    }
    fragment.pendingCall = app.data.AppHelpers.eventApi(fragment.getActivity()).unsaveEvent(eventId);
    fragment.dashboardItem.setIs_saved(false);
    fragment.bookmarkButton.setImageResource(R.drawable.ic_not_bookmark);
    fragment.pendingCall.enqueue(new UnsaveEventCallback(fragment, fragment.getActivity()));
  }
  
  /**
   * Marker value emitted by the zip in loadEvent; it carries no data.
   */
  private final class EmptyResult {}
  
  /**
   * Lets the Glide listener in bindEventHeader hand control to loadEvent once the cover is ready.
   */
  private interface ImageLoadedCallback
  {
    void onImageLoaded();
  }
}
