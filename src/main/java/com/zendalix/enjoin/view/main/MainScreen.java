/*
 * Hosts the app's main screen: a non-swiping view pager of four tabs, with the second and third
 * replaced by sign-up prompts when no user is logged in. onCreate handles one-shot intent extras
 * and a throttled critical-update dialog. It also builds the tabs and toolbar and schedules a
 * daily background sync. onResume and onPause start and stop network monitoring, and onStart and
 * onStop register and unregister with EventBus. Sticky reload and language-change events restart
 * the activity with its own intent, which is why consumed extras are removed from that intent.
 */
package com.zendalix.enjoin.view.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.customview.IconViewPagerTabLayout;
import com.zendalix.enjoin.customview.NoSwipingViewpager;
import com.zendalix.enjoin.service.EventSyncService;
import com.zendalix.enjoin.view.core.SettingFragment;
import com.zendalix.enjoin.view.user.NewUserWithNoEmailActivity;
import com.zendalix.enjoin.view.user.UserInterestActivity;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.material.appbar.AppBarLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

import analytics.Analytics;
import cache.ResponseCache;
import dialog.LoginPromptDialog;
import app.data.LocaleHelper;
import app.data.NetworkStateMonitor;
import app.data.UserAvatar;
import app.data.UserPrefs;
import app.events.MyEventTabsFragment;
import app.events.ProfileFragment;
import app.image.ImageOptions;
import app.ui.account.NeedLoginFragment;

public class MainScreen extends AppCompatActivity {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long ONE_DAY = 86400000L;
    NoSwipingViewpager viewPager;
    Toolbar toolbar;
    AppBarLayout appBarLayout;
    /**
     * The constructor starts it at 1; onSaveInstanceState writes it under "save_fragment" and
     * onRestoreInstanceState reads it back.
     */
    private int savedFragment;
    /**
     * fragments, tabTitles and tabIcons are parallel lists kept in step by TabAdapter.addTab, so
     * index i in each describes the same tab.
     */
    private ArrayList<Fragment> fragments;
    ArrayList<String> tabTitles;
    private ArrayList<Integer> tabIcons;
    private TabAdapter tabAdapter;
    /**
     * True for two seconds after a first back press, during which the next press leaves the
     * screen.
     */
    private boolean backPressedOnce;
    /**
     * Assigned only below API 21; on newer versions networkCallback takes its place.
     */
    private BroadcastReceiver networkReceiver;
    private NetworkStateMonitor networkCallback;
    private ResponseCache store;
    /**
     * Assigned in onStart and released in onDestroy, so onDestroy relies on onStart having run.
     */
    private Analytics analytics;
    /**
     * Kept so onPause, and a later update check, can dismiss the update dialog while it is
     * showing.
     */
    private AlertDialog updateDialog;
    ConnectivityManager connectivityManager;

    public MainScreen() {
        this.savedFragment = 1;
        this.fragments = new ArrayList<Fragment>();
        this.tabTitles = new ArrayList<String>();
        this.tabIcons = new ArrayList<Integer>();
    }

    /**
     * Creates the cache on first use with the application context, then returns that same instance
     * on every later call.
     */
    public final ResponseCache getStore() {
        if (this.store == null) {
            this.store = new ResponseCache(this.getApplicationContext());
        }

        return this.store;
    }

