/*
 * Turns a push NotificationInfo into a system notification. postNotification first caches any
 * embedded dashboard, then chooses a path. Event notices with a booth, agenda or dashboard load
 * images on an io thread through a loader Callable and a matching subscriber; the subscriber then
 * calls buildEventNotification or showEventNotification. Notices without an event id go straight
 * to the News channel and may get a group summary. The loaders share state with this instance
 * through the package-private fields context, cache, logo, cover and info. The cache is created at
 * the start of postNotification, and loaders skip caching when it is null.
 */
package app.data;

import android.app.AlarmManager;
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

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.api.EventInterface;
import com.zendalix.enjoin.controller.UserAuthenticate;
import com.zendalix.enjoin.model.AgendaInfo;
import com.zendalix.enjoin.model.BoothInfo;
import com.zendalix.enjoin.model.EventDashboardItem;
import com.zendalix.enjoin.model.NotificationInfo;
import com.zendalix.enjoin.view.eventdetail.QuestionaireActivity;
import com.zendalix.enjoin.view.main.MainScreen;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Observer;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import logging.Logger;
import io.reactivex.schedulers.Schedulers;
import cache.ResponseCache;

public final class EventNotificationPoster {
    /**
     * Starts at 1 and grows by a random 0 to 99 on each postNotification call. A step of 0 reuses
     * the previous id and so replaces that notification.
     */
    private int notificationId = 1;
    private NotificationManager notificationManager;
    /**
     * Assigned by buildEventNotification or showEventNotification before addActions reads it;
     * addActions depends on that order.
     */
    private NotificationCompat.Builder builder;
    Context context;
    ResponseCache cache;
    /**
     * Filled by the loaders on a worker thread and read by the subscribers' onComplete; null means
     * no image was loaded.
     */
    Bitmap logo;
    Bitmap cover;
    NotificationInfo info;

    public EventNotificationPoster(Context context, NotificationInfo info) {
        this.context = context;
        this.info = info;
    }

    /**
     * Reachability probe: opens a connection to the app_url resource and reports true only when it
     * returns HTTP 200. Any IOException or SecurityException is logged and yields false. The
     * request runs on the calling thread; the shown callers are loaders running on the io
     * scheduler.
     */
    static boolean isNetworkAvailable(EventNotificationPoster poster) {
        try {
            HttpURLConnection urlc = (HttpURLConnection)
                    (new URL(poster.context.getString(R.string.app_url)).openConnection());
            urlc.setRequestProperty("User-Agent", "Test");
            // Connection: close asks the server not to keep the socket open, since the probe only
            // needs the status code.
            urlc.setRequestProperty("Connection", "close");
            // Only the connect step is bounded to 1500 ms; the read timeout keeps its default.
            urlc.setConnectTimeout(1500);
            urlc.connect();
            // Any final status other than 200, such as 404 or 500, counts as unavailable.
            return (urlc.getResponseCode() == 200);
        } catch (IOException e) {
            Logger.logError(e);
        } catch (SecurityException e) {
            Logger.logError(e);
        }
        return false;
    }

