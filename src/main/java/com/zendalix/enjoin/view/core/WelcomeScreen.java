/*
 * Landing screen offering Google, Facebook and email registration, and a skip link. Each
 * registration button disables the three registration buttons and starts its flow for a result
 * with its own request code. onActivityResult either finishes, sometimes after starting the intent
 * that came back, or re-enables the buttons. onCreate also shows a critical-update prompt at most
 * once per 24 hours. While started, the activity is registered on EventBus for a sticky reload
 * event that jumps to the main screen once the user is logged in.
 */
package com.zendalix.enjoin.view.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.view.main.MainScreen;
import com.zendalix.enjoin.view.user.FacebookLogin;
import com.zendalix.enjoin.view.user.GoogleLogin;
import com.zendalix.enjoin.view.user.RegisterScreen;

import app.data.LocaleHelper;
import app.data.UserPrefs;
import analytics.Analytics;
import dialog.LoginPromptDialog;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WelcomeScreen extends Activity
{
    /**
     * Obtained in onStart, used by the skip click and released in onDestroy. A skip click relies
     * on onStart having run first.
     */
    private Analytics tracker;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        applyOverrideConfiguration(new Configuration());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The buttons are not kept in fields, so each handler looks them up again.
        Button googleRegister = (Button) findViewById(R.id.welcome_google_register_button);
        Button facebookRegister = (Button) findViewById(R.id.welcome_facebook_register_button);
        Button register = (Button) findViewById(R.id.welcome_register_button);
        Button skip = (Button) findViewById(R.id.welcome_later_button);

        // Request codes: 1004 is Google, 1003 is Facebook and 1002 is email registration. A
        // successful 1001, 1003 or 1004 starts the returned intent and finishes. A successful 1002
        // only finishes. Any other code or result re-enables the buttons below.
        if (requestCode == 1001)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // The result data is started as the next screen, so a successful result must carry
                // an intent with a target.
                startActivity(data);
                finish();
                return;
            }
        }
        else if (requestCode == 1002)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                finish();
                return;
            }
        }
        else if (requestCode == 1003)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                startActivity(data);
                finish();
                return;
            }
        }
        else if (requestCode == 1004)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                startActivity(data);
                finish();
                return;
            }
        }

        // All four buttons are re-enabled, including skip, which the registration clicks never
        // disable.
        googleRegister.setEnabled(true);
        facebookRegister.setEnabled(true);
        register.setEnabled(true);
        skip.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The saved locale is applied before the layout is inflated, so the strings load in the
        // chosen language.
        LocaleHelper.applyLocale(getApplicationContext());

        getWindow().setBackgroundDrawable(null);

        setContentView(R.layout.welcome_screen);

        Button googleRegister = (Button) findViewById(R.id.welcome_google_register_button);
        Button facebookRegister = (Button) findViewById(R.id.welcome_facebook_register_button);
        Button register = (Button) findViewById(R.id.welcome_register_button);
        Button skip = (Button) findViewById(R.id.welcome_later_button);

        skip.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        googleRegister.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Button googleRegister = (Button) findViewById(R.id.welcome_google_register_button);
                Button facebookRegister = (Button) findViewById(R.id.welcome_facebook_register_button);
                Button register = (Button) findViewById(R.id.welcome_register_button);

                // The three registration buttons stay disabled until onActivityResult re-enables
                // them, so a second tap cannot start another flow meanwhile.
                googleRegister.setEnabled(false);
                facebookRegister.setEnabled(false);
                register.setEnabled(false);

                Intent intent = new Intent(getApplicationContext(), GoogleLogin.class);
                intent.putExtra("source", getString(R.string.source_landing));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 1004);
            }
        });

        facebookRegister.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Button googleRegister = (Button) findViewById(R.id.welcome_google_register_button);
                Button facebookRegister = (Button) findViewById(R.id.welcome_facebook_register_button);
                Button register = (Button) findViewById(R.id.welcome_register_button);

                googleRegister.setEnabled(false);
                facebookRegister.setEnabled(false);
                register.setEnabled(false);

                Intent intent = new Intent(getApplicationContext(), FacebookLogin.class);
                intent.putExtra("source", getString(R.string.source_landing));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 1003);
            }
        });

        register.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Button googleRegister = (Button) findViewById(R.id.welcome_google_register_button);
                Button facebookRegister = (Button) findViewById(R.id.welcome_facebook_register_button);
                Button register = (Button) findViewById(R.id.welcome_register_button);

                googleRegister.setEnabled(false);
                facebookRegister.setEnabled(false);
                register.setEnabled(false);

                Intent intent = new Intent(getApplicationContext(), RegisterScreen.class);
                intent.putExtra("source", getString(R.string.source_landing));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 1002);
            }
        });

        skip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The skip is tracked, then the main screen opens and this screen finishes.
                tracker.track(getString(R.string.event_skip_landing));

                Intent intent = new Intent(getApplicationContext(), MainScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();
            }
        });

        UserPrefs prefs = new UserPrefs(getApplicationContext());
        // The prompt appears when the stored important version is above 146 and the last prompt is
        // older than 86,400,000 ms (24 hours). For example, a prompt 23 hours ago gives none now,
        // and one 25 hours ago gives one.
        if (prefs.getLatestImportantVersion() > 146 && prefs.getLatestImportantNotify() < (System.currentTimeMillis() - 86400000L))
        {
            // The timestamp is saved before the dialog shows, so choosing "Later" also starts the
            // 24-hour wait.
            prefs.setLatestImportantNotify(System.currentTimeMillis());

            String message = getString(R.string.alertdialog_do_you_want_to_update_now);
            // A stored non-empty what's-new text replaces the default update message.
            if (prefs.getImportantWhatsNew() != null && !prefs.getImportantWhatsNew().equals(""))
            {
                message = prefs.getImportantWhatsNew();
            }

            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialogcustom))
                    .setTitle(getString(R.string.alertdialog_title_new_critical_update_is_avaliable))
                    .setMessage(message)
                    .setPositiveButton(R.string.action_update_now, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            final String appPackageName = getPackageName();
                            try
                            {
                                // The market: URI opens the store app. If no app can handle it,
                                // ActivityNotFoundException leads to the web store page for the
                                // same package.
                                startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + appPackageName ) ) );
                            }
                            catch ( ActivityNotFoundException anfe )
                            {
                                startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "http://play.google.com/store/apps/details?id=" + appPackageName ) ) );
                            }
                        }
                    })
                    .setNegativeButton(R.string.action_later, new DismissDialogListener())
                    .setIcon(R.drawable.ic_launcher)
                    .show();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Releases the tracker that onStart obtained.
        tracker.release();
        super.onDestroy();
    }

    /**
     * The subscription is sticky, so a reload event posted before registration is still delivered
     * when onStart registers. The event only acts when the stored prefs say the user is logged in.
     */
    @Subscribe(sticky = true)
    public void onEvent(final LoginPromptDialog.ReloadEvent reloadEvent)
    {
        UserPrefs prefs = new UserPrefs(getApplicationContext());
        if (prefs.isUserLogin())
        {
            Intent intent = new Intent(getApplicationContext(), MainScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        tracker = Analytics.getInstance(this);

        // Registration in onStart is paired with unregistration in onStop, so events only arrive
        // while the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop()
    {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }
}
