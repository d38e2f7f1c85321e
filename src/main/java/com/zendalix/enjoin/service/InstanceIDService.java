/*
 * Registers this device's push token with the app's user API from an IntentService worker thread.
 * onHandleIntent picks the token, and registerWithServer sends it with the device id, a fixed
 * client id and the client secret. The asynchronous reply feeds saveRegistration, which stores the
 * token, the installed version code and any newer server version with its what's-new text in
 * UserPrefs. A stored token is reused until the installed version code differs from the one saved
 * with it.
 */
package com.zendalix.enjoin.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.data.AppHelpers;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.RegisterNotification;
import com.zendalix.enjoin.model.VersionCheck;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import logging.Logger;
import app.data.DeviceUtils;
import app.data.UserPrefs;

public class InstanceIDService extends IntentService {

    public InstanceIDService() {
        super("InstanceIDService");
    }

    /**
     * Stores regId with the running version code so onHandleIntent can later tell when an update
     * needs a fresh token. Example: with 120 stored as the latest important version and 130 from
     * the server, the notify time is reset to 0 and 130 kept; a later reply of 130 changes
     * nothing.
     */
    static void saveRegistration(InstanceIDService iid, String regId, int server_version,String whatsNews) {
        int appVersion = getAppVersionCode(iid);
        Logger.info("Saving regId on app version %s", appVersion);
        UserPrefs userPrefs = new UserPrefs(iid);
        userPrefs.setRegistrationId(regId);
        userPrefs.setAppVersion(appVersion);

        if (server_version > userPrefs.getLatestImportantVersion()) {
            userPrefs.setLatestImportantNotify(0L);
            userPrefs.setLatestImportantVersion(server_version);
            // A null what's-new text is stored as an empty string, so the preference never holds
            // null after a version bump.
            if(whatsNews != null){
                userPrefs.setImportantWhatsNew(whatsNews);
            }else {
                userPrefs.setImportantWhatsNew("");
            }
        }
    }

    /**
     * Reads this package's versionCode; a missing package becomes a RuntimeException, so the
     * method either returns the real code or throws.
     */
    private static int getAppVersionCode(Context context) {
        int cd = 1;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            cd = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Could not get package name", e);
            throw new RuntimeException("Could not get package name: " + e);
        }
        return cd;
    }


    private void registerWithServer(final String token) {
        RegisterNotification n = new RegisterNotification();
        n.setDeviceId(DeviceUtils.getAndroidId(this));
        n.setDeviceToken(token);
        n.setClientId("ANDROID");
        n.setClient_secret(getResources().getString(R.string.app_client_secret));
        Call<VersionCheck> nCall =
                AppHelpers.userApi(this)
                        .registerNotification(n);
        // The reply arrives after onHandleIntent has returned. A failed call or an HTTP error
        // saves nothing, so the previous token and version stay stored.
        nCall.enqueue(new Callback<VersionCheck>() {
            @Override
            public final void onResponse(Call<VersionCheck> call, Response<VersionCheck> response) {
                if (response.isSuccessful()) {
                    if(response.body() != null) {
                        // A successful reply without a body still saves the token, with 146 as the
                        // server version and no what's-new text.
                        saveRegistration(InstanceIDService.this, token, response.body().getVersion(),response.body().getWhatsnew());
                    }else saveRegistration(InstanceIDService.this, token, 146,null);//default
                }

            }

            @Override
            public final void onFailure(Call<VersionCheck> call, Throwable t) {

            }
        });
    }

    /**
     * Registers the stored GCM token with the server, fetching a new token
     * when none is stored or the app version changed, or the push token given as extra "token".
     */
    @Override
    protected final void onHandleIntent(Intent intent){
        // A push (FCM) token handed over by FcmMessagingService is registered as it is.
        if (intent != null && intent.hasExtra("token")) {
            registerWithServer(intent.getStringExtra("token"));
            return;
        }
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
                ==
                ConnectionResult.SUCCESS) {
            UserPrefs userPrefs = new UserPrefs(this);
            String regId = userPrefs.getRegistrationId();

            // A null or empty stored token, or a version mismatch, leads to fetching a new token
            // below.
            if (regId == null) {
                Logger.info("Registration not found.");
                regId = "";
            } else if (userPrefs.getAppVersion() != getAppVersionCode(this)) {
                Logger.info("App version changed.");
                regId = "";
            }

            if (regId.isEmpty()) {

                try {
                    // getToken blocks, which the worker thread allows; any failure is only logged
                    // and nothing is registered.
                    String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_sender_id),
                            GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                    Logger.info("GCM Registration Token received");
                    registerWithServer(token);

                } catch (Exception e) {
                    Logger.error("Failed to complete token refresh", e);

                }

            }else registerWithServer(regId);
        }
    }

}