    /**
     * Builds and posts the picture-capable event notification from the loaded bitmaps. A message
     * shorter than 50 characters gets a BigPictureStyle showing the cover; a longer one gets a
     * BigTextStyle so the whole text shows. The large icon prefers the logo, then the cover, then
     * the launcher icon. Nothing is posted when the message is null. It is called from subscribers
     * with no observeOn, so it runs on the io thread that ran the loader.
     */
    static void buildEventNotification(EventNotificationPoster poster, NotificationInfo info, Bitmap cover, Bitmap logo, EventDashboardItem event) {
        // Reassigned on every build so the field is ready for the notify call at the end.
        poster.notificationManager = (NotificationManager) poster.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(poster.context, UserAuthenticate.class);
        // Tapping the notification opens UserAuthenticate with the whole NotificationInfo as the
        // open_event extra.
        intent.putExtra("open_event", info);
        Random random = new Random();
        // A random request code from 0 to 543209 keeps each notification's tap intent separate.
        // Two posts that draw the same code share one PendingIntent, and FLAG_UPDATE_CURRENT then
        // replaces its extras.
        int pendingIntentId = random.nextInt(543210);
        PendingIntent pendingIntent = PendingIntent.getActivity(poster.context,
                pendingIntentId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Vibration pattern in milliseconds: wait 0, vibrate 500, pause 100, vibrate 100, pause
        // 100, vibrate 100.
        long[] pattern = {0, 500, 100, 100, 100, 100};
        if (info.getMessage() != null) {
            // Example: a 30-character message takes this BigPictureStyle branch; a 50-character
            // message takes the BigTextStyle branch below.
            if (info.getMessage().length() < 50) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                Bitmap image = null;
                if (cover != null) {
                    bigPictureStyle.bigPicture(cover);
                    image = cover;
                }
                // The logo wins for both large icons. When only the cover exists, it serves as the
                // expanded large icon and, through image, as the collapsed one. With neither
                // bitmap, the launcher icon is decoded.
                if (logo != null) {
                    bigPictureStyle.bigLargeIcon(logo);
                    image = logo;
                } else if (cover != null){
                    //cover as logo
                    bigPictureStyle.bigLargeIcon(cover);
                } else {
                    //default logo
                    image = BitmapFactory.decodeResource(poster.context.getResources(), R.drawable.ic_launcher);
                }

                // Created with a null channel id; setChannelId below supplies Events, which the
                // channel block creates on Android O and later.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(poster.context, null);
                builder.setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(image)
                        .setColor(ContextCompat.getColor(poster.context, R.color.accent_color))
                        .setContentTitle(info.getEventName())
                        .setContentText(info.getMessage())
                        .setStyle(bigPictureStyle)
                        .setVibrate(pattern)
                        .setSound(defaultSoundUri)
                        .setGroup(info.getEventId())
                        .setChannelId("Events")
                        .setAutoCancel(true);
                poster.builder = builder;
            } else {
                Bitmap image = null;
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(info.getMessage());
                // Same icon preference as the short-message branch, but with no big picture, since
                // BigTextStyle shows only text.
                if (logo != null) {
                    image = logo;
                } else if (cover != null){
                    //cover as logo
                    image = cover;
                } else {
                    //default logo
                    image = BitmapFactory.decodeResource(poster.context.getResources(), R.drawable.ic_launcher);
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(poster.context, null);
                builder.setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(image)
                        .setColor(ContextCompat.getColor(poster.context, R.color.accent_color))
                        .setContentTitle(info.getEventName())
                        .setContentText(info.getMessage())
                        .setStyle(bigTextStyle)
                        .setVibrate(pattern)
                        .setSound(defaultSoundUri)
                        .setGroup(info.getEventId())
                        .setChannelId("Events")
                        .setAutoCancel(true);
                poster.builder = builder;
            }
            // addActions must run after poster.builder is assigned, because it adds its buttons to
            // that field.
            poster.builder.setContentIntent(pendingIntent);
            poster.addActions(event);

            // Recreating a channel with an existing id does not add a second one, so repeating
            // this on every post keeps a single Events channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel
                        ("Events", "Events", NotificationManager.IMPORTANCE_DEFAULT);
                poster.notificationManager.createNotificationChannel(mChannel);
            }
            // Posted under notificationId with no tag, so it replaces any notification this app
            // currently shows with the same id.
            poster.notificationManager.notify(poster.notificationId, poster.builder.build());
        }
    }