    protected final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        this.applyOverrideConfiguration(new Configuration());
    }

    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the interest screen started from onCreate, and result code 0 is
        // RESULT_CANCELED, so cancelling that screen closes this one too.
        if (requestCode == 1 && resultCode == 0) {
            this.finish();
        }
    }

    public final void onBackPressed() {
        if (this.backPressedOnce) {
            super.onBackPressed();
        } else {
            // While the flag is clear, a non-empty fragment back stack is popped; only with an
            // empty stack does the press arm the exit flag.
            if (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                this.getSupportFragmentManager().popBackStack();
            } else {
                // Require a second back press within two seconds to exit
                this.backPressedOnce = true;
                Toast.makeText(this, this.getResources().getText(R.string.toast_click_back_to_exit), Toast.LENGTH_SHORT).show();
                (new Handler()).postDelayed(new Runnable() {
                    public final void run() {
                        MainScreen.this.backPressedOnce = false;
                    }
                }, 2000L);
            }
        }

    }

    @SuppressWarnings("deprecation")
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.applyLocale(this.getApplicationContext());
        this.setContentView(R.layout.mainevent_screen);
        this.store = this.getStore();
        // A new account goes straight to the interest screen for a result. Removing the extra
        // keeps a restart with getIntent() from opening it again.
        if (this.getIntent().getBooleanExtra("new_account", false)) {
            Intent intent = new Intent(this, UserInterestActivity.class);
            intent.putExtra("new_account", true);
            this.startActivityForResult(intent, 1);
            this.getIntent().removeExtra("new_account");
        } else {
            UserPrefs prefs = new UserPrefs(this.getApplicationContext());
            // Remind about a critical update at most once a day
            if (prefs.getLatestImportantVersion() > 146 && prefs.getLatestImportantNotify() < System.currentTimeMillis() - ONE_DAY) {
                // The time is stored before the dialog is built, so the throttle holds whatever
                // the user picks. If the last reminder was 23 hours ago, its time is still greater
                // than now - ONE_DAY and no dialog appears.
                prefs.setLatestImportantNotify(System.currentTimeMillis());
                String message = this.getString(R.string.alertdialog_do_you_want_to_update_now);
                // A non-empty what's-new text from the preferences replaces the default message.
                if (prefs.getImportantWhatsNew() != null && !prefs.getImportantWhatsNew().equals("")) {
                    message = prefs.getImportantWhatsNew();
                }

                // Any update dialog still showing is dismissed so two of them never stack.
                if (this.updateDialog != null && this.updateDialog.isShowing()) {
                    this.updateDialog.dismiss();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialogcustom));
                this.updateDialog = builder.setTitle(this.getString(R.string.alertdialog_title_new_critical_update_is_avaliable)).setMessage(message).setPositiveButton(R.string.action_update_now, new UpdateClickListener(this)).setNegativeButton(R.string.action_later, new DismissClickListener()).setIcon(R.drawable.ic_launcher).show();
            }
        }

        // Removing the extra first means a restart with the same intent does not open the no-email
        // screen again.
        if (this.getIntent().getBooleanExtra("no_email", false)) {
            this.getIntent().removeExtra("no_email");
            this.startActivity(new Intent(this, NewUserWithNoEmailActivity.class));
        }

        String notice = this.getIntent().getStringExtra("notice");
        long noticeExpire = this.getIntent().getLongExtra("notice_expire", 0L);
        // The notice is shown only when it is non-empty and its expiry time is still in the
        // future, so the default expiry of 0 hides a notice sent without one.
        if (notice != null && !notice.isEmpty() && noticeExpire > System.currentTimeMillis()) {
            this.getIntent().removeExtra("notice");
            this.getIntent().removeExtra("notice_expire");
            (new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialogcustom))).setMessage(notice).setCancelable(true).setNeutralButton(R.string.action_ok, new NoOpClickListener()).setIcon(R.drawable.ic_launcher).show();
        }

        // On API 21 and above, network state is watched through a callback object; older versions
        // use a broadcast receiver. Both are only created here and are started in onResume.
        if (Build.VERSION.SDK_INT >= 21) {
            this.connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
            this.networkCallback = new ConnectionStateCallback(this, this.getApplicationContext());
        } else {
            this.networkReceiver = new ConnectivityReceiver(this);
        }

        this.toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        if (this.toolbar != null) {
            this.setSupportActionBar(this.toolbar);
        }

        this.appBarLayout = (AppBarLayout)this.findViewById(R.id.appbarlayout);
        // Runs only when this instance already has an adapter; it empties the shared tab lists so
        // the tabs added below do not pile onto the old ones.
        if (this.tabAdapter != null) {
            if (this.getSupportFragmentManager().getFragments() != null) {
                this.getSupportFragmentManager().getFragments().clear();
            }

            this.fragments.clear();
            this.tabTitles.clear();
            this.tabIcons.clear();
            this.tabAdapter.notifyDataSetChanged();
        }

        if (this.viewPager != null && this.viewPager.getAdapter() != null) {
            this.viewPager.getAdapter().notifyDataSetChanged();
        } else {
            this.viewPager = (NoSwipingViewpager)this.findViewById(R.id.viewpager);
        }

        // Each login branch below adds exactly two tabs between the first and the last, so tab
        // positions are the same for logged-in and guest users.
        this.tabAdapter = new TabAdapter(this.getSupportFragmentManager());
        Bundle exploreArgs = new Bundle();
        Fragment exploreFragment = new ExploreFragment();
        exploreFragment.setArguments(exploreArgs);
        this.tabAdapter.addTab(R.drawable.tab_explore, exploreFragment, this.getString(R.string.main_tab_explore));
        if ((new UserPrefs(this.getApplicationContext())).isUserLogin()) {
            this.tabAdapter.addTab(R.drawable.tab_myevent, new MyEventTabsFragment(), this.getString(R.string.main_tab_my_events));
            this.tabAdapter.addTab(R.drawable.tab_profile, new ProfileFragment(), this.getString(R.string.main_tab_my_contacts));
        } else {
            // The contacts prompt below is built by hand with source, title and subtitle
            // arguments, plus has_setting set to true.
            this.tabAdapter.addTab(R.drawable.tab_myevent, NeedLoginFragment.newInstance(this.getString(R.string.source_my_events), this.getString(R.string.caption_want_to_see_your_tickets_and_saved_events), this.getString(R.string.caption_please_sign_up_to_use_this_feature)), this.getString(R.string.main_tab_my_events));
            String source = this.getString(R.string.source_my_contacts);
            String title = this.getString(R.string.caption_want_to_save_contacts_and_make_the_most_of_events_you_going);
            String subtitle = this.getString(R.string.caption_please_sign_up_to_use_this_feature);
            Fragment contactsFragment = new NeedLoginFragment();
            Bundle contactsArgs = new Bundle();
            contactsArgs.putString("source", source);
            contactsArgs.putString("title", title);
            contactsArgs.putString("subtitle", subtitle);
            contactsArgs.putBoolean("has_setting", true);
            contactsFragment.setArguments(contactsArgs);
            this.tabAdapter.addTab(R.drawable.tab_profile, contactsFragment, this.getString(R.string.main_tab_my_contacts));
        }
        this.tabAdapter.addTab(R.drawable.tab_map, new com.zendalix.enjoin.view.event.EventsMapFragment(), this.getString(R.string.main_tab_events_map));

        this.viewPager.setAdapter(this.tabAdapter);
        IconViewPagerTabLayout tabLayout = (IconViewPagerTabLayout)this.findViewById(R.id.tablayout);
        tabLayout.setTabTextColors(androidx.core.content.ContextCompat.getColor(this.getApplicationContext(), R.color.tablayout_normal), androidx.core.content.ContextCompat.getColor(this.getApplicationContext(), R.color.tablayout_selected));
        // The icons are passed as a list in tab order, as addTab built it.
        tabLayout.setTabsIconRes(this.tabIcons);
        tabLayout.setupWithViewPager(this.viewPager);
        tabLayout.addOnTabSelectedListener(new TabSelectionListener(this));
        // Disabling motion event splitting on the tab strip keeps simultaneous touches from
        // reaching two tabs at once. The first tab's icon is tinted with the selected color
        // because that tab starts selected.
        if (tabLayout.getChildCount() > 0) {
            ((ViewGroup)tabLayout.getChildAt(0)).setMotionEventSplittingEnabled(false);
            int selectedColor = androidx.core.content.ContextCompat.getColor(this.getApplicationContext(), R.color.tablayout_selected);
            tabLayout.getTabAt(0).getIcon().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
        }

        if (this.tabTitles.size() > 0 && this.toolbar != null) {
            ImageView toolbarImage = (ImageView)this.toolbar.findViewById(R.id.toolbar_image);
            String imageUrl = (new UserAvatar()).getImageUrl();
            // With an avatar URL, the toolbar image is loaded by Glide with TitleLoadListener
            // attached; otherwise the toolbar title shows the first tab's title.
            if (imageUrl != null && !imageUrl.isEmpty()) {
                com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = com.bumptech.glide.Glide.with(this.getApplicationContext()).load(imageUrl).apply((new ImageOptions()).defaultOptions());
                requestBuilder.listener(new TitleLoadListener(this));
                requestBuilder.into(toolbarImage);
            } else if (this.tabTitles.size() > 0) {
                ((TextView)this.toolbar.findViewById(R.id.toolbar_title)).setText(this.tabTitles.get(0));
            }

        }

        try {
            Context context = this.getApplicationContext();
            int syncResult = EventSyncService.RESULT_SUCCESS;
            // The period of 86400 s is one day and the flex of 3600 s is one hour, since
            // GcmNetworkManager counts in seconds. setUpdateCurrent replaces an earlier task with
            // the same tag, so running this on every onCreate adds no duplicates. setPersisted
            // keeps the task across reboots.
            PeriodicTask task = (new PeriodicTask.Builder()).setService(EventSyncService.class).setPeriod(86400L).setFlex(3600L).setTag("prefetch|[0,60]").setPersisted(true).setUpdateCurrent(true).setRequiredNetwork(0).setRequiresCharging(false).build();
            GcmNetworkManager.getInstance(context).schedule(task);
        } catch (Exception e) {
            ;
        }

    }

    protected final void onDestroy() {
        this.analytics.release();
        super.onDestroy();
    }

    @Subscribe(
            sticky = true
    )
    public void onEvent(LoginPromptDialog.ReloadEvent event) {
        // The sticky event is removed before restarting. Otherwise the new instance would receive
        // it again on registering in onStart and restart in a loop.
        EventBus.getDefault().removeStickyEvent(LoginPromptDialog.ReloadEvent.class);
        this.finish();
        this.startActivity(this.getIntent());
    }

    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed, so it does nothing.
        return keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
    }

    protected final void onPause() {
        // Mirrors onResume: the same API-level split decides whether the callback is stopped or
        // the receiver is unregistered.
        if (Build.VERSION.SDK_INT >= 21) {
            if (this.networkCallback != null) {
                this.networkCallback.stopMonitoring();
            }
        } else if (this.networkReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.networkReceiver);
        }

        // The update dialog is closed whenever the screen is paused. It comes back only when
        // onCreate runs again and the once-a-day check passes.
        if (this.updateDialog != null && this.updateDialog.isShowing()) {
            this.updateDialog.dismiss();
        }

        super.onPause();
    }

    protected final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Falls back to -1 when the key is missing.
        this.savedFragment = savedInstanceState.getInt("save_fragment", -1);
    }

    protected final void onResume() {
        super.onResume();
        LocaleHelper.applyLocale(this.getApplicationContext());
        if (Build.VERSION.SDK_INT >= 21) {
            if (this.networkCallback != null) {
                this.networkCallback.startMonitoring();
            }
        } else if (this.networkReceiver != null) {
            // The receiver listens for the local broadcast action made from the package name plus
            // ".CONNECTION_UPDATE".
            LocalBroadcastManager.getInstance(this).registerReceiver(this.networkReceiver, new IntentFilter(this.getPackageName() + ".CONNECTION_UPDATE"));
        }

        final TextView connectionNotice = (TextView)this.findViewById(R.id.mainevent_connection_notice);
        ConnectivityManager manager = (ConnectivityManager)this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected;
        // Any active network counts as connected; a null active network shows the offline notice.
        if (manager.getActiveNetworkInfo() != null) {
            connected = true;
        } else {
            connected = false;
        }

        if (!connected) {
            connectionNotice.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    connectionNotice.startAnimation(AnimationUtils.loadAnimation(MainScreen.this.getApplicationContext(), R.anim.up_slide_out_fade_out));
                    // Tapping the notice slides it out.
                    connectionNotice.setVisibility(View.GONE);
                }
            });
            connectionNotice.setVisibility(View.VISIBLE);
        } else {
            connectionNotice.setVisibility(View.GONE);
        }

    }

    protected final void onSaveInstanceState(Bundle outState) {
        outState.putInt("save_fragment", this.savedFragment);
        super.onSaveInstanceState(outState);
    }

    protected final void onStart() {
        super.onStart();
        // Because registration happens here, with the matching unregister in onStop, the sticky
        // reload and language events are delivered whenever the screen becomes visible.
        EventBus.getDefault().register(this);
        this.analytics = Analytics.getInstance(this);
        UserPrefs prefs = new UserPrefs(this);
        // The analytics user id is set only for logged-in users.
        if (prefs.isUserLogin()) {
            this.analytics.setUserId(prefs.getId());
        }

    }

    protected final void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(
            sticky = true
    )
    public void onEvent(SettingFragment.LanguageChangedEvent event) {
        // Removed for the same reason as the reload event: otherwise the restarted screen would
        // receive it again and restart once more.
        EventBus.getDefault().removeStickyEvent(SettingFragment.LanguageChangedEvent.class);
        this.finish();
        this.startActivity(this.getIntent());
    }

    static final class EmptyMarker {
    }

    public final class TabAdapter extends FragmentStatePagerAdapter {
        TabAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public final int getCount() {
            // All three adapter methods read the shared lists, so a position must be below
            // fragments.size().
            return MainScreen.this.fragments.size();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return MainScreen.this.tabTitles.get(position);
        }

        @Override
        public final Fragment getItem(int position) {
            // Returns the fragment built in onCreate rather than creating a new one.
            return MainScreen.this.fragments.get(position);
        }

        final void addTab(int iconRes, Fragment fragment, String title) {
            MainScreen.this.fragments.add(fragment);
            MainScreen.this.tabTitles.add(title);
            MainScreen.this.tabIcons.add(iconRes);
            // Each add notifies the adapter immediately, so the pager sees the new count.
            this.notifyDataSetChanged();
        }
    }
}
