/*
 * Receives push messages from the configured sender, parses their "data" JSON into a
 * NotificationInfo and turns each into a system notification. Event messages branch on which
 * booth, agenda or dashboard data is present. Missing details are fetched with Retrofit callbacks,
 * and inline ones go through loader and observer pairs on RxJava's io scheduler, which end in
 * showNotification or showEventNotification. Those helper classes share state through the
 * package-private fields n, coverBm, logoBm and dataCache, so onMessageReceived sets n and
 * dataCache before starting any of them. Messages without an event open MainScreen and are bundled
 * under a group summary.
 */
package com.zendalix.enjoin.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import app.data.AppHelpers;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.api.EventInterface;
import com.zendalix.enjoin.controller.UserAuthenticate;
import com.zendalix.enjoin.model.AgendaInfo;
import com.zendalix.enjoin.model.BoothInfo;
import com.zendalix.enjoin.model.EventDashboardItem;
import com.zendalix.enjoin.model.NotificationInfo;
import com.zendalix.enjoin.view.eventdetail.QuestionaireActivity;
import com.zendalix.enjoin.view.main.MainScreen;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;

import io.reactivex.Observable;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import cache.ResponseCache;
import app.data.LocaleHelper;
import logging.Logger;
import io.reactivex.schedulers.Schedulers;
import app.data.UserPrefs;

public class GcmIntentService extends GcmListenerService {
    /**
     * Kept as a field because addEventActions appends buttons to whichever builder
     * showNotification or showEventNotification assigned just before calling it.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Starts at 1 and grows by a random 0 to 99 for each accepted message, for example 1, then 38,
     * then 43. A draw of 0 reuses the id and replaces the previous notification. Id 0 is left to
     * the tagged group summary.
     */
    private int notificationId = 1;
    /**
     * The message being handled; callbacks and observers read it after their async work finishes,
     * so they use whatever message was parsed last.
     */
    NotificationInfo n;
    /**
     * Filled by BoothCacheTask when the booth cover image downloads.
     */
    Bitmap coverBm;
    Bitmap logoBm;
    /**
     * Recreated for each accepted message, so callbacks always find it set. It holds
     * "event/dashboard?id=<event>" and "exhibitor/info?id=<booth>" entries.
     */
    ResponseCache dataCache;

