/*
 * Builds the settings screen from a preference XML resource and gives each item an action. Account
 * items (profile, interests, change password, sign out, invite) stay only when the "islogin"
 * argument is true; the agreement, privacy, about and language items are always wired. Sign-out
 * runs through signOut, which shows a blocking progress dialog and then either enqueues a server
 * logout whose callback receives the fragment, or resets the login flags and restarts at the
 * authentication screen. clearSessionData does a wider clean-up before the same restart.
 * progressDialog is the state shared by these static helpers.
 */
package com.zendalix.enjoin.view.core;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.appcompat.app.AlertDialog;
import app.data.WebViewHelpers;
import app.data.AppHelpers;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.api.UserInterface;
import com.zendalix.enjoin.controller.UserAuthenticate;
import com.zendalix.enjoin.view.user.ChangePasswordScreen;
import com.zendalix.enjoin.view.user.EditProfileActivity;
import com.zendalix.enjoin.view.user.UserInterestActivity;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.appinvite.AppInviteInvitation;

import app.data.DeviceUtils;
import app.data.LocaleHelper;
import app.data.UserPrefs;
import logging.Logger;
import analytics.Analytics;
import cache.ResponseCache;
import org.greenrobot.eventbus.EventBus;

public class SettingFragment extends PreferenceFragment
{
    /**
     * Created by signOut and dismissed by the sign-out paths and clearSessionData. It is null
     * until a sign-out starts, and every dismiss call sits in a try/catch that swallows any
     * exception.
     */
    private ProgressDialog progressDialog;
    /**
     * Read from the "islogin" argument in onCreate. onActivityCreated reads it later to choose
     * between pruning the account items and wiring them.
     */
    private boolean loggedIn;

    /**
     * The framework recreates fragments through a public no-argument constructor, so all input has
     * to come through getArguments().
     */
    public SettingFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments bundle: getArguments() returns null
        // otherwise, and the next line would throw.
        Bundle args = getArguments();
        // getBoolean returns false when the key is missing, which hides the whole account section.
        this.loggedIn = args.getBoolean("islogin");
        args.getBoolean("noemail");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Every findPreference lookup below depends on keys defined in this XML. A renamed key
        // makes its lookup return null, and the following call throws.
        addPreferencesFromResource(R.xml.setting_preference);

        final UserPrefs prefs = new UserPrefs(getActivity());

