/*
 * Hosts the question fragment for one agenda item and shows a notice while the device is offline.
 * onCreate copies the intent extras into the fragment's arguments, renaming some keys, and adds
 * the fragment only on a fresh start. Connectivity comes from a NetworkStateMonitor on API 21 and
 * above, or below that from a local broadcast carrying an isConnected extra. onResume starts
 * whichever one was created and onPause stops it. Both paths animate the notice only when its
 * visibility actually changes.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import analytics.Analytics;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.data.NetworkStateMonitor;

import com.zendalix.enjoin.R;

import org.json.JSONObject;

public class AgendaQandAScreen extends AppCompatActivity {
    /**
     * Used by the monitor callbacks to recheck the active network.
     */
    private ConnectivityManager connectivityManager;
    /**
     * onCreate creates exactly one of this field and connectivityReceiver, chosen by SDK level.
     * The other stays null, and the lifecycle methods check for that.
     */
    private NetworkStateMonitor networkMonitor;

    private BroadcastReceiver connectivityReceiver;

    private Analytics analytics;

    @Override
    protected final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        applyOverrideConfiguration(new Configuration());
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.agenda_qanda_screen);

        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        analytics = Analytics.getInstance(this);

        Intent intent = getIntent();
        // Defaults used when an extra is missing: null strings and 0 remaining questions.
        String eventName = null, agendaId = null, agendaName = null;
        int remain = 0;
        if(intent != null) {
            //Get the variables from the intent
            eventName = intent.getStringExtra("eventName");
            agendaId = intent.getStringExtra("agendaid");
            agendaName = intent.getStringExtra("agendaname");
            remain = intent.getIntExtra("remain", 0);

            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);

                if(getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setTitle(getString(R.string.toolbar_title_agenda_q_and_a));

                    //If an agenda name was provided, show it as well
                    if(agendaName != null) {
                        getSupportActionBar().setSubtitle(agendaName);
                    }
                }
            }

            // Extras map to argument keys as follows: agendaid becomes id and agendaname becomes
            // name, while eventName, remain and canask keep their keys. canask defaults to false.
            AskQuestionFragment fragment = new AskQuestionFragment();

            //Pass info into fragment
            Bundle args = new Bundle();
            args.putString("eventName", eventName);
            args.putString("id", agendaId);
            args.putString("name", agendaName);
            args.putInt("remain", remain);
            args.putBoolean("canask", intent.getBooleanExtra("canask", false));
            fragment.setArguments(args);

            // The arguments are built on every create but are used only when savedInstanceState is
            // null.
            if (savedInstanceState == null) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.qanda_container, fragment, null);
                // Skipped on recreation, so the fragment restored from savedInstanceState is
                // kept.
                fragmentTransaction.commit();
            }
        } else {
            //Get out of this screen
            finish();
        }

        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Sets the starting state of the notice; after this, only the monitor or the receiver
        // changes it.
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null)
        {
            //No active network, show the connection notice
            TextView connectionNotice = this.findViewById(R.id.qanda_connection_notice);
            connectionNotice.setVisibility(View.VISIBLE);
        }

        //Subscribe to network updates
        if(Build.VERSION.SDK_INT >= 21) {
            // The callbacks recheck the active network instead of relying on the Network argument,
            // because one network can be lost while another still connects the device.
            networkMonitor = new NetworkStateMonitor(getApplicationContext()) {
                @Override
                public final void onAvailable(Network network) {
                    if(Build.VERSION.SDK_INT >= 21) {
                        super.onAvailable(network);

                        NetworkInfo activeNetwork = AgendaQandAScreen.this.connectivityManager.getActiveNetworkInfo();
                        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
                        if(isConnected) {
                            // View changes are posted with runOnUiThread so they run on the main
                            // thread, whichever thread delivers the callback.
                            AgendaQandAScreen.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TextView connectionNotice = AgendaQandAScreen.this.findViewById(R.id.qanda_connection_notice);
                                    Animation animation = AnimationUtils.loadAnimation(AgendaQandAScreen.this.getApplicationContext(),
                                            R.anim.up_slide_out_fade_out);
                                    // The visibility check keeps repeated callbacks from replaying
                                    // the slide-out animation.
                                    if(connectionNotice.getVisibility() == View.VISIBLE) {
                                        connectionNotice.startAnimation(animation);
                                        connectionNotice.setVisibility(View.GONE);
                                    }
                                }
                            });

                        }
                    }
                }

                @Override
                public final void onLost(Network network) {
                    if(Build.VERSION.SDK_INT >= 21) {
                        super.onLost(network);

                        NetworkInfo activeNetwork = AgendaQandAScreen.this.connectivityManager.getActiveNetworkInfo();
                        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
                        if(!isConnected) {
                            AgendaQandAScreen.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TextView connectionNotice = AgendaQandAScreen.this.findViewById(R.id.qanda_connection_notice);
                                    Animation animation = AnimationUtils.loadAnimation(AgendaQandAScreen.this.getApplicationContext(),
                                            R.anim.down_slide_in_fade_in);
                                    // Likewise, the slide-in animation runs only when the notice
                                    // is actually hidden.
                                    if(connectionNotice.getVisibility() == View.GONE) {
                                        connectionNotice.startAnimation(animation);
                                        connectionNotice.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                        }
                    }
                }
            };
        } else {
            // Below API 21, updates come as a local broadcast named after the package plus
            // ".CONNECTION_UPDATE", carrying a boolean isConnected extra. A missing extra counts
            // as disconnected.
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    TextView connectionNotice = findViewById(R.id.qanda_connection_notice);

                    Animation showAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.down_slide_in_fade_in);
                    Animation closeAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.up_slide_out_fade_out);

                    boolean isConnected = intent.getBooleanExtra("isConnected",
                            false);
                    if(isConnected) {
                        if(connectionNotice.getVisibility() == View.VISIBLE) {
                            connectionNotice.startAnimation(closeAnim);
                            connectionNotice.setVisibility(View.GONE);
                        }
                    } else {
                        if(connectionNotice.getVisibility() == View.GONE) {
                            connectionNotice.startAnimation(showAnim);
                            connectionNotice.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
        }

        // Tracks the Q&A view with no properties once per onCreate, so recreating the activity
        // tracks it again.
        if(Analytics.isEnabled(getString(R.string.event_view_qanda))) {
            JSONObject properties = new JSONObject();

            analytics.track(getString(R.string.event_view_qanda), properties);
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();

        if(Build.VERSION.SDK_INT >= 21) {
            if(networkMonitor != null) {
                // Monitoring runs only while the activity is resumed, so callbacks that touch
                // views stop once it is paused.
                networkMonitor.startMonitoring();
            }
        } else {
            if(connectivityReceiver != null) {
                // LocalBroadcastManager only delivers broadcasts sent through it inside this app's
                // process.
                LocalBroadcastManager.getInstance(this).registerReceiver((connectivityReceiver),
                        new IntentFilter(getPackageName() + ".CONNECTION_UPDATE")
                );
            }
        }
    }

    @Override
    protected final void onPause() {
        if(Build.VERSION.SDK_INT >= 21) {
            if(networkMonitor != null) {
                networkMonitor.stopMonitoring();
            }
        } else {
            if(connectivityReceiver != null) {
                LocalBroadcastManager.getInstance(this)
                        .unregisterReceiver(connectivityReceiver);
            }
        }

        super.onPause();
    }

    @Override
    protected final void onDestroy() {
        // Releases the Analytics instance obtained in onCreate.
        analytics.release();

        super.onDestroy();
    }

    //Adds toolbar back button functionality
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