    public GcmIntentService() {
    }

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @SuppressLint("CheckResult")
    @Override
    public final void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        // Messages from any other sender, or with a null bundle or sender, are ignored entirely.
        if (data != null && from != null && from.equals(getString(R.string.gcm_sender_id))) {
            // Dumps every key and value of the bundle to the debug log under the "Notification"
            // tag.
            for (String key : data.keySet()) {
                Logger.tag("Notification");
                Object value = data.get(key);
                Logger.debug("'%s':'%s'", key, value);
            }

            // A missing "data" key falls back to an empty JSON object, so Gson never receives null
            // here.
            String v = data.getString("data", "{}");
            Gson gson = new Gson();
            n = gson.fromJson(v, NotificationInfo.class);
            // Only messages with non-empty text go further; a payload that parses to null is
            // dropped too.
            if (n != null && n.getMessage() != null && !n.getMessage().isEmpty()) {

                dataCache = new ResponseCache(getApplicationContext());
                Random rnd = new Random();
                int notificationStart = 100;
                // Bumps the id before any branch, so every notification for this message shares
                // it.
                notificationId += rnd.nextInt(notificationStart);

                // An inline dashboard is cached first, so a later message for the same event
                // without one can still use it in the fallback branch below.
                if (n.getDashboard() != null) {
                    gson = new Gson();
                    if (dataCache != null)
                        dataCache.put("event/dashboard?id=" + n.getEventId(), gson.toJson(n.getDashboard(), EventDashboardItem.class));
                }

                // For event messages the branches are checked in this order: booth id, then agenda
                // id, then inline dashboard, then a cached dashboard, and finally a plain
                // notification.
                if (n.getEventId() != null && !n.getEventId().isEmpty()) {
                    //get Dashboard items
                    EventInterface ei = AppHelpers.eventApi(getApplicationContext());
                    // The dashboard refresh is enqueued for every event message and runs alongside
                    // the branch chosen below; its callback only updates the cache.
                    ei.getEventDashboard(n.getEventId()).enqueue(new EventDashboardCallback(this));

                    if (n.getBoothId() != null && !n.getBoothId().isEmpty()) {
                        // Without inline booth data the details are fetched first.
                        // ExhibitorInfoCallback then passes them to loadBooth or falls back to a
                        // plain notification.
                        if (n.getBoothInfo() == null) {
                            ei.getExhibitorInfo(n.getBoothId()).enqueue(new ExhibitorInfoCallback(this));
                        } else {
                            BoothInfo b = n.getBoothInfo();
                            if (b != null) {
                                // Inline booth data goes straight to the same task and observer
                                // pair that loadBooth uses.
                                Observable.fromCallable(new BoothCacheTask(this,b))
                                        .subscribeOn(Schedulers.io()).subscribe(new BoothInfoObserver(this,b));
                            }
                        }

                    } else if (n.getAgendaId() != null && !n.getAgendaId().isEmpty()) {
                        // The agenda path mirrors the booth path: fetch through AgendaInfoCallback
                        // when no agenda is inline, otherwise process it directly.
                        if (n.getAgendaInfo() == null) {
                            AppHelpers.eventApi(getApplicationContext()).getAgendaInfo(n.getAgendaId()).enqueue(new AgendaInfoCallback(this));
                        } else {
                            AgendaInfo agenda = n.getAgendaInfo();
                            if (agenda != null) {
                                Observable.fromCallable(new AgendaInfoLoader(this,agenda))
                                        .subscribeOn(Schedulers.io()).subscribe(new AgendaObserver(this,agenda));
                            }
                        }
                    } else if (n.getDashboard() != null) {//dashboard item for event notification
                        // The inline dashboard was already cached above; here it drives the
                        // loader, and the observer shows the notification with its action buttons.
                        EventDashboardItem ed = n.getDashboard();
                        if (ed != null) {
                            Observable.fromCallable(new EventDashboardLoader(this,ed))
                                    .subscribeOn(Schedulers.io()).subscribe(new DashboardNotifyObserver(this,ed));
                        }
                    }else {
                        gson = new Gson();
                        EventDashboardItem ed = null;
                        // The fetch enqueued above is asynchronous, so this can read what an
                        // earlier message or fetch saved for the event, if anything.
                        if (dataCache != null)
                            ed = gson.fromJson(dataCache.get("event/dashboard?id=" + n.getEventId()), new app.data.DashboardTypeToken().getType());

                        if(ed != null){
                            Observable.fromCallable(new EventDashboardLoader(this,ed))
                                    .subscribeOn(Schedulers.io()).subscribe(new DashboardNotifyObserver(this,ed));
                        }else {
                            // With no dashboard at all the event notification is posted without
                            // action buttons.
                            showNotification(n, null);
                        }

                    }

                } else {//non event notification

                    // Messages without an event id get a news-style notification that opens
                    // MainScreen.
                    String message = n.getMessage();
                    //show notification
                    notificationManager =
                            (NotificationManager) this
                                    .getSystemService(Context.NOTIFICATION_SERVICE);

                    Intent intent = new Intent(this, MainScreen.class);
                    intent.putExtra("notice", message);
                    // The notice expires 12 hours after receipt, since 3,600,000 ms × 12 =
                    // 43,200,000 ms.
                    intent.putExtra("notice_expire", System.currentTimeMillis() + 3600000L * 12);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // PendingIntents that share a request code and intent are treated as the same
                    // one, and FLAG_UPDATE_CURRENT would overwrite its extras. A random code from
                    // 0 to 543209 keeps each message's notice text.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(543210), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    // Waits 0 ms, vibrates 500 ms, then alternates 100 ms pauses and 100 ms buzzes
                    // twice.
                    long pattern[] = {0, 500, 100, 100, 100, 100};
                    String title = getResources().getString(R.string.app_name);
                    String grpKey = "group_no_event";
                    String channelId = "News";

                    if (message != null) {

                        // This local builder shadows the field; no event actions are added on this
                        // path.
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, null);

                        notificationBuilder.setSmallIcon(R.drawable.ic_notification_flat)
                                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.accent_color))
                                .setContentTitle(title)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                                .setVibrate(pattern)
                                .setSound(defaultSoundUri)
                                .setGroup(grpKey)
                                .setChannelId(channelId)
                                .setAutoCancel(true).setContentText(message);

                        // Notification channels exist only from API 26. Creating one that already
                        // exists keeps the importance the system already has for it.
                        if (Build.VERSION.SDK_INT >= 26) {
                            NotificationChannel notificationChannel =
                                    new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
                            notificationManager.createNotificationChannel(notificationChannel);
                        }

                        notificationBuilder.setContentIntent(pendingIntent);
                        // Posted before the group scan so the new notification is counted among
                        // the active ones.
                        notificationManager.notify(notificationId, notificationBuilder.build());

                        //group only for API 23 and above
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //set a group notification
                            //get current grouped notifications
                            ArrayList<StatusBarNotification> activeNotifications = new ArrayList<>();
                            // Collects this app's showing notifications in the news group, leaving
                            // out id 0, which is the summary.
                            for (final StatusBarNotification statusBarNotification : notificationManager.getActiveNotifications()) {// Need API 23
                                if (grpKey.equals(statusBarNotification.getNotification().getGroup())
                                        && statusBarNotification.getId() != 0)//do not include the summary
                                {
                                    activeNotifications.add(statusBarNotification);
                                }
                            }

                            // A summary is built only when at least two news notifications are
                            // showing; with just one, none is posted.
                            if (activeNotifications.size() > 1) {

                                NotificationCompat.Builder groupBuilder =
                                        new NotificationCompat.Builder(this, null)
                                                .setContentTitle(title);

                                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                                for (StatusBarNotification sbn : activeNotifications) {
                                    // Each child's main text becomes one inbox line; children
                                    // without text add no line.
                                    String lines = (String) sbn.getNotification().extras.get(Notification.EXTRA_TEXT);
                                    if (lines != null) {
                                        inboxStyle.addLine(lines);
                                    }
                                }
                                UserPrefs userPrefs = new UserPrefs(getApplicationContext());
                                // The signed-in username, when set, becomes the summary text under
                                // the inbox lines.
                                if (userPrefs.getUsername() != null && !userPrefs.getUsername().isEmpty()) {
                                    inboxStyle.setSummaryText(userPrefs.getUsername());
                                }

                                groupBuilder
                                        .setStyle(inboxStyle)
                                        .setSmallIcon(R.drawable.ic_notification_flat)
                                        .setColor(ContextCompat.getColor(getApplicationContext(), R.color.accent_color))
                                        .setGroup(grpKey)
                                        .setGroupSummary(true)
                                        .setAutoCancel(true)
                                        .setPriority(1);
                                if (Build.VERSION.SDK_INT >= 26) {
                                    NotificationChannel notificationChannel =
                                            new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
                                    notificationManager.createNotificationChannel(notificationChannel);
                                }
                                groupBuilder.setChannelId(channelId);

                                // Tapping the summary opens MainScreen with the same intent,
                                // carrying the latest message.
                                PendingIntent p = PendingIntent.getActivity(this, (int) System.currentTimeMillis() / 1000, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                                groupBuilder.setContentIntent(p);

                                Notification notification = groupBuilder.build();
                                notification.defaults = Notification.DEFAULT_ALL;
                                // Posted with tag grpKey and id 0, so each new summary replaces
                                // the previous one instead of stacking.
                                notificationManager.notify(grpKey, 0, notification);
                            }
                        }
                    }

                }
            }

        }

    }

    /**
     * Entry point for ExhibitorInfoCallback; a null body ends the flow without any notification.
     */
    static void loadBooth(GcmIntentService gcm,BoothInfo bi){
        if (bi != null) {
            Observable.fromCallable(new BoothCacheTask(gcm,bi))
                    .subscribeOn(Schedulers.io()).subscribe(new BoothInfoObserver(gcm,bi));
        }
    }

    /**
     * Entry point for AgendaInfoCallback; a null agenda likewise shows nothing.
     */
    static void loadAgenda(GcmIntentService gcm,AgendaInfo agenda){
        if (agenda != null) {
            Observable.fromCallable(new AgendaInfoLoader(gcm,agenda))
                    .subscribeOn(Schedulers.io()).subscribe(new AgendaObserver(gcm,agenda));
        }
    }

    /**
     * Requires a non-null message object; nothing is posted unless both the event name and the
     * text are set. A null dashboard item means no action buttons.
     */
    final void showNotification(NotificationInfo n, EventDashboardItem ed) {
        notificationManager =
                (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, UserAuthenticate.class);
        // The tap opens UserAuthenticate with the whole message as the "open_event" extra.
        intent.putExtra("open_event", n);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(543210), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        long pattern[] = {0, 500, 100, 100, 100, 100};

        if (n.getEventName() != null && n.getMessage() != null) {

            // Assigned to the field before addEventActions, which appends its buttons to this
            // builder.
            notificationBuilder = new NotificationCompat.Builder(this, null);


            String channelId = "Events";

            notificationBuilder.setSmallIcon(R.drawable.ic_notification_flat)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.accent_color))
                    .setContentTitle(n.getEventName())
                    .setContentText(n.getMessage())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(n.getMessage()))
                    .setVibrate(pattern)
                    .setSound(defaultSoundUri)
                    .setGroup(n.getEventId())
                    .setChannelId(channelId)
                    .setAutoCancel(true);

            notificationBuilder.setContentIntent(pendingIntent);
            addEventActions(ed);

            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel notificationChannel =
                        new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationManager.notify(notificationId, notificationBuilder.build());

        }
    }

    /**
     * Static form of the picture notification that works on the given service's fields. Messages
     * shorter than 50 characters get a big-picture layout; longer ones keep the big-text layout,
     * with an image only as the large icon.
     */
    static void showEventNotification(GcmIntentService gcm,NotificationInfo n, Bitmap coverBm, Bitmap logoBm, EventDashboardItem ed) {
        gcm.notificationManager =
                (NotificationManager) gcm
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(gcm, UserAuthenticate.class);
        intent.putExtra("open_event", n);
        PendingIntent pendingIntent = PendingIntent.getActivity(gcm, new Random().nextInt(543210), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        long pattern[] = {0, 500, 100, 100, 100, 100};

        if (n.getMessage() != null) {

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(n.getMessage());


            String channelId = "Events";

            if (n.getMessage() != null && n.getMessage().length() < 50) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                Bitmap bm;
                // Example with a short message and both images: the cover becomes the big picture
                // and the logo both the expanded and the collapsed icon. With only a cover, the
                // cover fills all three.
                if (coverBm != null) {
                    bigPictureStyle.bigPicture(coverBm);
                    bm = coverBm;
                } else  {
                    bm = null;
                }

                if (logoBm != null) {
                    bigPictureStyle.bigLargeIcon(logoBm);
                    bm = logoBm;
                } else if (bm != null) {
                    bigPictureStyle.bigLargeIcon(bm);
                } else {
                    // With neither image, no big picture is set and the app icon is used as the
                    // large icon.
                    bm = BitmapFactory.decodeResource(gcm.getResources(), R.drawable.ic_notification);
                }

                gcm.notificationBuilder = new NotificationCompat.Builder(gcm, null);

                gcm.notificationBuilder.setSmallIcon(R.drawable.ic_notification_flat)
                        .setLargeIcon(bm)
                        .setColor(ContextCompat.getColor(gcm.getApplicationContext(), R.color.accent_color))
                        .setContentTitle(n.getEventName())
                        .setContentText(n.getMessage())
                        .setStyle(bigPictureStyle)
                        .setVibrate(pattern)
                        .setSound(defaultSoundUri)
                        .setGroup(n.getEventId())
                        .setChannelId(channelId)
                        .setAutoCancel(true);
            } else {

                Bitmap bm;
                // Long messages prefer the logo, then the cover, then the app icon for the large
                // icon.
                if (logoBm != null) {
                    bm = logoBm;
                } else if (coverBm != null) {
                    bm = coverBm;
                } else {
                    bm = BitmapFactory.decodeResource(gcm.getResources(), R.drawable.ic_notification);
                }


                gcm.notificationBuilder = new NotificationCompat.Builder(gcm, null);

                gcm.notificationBuilder.setSmallIcon(R.drawable.ic_notification_flat)
                        .setLargeIcon(bm)
                        .setColor(ContextCompat.getColor(gcm.getApplicationContext(), R.color.accent_color))
                        .setContentTitle(n.getEventName())
                        .setContentText(n.getMessage())
                        .setStyle(bigTextStyle)
                        .setVibrate(pattern)
                        .setSound(defaultSoundUri)
                        .setGroup(n.getEventId())
                        .setChannelId(channelId)
                        .setAutoCancel(true);
            }
            gcm.notificationBuilder.setContentIntent(pendingIntent);
            // Runs after gcm.notificationBuilder is assigned, because the buttons are added to
            // that field.
            gcm.addEventActions(ed);


            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel notificationChannel =
                        new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
                gcm.notificationManager.createNotificationChannel(notificationChannel);
            }
            gcm.notificationManager.notify(gcm.notificationId, gcm.notificationBuilder.build());

        }
    }

    /**
     * Makes a blocking HTTP request to the app_url resource, so callers must stay off the main
     * thread. It returns true only for status 200; other statuses, I/O errors and security errors
     * give false. Only the connect phase is bounded, at 1500 ms.
     */
    static boolean isServerReachable(GcmIntentService gcm) {
        try {
            HttpURLConnection urlc;
            try {
                URL url = new URL(gcm.getString(R.string.app_url));
                urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(1500);
                urlc.connect();
                if (urlc.getResponseCode() == 200) {
                    return true;
                }
            } catch (IOException e) {
                Logger.logException(e);
                return false;
            }
        } catch (SecurityException e) {
            Logger.logException(e);
            return false;
        }
        return false;
    }

    /**
     * Adds buttons to the builder currently in the field: a survey button when the dashboard list
     * contains 9, and a share button for every non-null item. A null item adds nothing.
     */
    private void addEventActions(EventDashboardItem ed) {
        if (ed != null) {
            if (ed.getDashboard() != null && ed.getDashboard().contains(9)) {
                Intent intent = new Intent(this, QuestionaireActivity.class);
                // The survey screen receives the event id and name under "EventId" and
                // "EventName".
                intent.putExtra("EventId", ed.getId());
                intent.putExtra("EventName", ed.getName());
                // A random request code keeps each notification's survey and share intents
                // separate.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(543210), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder.addAction(R.drawable.ic_dashboard_feedback_24,
                        getString(R.string.action_do_survey), pendingIntent);
            }


            //Share this event Action
            String shareBody = ed.getName()
                    + "\n" + AppHelpers.formatDateRange(ed.getStartdate(),
                    ed.getEnddate(), LocaleHelper.getLocale(this.getResources()))
                    + "\n" + (ed.getVenue() != null ? ed.getVenue().getName() : "")
                    + "\n\n" + ed.getShort_url()
                    + "\n\n" + getResources().getString(R.string.caption_event_info_share);
            // The share text has these lines: event name, formatted date range, venue name (blank
            // without a venue), short URL and a closing caption.
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            // The Facebook application id is added as an extra on the plain-text share intent.
            sharingIntent.putExtra("com.facebook.platform.extra.APPLICATION_ID", getResources().getString(R.string.facebook_app_id));
            PendingIntent shareIntent = PendingIntent.getActivity(this, new Random().nextInt(543210), sharingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.addAction(R.drawable.ic_dashboard_share_24,
                    getString(R.string.action_share), shareIntent);
        }
    }


}