        // When logged out, the whole user category is removed from the root screen, and the invite
        // item is removed from the about category.
        if (!this.loggedIn)
        {
            PreferenceScreen settingScreen = (PreferenceScreen) findPreference("preference");
            PreferenceCategory userCategory = (PreferenceCategory) findPreference("userpreference");
            settingScreen.removePreference(userCategory);

            PreferenceCategory aboutCategory = (PreferenceCategory) findPreference("about_zipevent");
            aboutCategory.removePreference(findPreference("invite_friends"));
        }
        else
        {
            Preference userProfile = findPreference("userprofile");
            userProfile.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    Intent intent = new Intent(getActivity(), EditProfileActivity.class);

                    startActivity(intent);

                    return true;
                }
            });

            Preference userInterest = findPreference("userinterest");
            userInterest.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    Intent intent = new Intent(getActivity(), UserInterestActivity.class);

                    startActivity(intent);

                    return true;
                }
            });

            // The email item is removed for every signed-in user, whatever the login type.
            Preference userEmail = findPreference("useremail");
            PreferenceCategory userCategory = (PreferenceCategory) findPreference("userpreference");
            userCategory.removePreference(userEmail);

            // Change password stays only for the "Email" login type, compared without case. A null
            // or any other type removes the item.
            if (prefs.getLoginType() == null || !prefs.getLoginType().equalsIgnoreCase("Email"))
            {
                userCategory.removePreference(findPreference("userchangepassword"));
            }
            else
            {
                Preference changePassword = findPreference("userchangepassword");

                changePassword.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
                {
                    @Override
                    public boolean onPreferenceClick(Preference preference)
                    {
                        Intent intent = new Intent(getActivity(), ChangePasswordScreen.class);

                        startActivity(intent);

                        return true;
                    }
                });
            }

            Preference signOut = findPreference("signout");
            signOut.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    // The ContextThemeWrapper applies the custom alert style to this dialog only.
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogcustom));
                    builder.setIcon(R.drawable.icon_alertdialog_title);
                    builder.setTitle(getString(R.string.action_sign_out));
                    builder.setMessage(getResources().getText(R.string.alertdialog_sign_out));

                    builder.setPositiveButton(getResources().getText(R.string.action_yes), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The sign-out starts only when an Android ID is available. Otherwise
                            // "Yes" just closes the dialog and nothing else happens.
                            if (DeviceUtils.getAndroidId(getActivity()) != null)
                            {
                                signOut(SettingFragment.this, DeviceUtils.getAndroidId(getActivity()));
                            }
                        }
                    });

                    // "Later" only closes the dialog and leaves the session as it is.
                    builder.setNegativeButton(getResources().getText(R.string.action_later), new DismissDialogListener());

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    return true;
                }
            });

            Preference invite = findPreference("invite_friends");
            invite.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Once the fragment is detached or its activity is finishing, the click is
                    // consumed but no invite starts.
                    if (!isAdded() || getActivity().isFinishing()) {
                        // If we're not added or the activity is finished then we can't start the
                        // invitation.
                        return true;
                    }

                    Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                            .setMessage(getString(R.string.invitation_message))
                            .setDeepLink(Uri.parse(getString(R.string.invitation_deep_link)))
                            .setCallToActionText(getString(R.string.invitation_cta))
                            .setOtherPlatformsTargetApplication(
                                    1,
                                    getString(R.string.ios_client_id))
                            .build();
                    // The request code 1001 is the one onActivityResult checks to log the sent
                    // invitation IDs.
                    startActivityForResult(intent, 1001);
                    return true;
                }
            });
        }

        Preference agreement = findPreference("agreement");
        agreement.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                String url = getResources().getString(R.string.app_url) + getResources().getString(R.string.app_agreement);
                openUrl(SettingFragment.this, url);

                return true;
            }
        });

        Preference privacy = findPreference("privacy");
        privacy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                String url = getResources().getString(R.string.app_url) + getResources().getString(R.string.app_privacy);
                openUrl(SettingFragment.this, url);

                return true;
            }
        });

        Preference about = findPreference("about");
        about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(getActivity(), AboutScreen.class);

                startActivity(intent);

                return true;
            }
        });

        final ListPreference language = (ListPreference) findPreference("language");
        // A stored language that is null or matches no entry selects index 0.
        language.setValueIndex(findLanguageIndex(prefs.getLanguage()));
        updateLanguageSummary(language, prefs.getLanguage());
        language.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // The summary is updated from the raw new value before the value is saved.
                String value = newValue.toString();
                updateLanguageSummary(preference, value);

                final UserPrefs userPrefs = new UserPrefs(getActivity());
                // The value is saved first, and the selected index is then recomputed from what
                // UserPrefs returns, so the list shows the stored value.
                userPrefs.setLanguage(newValue.toString());
                ((ListPreference) preference).setValueIndex(findLanguageIndex(userPrefs.getLanguage()));

                // The locale is applied before the event is posted. The event is sticky, so
                // subscribers that register after the relaunch still receive it.
                LocaleHelper.applyLocale(getActivity());

                EventBus.getDefault().postSticky(new LanguageChangedEvent());

                // The host activity relaunches itself with its own intent. NO_ANIMATION and
                // overridePendingTransition(0, 0) suppress the open and close transitions, so the
                // screen reappears in the new language without visible animation.
                Intent intent = getActivity().getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
                getActivity().startActivity(intent);

                // Returning false stops the framework from storing newValue itself. The value was
                // already written through UserPrefs and setValueIndex.
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.log("onActivityResult: requestCode=%s, resultCode=%s", requestCode, resultCode);

        // Only the invite request is handled. A cancelled or failed result ends with the log line
        // above.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                for (String id : ids) {
                    Logger.d("onActivityResult: sent invitation %s", id);
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    static void openUrl(SettingFragment fragment, String url)
    {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || (!uri.getScheme().equalsIgnoreCase("http") && !uri.getScheme().equalsIgnoreCase("https")))
        {
            uri = Uri.parse("http://" + url);
        }

        // The action string is the value of Intent.ACTION_VIEW, so the system picks a handler such
        // as a browser.
        fragment.startActivity(new Intent("android.intent.action.VIEW", uri));
    }

    /**
     * There are three outcomes. With no stored access token, the sign-out stays local. With a
     * stored token plus either a stored user id or an unexpired Facebook token, a server logout is
     * enqueued. With a stored token but neither of those, the sign-out stays local.
     */
    static void signOut(SettingFragment fragment, final String id)
    {
        fragment.progressDialog = new ProgressDialog(fragment.getActivity());
        fragment.progressDialog.setCancelable(false);
        fragment.progressDialog.setMessage(fragment.getResources().getString(R.string.progress_signing_out));
        fragment.progressDialog.show();

        final UserPrefs userPrefs = new UserPrefs(fragment.getActivity());
        // The current Facebook token is read once. It is used for the branch decision and passed
        // on to the callback.
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // For the "Google" login type the host activity's signOut also runs. The cast requires the
        // host to be a SettingScreen.
        if (userPrefs.getLoginType() != null && userPrefs.getLoginType().equalsIgnoreCase("Google"))
        {
            ((SettingScreen) fragment.getActivity()).signOut();
        }

        UserInterface user = AppHelpers.userApi(fragment.getActivity());
        if (userPrefs.getAccessToken() != null)
        {
            if (userPrefs.getId() != null || (accessToken != null && !accessToken.isExpired()))
            {
                // The progress dialog is left showing on this path. The enqueued callback receives
                // the fragment, prefs and token to carry on from there.
                user.logoutAccount(id).enqueue(new SettingTokenCallback(fragment, userPrefs, accessToken));
            }
            else
            {
                // On the local paths only the login and welcome flags are reset before the
                // restart.
                userPrefs.setUserLogin(false);
                userPrefs.setWelcome(false);

                try
                {
                    if (fragment.progressDialog.isShowing())
                    {
                        fragment.progressDialog.dismiss();
                    }
                }
                catch (Exception e)
                {

                }

                Intent intent = new Intent(fragment.getActivity(), UserAuthenticate.class);
                // setResult(RESULT_OK) comes before finish() so the result reaches the caller.
                // CLEAR_TOP removes the activities above an existing authentication screen in the
                // task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                fragment.getActivity().setResult(Activity.RESULT_OK);
                fragment.getActivity().finish();

                fragment.startActivity(intent);
            }
        }
        else
        {
            userPrefs.setUserLogin(false);
            userPrefs.setWelcome(false);

            try
            {
                if (fragment.progressDialog.isShowing())
                {
                    fragment.progressDialog.dismiss();
                }
            }
            catch (Exception e)
            {

            }

            Intent intent = new Intent(fragment.getActivity(), UserAuthenticate.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            fragment.getActivity().setResult(Activity.RESULT_OK);
            fragment.getActivity().finish();

            fragment.startActivity(intent);
        }
    }

    /**
     * Scans every entry without stopping early, so the last case-insensitive match wins. For
     * example, "EN" matches an entry "en" at index 1 and returns 1. A null or unmatched value
     * returns 0.
     */
    private int findLanguageIndex(String value)
    {
        int index = 0;

        if (value != null)
        {
            TypedArray languageValue = getResources().obtainTypedArray(R.array.language_value);
            for (int i=0; i<languageValue.length(); i++)
            {
                if (value.equalsIgnoreCase(languageValue.getString(i)))
                {
                    index = i;
                }
            }
            // The TypedArray is recycled after the scan, as the resource API requires.
            languageValue.recycle();
        }

        return index;
    }

    /**
     * Only "th" and "en" are mapped, to titles 0 and 1, and only when at least two titles exist.
     * Any other value leaves the summary unchanged.
     */
    private void updateLanguageSummary(Preference preference, String value)
    {
        if (value != null)
        {
            TypedArray languageTitle = getResources().obtainTypedArray(R.array.language_title);
            if (languageTitle != null && languageTitle.length() >= 2)
            {
                if (value.equalsIgnoreCase("th"))
                {
                    preference.setSummary(languageTitle.getString(0));
                }
                else if (value.equalsIgnoreCase("en"))
                {
                    preference.setSummary(languageTitle.getString(1));
                }
            }

            if (languageTitle != null)
            {
                languageTitle.recycle();
            }
        }
    }

    /**
     * Clears the stored prefs, the response cache, the analytics user, a valid Facebook session,
     * the WebView cookies and all posted notifications. It then dismisses the progress dialog and
     * restarts at the authentication screen, in the same way as signOut.
     */
    static void clearSessionData(SettingFragment fragment, UserPrefs userPrefs, AccessToken accessToken)
    {
        userPrefs.logout();
        new ResponseCache(fragment.getActivity()).clear();

        Analytics tracker = Analytics.getInstance(fragment.getActivity());
        tracker.resetUser();

        // The Facebook SDK logout runs only when the passed token exists and has not expired.
        if (accessToken != null && !accessToken.isExpired())
        {
            LoginManager.getInstance().logOut();
        }

        // clean up cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            WebViewHelpers.clearCookies(CookieManager.getInstance());
            CookieManager.getInstance().flush();
        }
        else
        {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(fragment.getActivity());
            cookieSyncMngr.startSync();

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();

            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }

        // cancelAll removes every notification this app has posted.
        NotificationManager notificationManager = (NotificationManager) fragment.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        try
        {
            if (fragment.progressDialog.isShowing())
            {
                fragment.progressDialog.dismiss();
            }
        }
        catch (Exception ex)
        {

        }

        Intent intent = new Intent(fragment.getActivity(), UserAuthenticate.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fragment.getActivity().setResult(Activity.RESULT_OK);
        fragment.getActivity().finish();

        fragment.startActivity(intent);
    }

    /**
     * An empty marker class, posted as a sticky EventBus event when the language changes.
     */
    public final class LanguageChangedEvent {}
}
