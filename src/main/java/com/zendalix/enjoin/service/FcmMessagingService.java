package com.zendalix.enjoin.service;

import logging.Logger;

import android.content.Intent;

import com.zendalix.enjoin.model.NotificationInfo;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import app.data.EventNotificationPoster;
import app.data.UserPrefs;

public class FcmMessagingService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        Logger.d( "From: " + message.getFrom());

        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            Logger.d( "Message data payload: " + message.getData());
            // A payload without a "data" key gives null here.
            String JSONData = message.getData().get("data");
            Logger.d( "JSONDATA %s",JSONData);

            final Gson gson = new Gson();

            // The whole payload is parsed as a single NotificationInfo.
            NotificationInfo info = gson.fromJson(JSONData,NotificationInfo.class);
            EventNotificationPoster notificationPoster = new EventNotificationPoster(
                    getApplicationContext(),info);
            notificationPoster.postNotification();
        }

        // Check if message contains a notification payload.
        if (message.getNotification() != null) {
            Logger.d( "Message Notification Body: " + message.getNotification().getBody());
        }

    }
    /**
     * On a new token the stored registration id is cleared first, then InstanceIDService registers
     * the token with the server.
     */
    @Override
    public final void onNewToken(String token) {
        Logger.d( "Refreshed token");
        new UserPrefs(getApplicationContext()).clearRegistrationId();
        startService(new Intent(this, InstanceIDService.class).putExtra("token", token));
    }
}