    /**
     * Adds action buttons for an event dashboard: a survey button when the dashboard list contains
     * 9, and a share button for any non-null event. A null event adds nothing; the agenda and
     * booth paths pass null.
     */
    private void addActions(EventDashboardItem event) {
        if (event != null) {
            // No survey action is added when getDashboard returns null.
            if (event.getDashboard() != null && event.getDashboard().contains(9)) {
                // The survey screen receives the event id and name as extras.
                Intent surveyit = new Intent(context, QuestionaireActivity.class);
                surveyit.putExtra("EventId", event.getId());
                surveyit.putExtra("EventName", event.getName());
                // A random request code keeps each notification's survey and share intents
                // separate.
                PendingIntent pendingSurvey = PendingIntent.getActivity(context,
                        new Random().nextInt(543210), surveyit, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.addAction(R.drawable.ic_tick,
                        context.getString(R.string.action_do_survey), pendingSurvey);
            }

            // The venue line is left empty when the event has no venue.
            String shareContent = event.getName() + "\n"
                    + AppHelpers.formatDateRange(
                    event.getStartdate(),
                    event.getEnddate(),
                    LocaleHelper.getLocale(context.getResources()))
                    + "\n" + (event.getVenue() != null ? event.getVenue().getName() : "") + "\n\n" +
                    event.getShort_url() + "\n\n" +
                    context.getResources().getString(R.string.caption_event_info_share);
            // ACTION_SEND with text/plain lets the user pick any app that accepts text. The extra
            // below carries the facebook_app_id resource for receivers that read it.
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
            shareIntent.putExtra("com.facebook.platform.extra.APPLICATION_ID",
                    context.getResources().getString(R.string.facebook_app_id));

            PendingIntent pendingShare = PendingIntent.getActivity(context,
                    new Random().nextInt(543210), shareIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(R.drawable.ic_share,
                    context.getString(R.string.action_share), pendingShare);
        }
    }

    /**
     * Posts the text-only event notification: no large icon, a BigTextStyle with the full message,
     * and survey and share actions only when a dashboard is passed. It is used when no image could
     * be loaded or a lookup failed. Both the event name and the message must be non-null, or
     * nothing is posted.
     */
    final void showEventNotification(NotificationInfo note, EventDashboardItem event) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, UserAuthenticate.class);
        intent.putExtra("open_event", note);
        Random random = new Random();
        int pendingIntentId = random.nextInt(543210);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                pendingIntentId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        long[] pattern = {0, 500, 100, 100, 100, 100};
        // Unlike buildEventNotification, this also requires an event name. If it is missing,
        // nothing is posted and the builder field keeps its old value.
        if (note.getEventName() != null && note.getMessage() != null) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(note.getMessage());

            // Built with the default_notification_channel_id resource, but setChannelId below
            // replaces that with Events, matching the channel created on Android O and later.
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id));
            builder.setSmallIcon(R.drawable.ic_notification)
                    .setColor(ContextCompat.getColor(context, R.color.accent_color))
                    .setContentTitle(note.getEventName())
                    .setContentText(note.getMessage())
                    .setStyle(bigTextStyle)
                    .setVibrate(pattern)
                    .setSound(defaultSoundUri)
                    .setGroup(note.getEventId())
                    .setChannelId("Events")
                    .setAutoCancel(true);
            // Stored in the field because addActions reads this.builder, not the local variable.
            this.builder = builder;
            this.builder.setContentIntent(pendingIntent);
            addActions(event);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel
                        ("Events", "Events", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(mChannel);
            }
            notificationManager.notify(notificationId, this.builder.build());
        }
    }

    /**
     * Starts the booth image pipeline: BoothLoader runs on the io scheduler and BoothSubscriber
     * posts the notification when it ends. A null booth, such as an empty response body, posts
     * nothing.
     */
    static void loadBoothImages(EventNotificationPoster poster, BoothInfo booth) {
        if (booth != null) {
            Callable<BoothInfo> access = new BoothLoader(poster, booth);
            Observer<BoothInfo> subscriber = new BoothSubscriber(poster, booth);
            Observable.fromCallable(access)
                    .subscribeOn(Schedulers.io())
                    .subscribe(subscriber);
        }
    }

    /**
     * Same pipeline for an agenda: AgendaLoader fetches the images on the io scheduler and
     * AgendaSubscriber posts the notification. A null agenda posts nothing.
     */
    static void loadAgendaImages(EventNotificationPoster poster, AgendaInfo agenda) {
        if (agenda != null) {
            Callable<AgendaInfo> access = new AgendaLoader(poster, agenda);
            Observer<AgendaInfo> subscriber = new AgendaSubscriber(poster, agenda);
            Observable.fromCallable(access)
                    .subscribeOn(Schedulers.io())
                    .subscribe(subscriber);
        }
    }

    /**
     * Entry point; an info with a null or empty message is ignored. With an event id, it refreshes
     * the cached dashboard from the server and picks the first match in this order: booth, agenda,
     * embedded dashboard, cached dashboard. If none of these is available, it falls back to the
     * text-only notification. Without an event id it posts a News notice. The image branches post
     * from a callback or worker thread after this method returns.
     */
    public final void postNotification() {
        if (info != null && info.getMessage() != null && !info.getMessage().isEmpty()) {
            // A fresh cache is created on each call, before any loader starts, so the loaders and
            // callbacks started here see a non-null cache.
            cache = new ResponseCache(context);
            //increment
            notificationId += new Random().nextInt(100);
            if (info.getDashboard() != null) {
                //cache dashboard
                Gson gson = new Gson();
                if (cache != null) {
                    // Cached under the event id, the key that the cached-dashboard fallback below
                    // reads.
                    cache.put("event/dashboard?id=" + info.getEventId(), gson.toJson(info.getDashboard(), EventDashboardItem.class));
                }
            }
            // A null or empty event id sends the info down the non-event News path instead.
            if (info.getEventId() != null && !info.getEventId().isEmpty()) {
                EventInterface eventInterface = AppHelpers.eventApi(context);
                Call<EventDashboardItem> requestDashboard = eventInterface.getEventDashboard(info.getEventId());
                //make the async call
                requestDashboard.enqueue(new Callback<EventDashboardItem>() {
                    @Override
                    public void onResponse(Call<EventDashboardItem> call, Response<EventDashboardItem> response) {
                        if (response.isSuccessful()) {
                            EventDashboardItem event = response.body();
                            //cache dashboard
                            Gson gson = new Gson();
                            if (cache != null) {
                                cache.put("event/dashboard?id=" + info.getEventId(), gson.toJson(event, EventDashboardItem.class));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<EventDashboardItem> call, Throwable t) {
                        //do nothing
                    }
                });

                // Booth id is checked first, so a push carrying both a booth id and an agenda id
                // shows booth images.
                if (info.getBoothId() != null && !info.getBoothId().isEmpty()) {
                    if (info.getBoothInfo() == null) {
                        // Booth details are fetched only when the push did not carry them.
                        Call<BoothInfo> requestBooth = eventInterface.getExhibitorInfo(info.getBoothId());
                        //make the async call
                        requestBooth.enqueue(new Callback<BoothInfo>() {
                                                 @Override
                                                 public void onResponse(Call<BoothInfo> call, Response<BoothInfo> response) {
                                                     if (response.isSuccessful()) {
                                                         BoothInfo exhibitor = response.body();
                                                         // On Android, Retrofit delivers this callback on the
                                                         // main thread; loadBoothImages hands the blocking
                                                         // image work to the io scheduler.
                                                         loadBoothImages(
                                                                 EventNotificationPoster.this,
                                                                 exhibitor);
                                                     } else {
                                                         //load default or no image
                                                         showEventNotification(info, null);
                                                     }
                                                 }

                                                 // A network failure posts the text-only
                                                 // notification, without actions.
                                                 @Override
                                                 public void onFailure(Call<BoothInfo> call, Throwable t) {
                                                     //load default or no image
                                                     showEventNotification(info, null);
                                                 }
                                             }
                        );
                    } else {
                        // Booth embedded in the push: the same pipeline as loadBoothImages,
                        // without a network fetch.
                        BoothInfo booth = info.getBoothInfo();
                        if (booth != null) {
                            Callable<BoothInfo> access = new BoothLoader(this, booth);
                            Observer<BoothInfo> subscriber = new BoothSubscriber(this, booth);
                            Observable.fromCallable(access)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(subscriber);
                        }
                    }
                }
                else if (info.getAgendaId() != null && !info.getAgendaId().isEmpty()) {
                    if (info.getAgendaInfo() == null) {
                        // Agenda details are fetched only when they are absent from the push. A
                        // non-success response or a failure falls back to the text-only
                        // notification.
                        Call<AgendaInfo> requestBooth = AppHelpers.eventApi(context)
                                .getAgendaInfo(info.getAgendaId());
                        //make the async call
                        requestBooth.enqueue(new Callback<AgendaInfo>() {
                                                 @Override
                                                 public void onResponse(Call<AgendaInfo> call, Response<AgendaInfo> response) {
                                                     if (response.isSuccessful()) {
                                                         AgendaInfo agenda = response.body();
                                                         loadAgendaImages(
                                                                 EventNotificationPoster.this,
                                                                 agenda);
                                                     } else {
                                                         //load default or no image
                                                         showEventNotification(info, null);
                                                     }
                                                 }

                                                 @Override
                                                 public void onFailure(Call<AgendaInfo> call, Throwable t) {
                                                     //load default or no image
                                                     showEventNotification(info, null);
                                                 }
                                             }
                        );
                    } else {
                        // Agenda embedded in the push goes straight to the loader, skipping the
                        // network request.
                        AgendaInfo agenda = info.getAgendaInfo();
                        if (agenda != null) {
                            Callable<AgendaInfo> access = new AgendaLoader(this, agenda);
                            Observer<AgendaInfo> subscriber = new AgendaSubscriber(this, agenda);
                            Observable.fromCallable(access)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(subscriber);
                        }
                    }
                }
                else if (info.getDashboard() != null) {
                    // Dashboard embedded in the push; the subscriber passes it on, so survey and
                    // share actions can be added.
                    EventDashboardItem dashboard = info.getDashboard();
                    if (dashboard != null) {
                        Callable<EventDashboardItem> access = new DashboardLoader(this, dashboard);
                        Observer<EventDashboardItem> subscriber = new DashboardSubscriber(this, dashboard);
                        Observable.fromCallable(access)
                                .subscribeOn(Schedulers.io())
                                .subscribe(subscriber);
                    }
                }
                else {
                    //try load from cached
                    Gson gson = new Gson();
                    EventDashboardItem dashboard = null;
                    if (cache != null) {
                        // Reads the dashboard that an earlier call stored under this event id's
                        // key.
                        String cached = cache.get("event/dashboard?id=" + info.getEventId());
                        // When the cache yields null, Gson returns null too, and the else branch
                        // below posts the text-only notification.
                        dashboard = gson.fromJson(cached, new DashboardTypeToken().getType());
                    }
                    if (dashboard != null) {
                        Callable<EventDashboardItem> access = new DashboardLoader(this, dashboard);
                        Observer<EventDashboardItem> subscriber = new DashboardSubscriber(this, dashboard);
                        Observable.fromCallable(access)
                                .subscribeOn(Schedulers.io())
                                .subscribe(subscriber);
                    } else {
                        //load default or no image
                        showEventNotification(info, null);
                    }
                }
            } else {
                //manage as non event
                String message = info.getMessage();
                // Non-event notice: it opens MainScreen with the message and an expiry time, and
                // is posted on the News channel in group group_no_event.
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                Intent intent = new Intent(context, MainScreen.class);
                intent.putExtra("notice", message);
                // Example: posted at time T ms, the notice expires at T + 43,200,000 ms, twelve
                // hours later.
                intent.putExtra("notice_expire", System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY);
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainScreen in
                // the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Random random = new Random();
                int pendingIntentId = random.nextInt(543210);
                PendingIntent pendingIntent = PendingIntent.getActivity(context,
                        pendingIntentId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                long[] pattern = {0, 500, 100, 100, 100, 100};
                if (message != null) {
                    NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id));
                    builder.setSmallIcon(R.drawable.ic_notification)
                            .setColor(ContextCompat.getColor(context, R.color.accent_color))
                            .setContentTitle(context.getResources().getString(R.string.app_name));
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(message);
                    // group_no_event ties every notice together so the summary below can gather
                    // them.
                    builder.setStyle(bigTextStyle)
                            .setVibrate(pattern)
                            .setSound(defaultSoundUri)
                            .setGroup("group_no_event")
                            .setChannelId("News")
                            .setAutoCancel(true);


                    builder.setContentText(message);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel mChannel = new NotificationChannel
                                ("News", "News", NotificationManager.IMPORTANCE_DEFAULT);
                        notificationManager.createNotificationChannel(mChannel);
                    }
                    builder.setContentIntent(pendingIntent);
                    // Posted before the scan below, so the new notice is already counted among the
                    // active notifications.
                    notificationManager.notify(notificationId, builder.build());

                    /* summary notification
                       need to check if already inserted
                       * */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // getActiveNotifications needs Android M or later. This collects the app's
                        // active group_no_event notices and skips id 0, the slot used by the
                        // summary itself.
                        ArrayList<StatusBarNotification> nonEventNotifications = new ArrayList<>();
                        StatusBarNotification[] actives = notificationManager.getActiveNotifications();
                        for(StatusBarNotification active : actives) {
                            String groupName = active.getNotification().getGroup();
                            if ("group_no_event".equals(groupName)){
                                if (active.getId() != 0){
                                    nonEventNotifications.add(active);
                                }
                            }
                        }
                        // A summary is posted only when at least two notices are active, for
                        // example the one just posted plus an earlier one; a lone notice gets no
                        // summary.
                        if (nonEventNotifications.size() > 1) {
                            NotificationCompat.Builder summaryNonEvent =
                                    new NotificationCompat.Builder(context,
                                            context.getString(R.string.default_notification_channel_id));
                            summaryNonEvent.setContentTitle(context.getResources().getString(R.string.app_name));

                            NotificationCompat.InboxStyle inboxstyle = new NotificationCompat.InboxStyle();

                            for(StatusBarNotification active : nonEventNotifications) {
                                Bundle extras = active.getNotification().extras;
                                // Each inbox line is the EXTRA_TEXT of one active notice, which
                                // setContentText filled; notices without text are skipped.
                                String text = (String) extras.get(NotificationCompat.EXTRA_TEXT);
                                if (text != null) {
                                    inboxstyle.addLine(text);
                                }
                            }

                            UserPrefs prefs = new UserPrefs(context);
                            if (prefs.getUsername() != null && !prefs.getUsername().isEmpty()) {
                                // The summary text shows the stored username when one is set.
                                inboxstyle.setSummaryText(prefs.getUsername());
                            }
                            summaryNonEvent.setStyle(inboxstyle);
                            summaryNonEvent.setSmallIcon(R.drawable.ic_notification)
                                    .setColor(ContextCompat.getColor(context,R.color.accent_color))
                                    .setGroup("group_no_event")
                                    .setGroupSummary(true)
                                    .setAutoCancel(true)
                                    .setPriority(1);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                NotificationChannel mChannel = new NotificationChannel
                                        ("News", "News", NotificationManager.IMPORTANCE_DEFAULT);
                                notificationManager.createNotificationChannel(mChannel);
                            }
                            summaryNonEvent.setChannelId("News");
                            int requestID = (int) System.currentTimeMillis() / 1000;
                            PendingIntent pendingIntent2 = PendingIntent.getActivity(context,
                                    requestID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                            //TODO SEE IF PENDING INTENT IS USEFUL
                            summaryNonEvent.setContentIntent(pendingIntent2);

                            Notification summary = summaryNonEvent.build();
                            // DEFAULT_ALL turns on the default sound, vibration and lights for the
                            // summary.
                            summary.defaults = Notification.DEFAULT_ALL;
                            // Tag group_no_event with id 0 gives the summary its own slot, so each
                            // new summary replaces the previous one instead of stacking.
                            notificationManager.notify("group_no_event", 0,
                                    summary);
                        }
                    }


                }
            }
        }
    }
}
