/*
 * Checks the app's background work under Robolectric: the periodic prefetch task that MainScreen
 * schedules with GcmNetworkManager and EventSyncService runs, the connectivity broadcast that
 * reloads an open event page, and the install referrer broadcast that opens an event. The API
 * server from TestSupport.server() is stopped and started again within a test, so each test can
 * show one screen offline and the same screen after the connection returns. ResponseCache is read
 * directly to see what the prefetch stored under the key explore?page=1.
 */
package com.zendalix.enjoin.service;

import static com.zendalix.enjoin.TestSupport.visibleTexts;
import static com.zendalix.enjoin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.gcm.TaskParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendalix.enjoin.TestSupport;
import com.zendalix.enjoin.model.Data;
import com.zendalix.enjoin.view.core.EventDetailScreen;
import com.zendalix.enjoin.view.event.EventScreen;
import com.zendalix.enjoin.view.main.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import apistub.ApiServer;
import cache.ResponseCache;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * Static accessor, so that the static helpers can reach Robolectric's application.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Scans every task GcmNetworkManager has scheduled and returns the first whose service is
     * EventSyncService. The cast assumes that task is periodic. The AssertionError fails the test
     * when no such task was scheduled.
     */
    static PeriodicTask prefetchTask() {
        for (Task task : GcmNetworkManager.getInstance(app()).getScheduledTasks()) {
            if (task.getServiceName().equals(EventSyncService.class.getName())) {
                return (PeriodicTask) task;
            }
        }
        throw new AssertionError("no prefetch task scheduled");
    }

    @Test
    public void dailyPrefetchScheduledByMainScreenCachesExploreForOfflineUse() {
        ApiServer server = TestSupport.server();
        Activity main = TestSupport.launch(MainScreen.class, new Intent(app(), MainScreen.class));
        PeriodicTask task = prefetchTask();
        // The same tag is handed back to onRunTask below. The last test shows that a different tag
        // makes the run store nothing.
        assertEquals("prefetch|[0,60]", task.getTag());
        waitFor("explore list", () -> visibleTexts(main).contains("Harbour Tech Expo"));
        main.finish();

        ResponseCache cache = new ResponseCache(app());
        // Clearing the cache first ensures that the page found afterwards was written by this
        // service run, not by the explore screen just shown.
        cache.clear();
        // onRunTask is expected to return RESULT_SUCCESS. The cached page is then waited for
        // rather than read at once.
        assertEquals(GcmNetworkManager.RESULT_SUCCESS, Robolectric.setupService(EventSyncService.class).onRunTask(new TaskParams(task.getTag())));
        waitFor("first explore page cached", () -> cache.get("explore?page=1") != null);
        // The cached value is a JSON list of Data items. The first explore page is expected to
        // hold three.
        List<Data> page = new Gson().fromJson(cache.get("explore?page=1"), new TypeToken<List<Data>>() { }.getType());
        assertEquals(3, page.size());

        // Offline, the explore screen shows the prefetched page.
        server.stop();
        // With the server stopped, this new MainScreen can only show Riverside Music Festival from
        // what the prefetch cached.
        Activity offline = TestSupport.launch(MainScreen.class, new Intent(app(), MainScreen.class));
        waitFor("cached explore list", () -> visibleTexts(offline).contains("Riverside Music Festival"));
    }

    @Test
    public void connectionBackReloadsTheOpenPageAndReferrerOpensItsEvent() {
        ApiServer server = TestSupport.server();
        // Stopping the server straight after starting it makes the event page load while the
        // server is unreachable.
        server.stop();
        Intent info = new Intent(app(), EventDetailScreen.class).putExtra("dashboard_id", 1).putExtra("event_id", "e1")
                .putExtra("toolbar_title", "Harbour Tech Expo");
        Activity page = TestSupport.launch(EventDetailScreen.class, info);
        // Harbour Hall is the venue text from the event's details. Its absence after half a second
        // shows that nothing loaded.
        TestSupport.settle(500);
        assertFalse(visibleTexts(page).contains("Harbour Hall"));

        // The connection comes back: the system's broadcast reaches the receiver, and the page loads.
        TestSupport.server();
        // The page is not relaunched; the broadcast alone is expected to make it load once the
        // server is back.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("event info after reconnect", () -> visibleTexts(page).contains("Harbour Hall"));

        // Play Store's install referrer names an event: its page opens.
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app().getPackageName())
                .putExtra("referrer", "utm_source=mail&event_id=e2&utm_medium=link"));
        TestSupport.settle(100);
        // The start comes from the application context, so it is read from the application's
        // shadow. It is then launched, to check that the page shows event e2's name.
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(EventScreen.class.getName(), open.getComponent().getClassName());
        Activity event = TestSupport.launch(EventScreen.class, open);
        waitFor("referred event", () -> visibleTexts(event).contains("Riverside Music Festival"));
    }

    @Test
    public void prefetchSkipsOnDataSaverAndOtherTags() {
        TestSupport.server();
        ResponseCache cache = new ResponseCache(app());
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        EventSyncService service = Robolectric.setupService(EventSyncService.class);
        assertEquals(GcmNetworkManager.RESULT_SUCCESS, service.onRunTask(new TaskParams("prefetch|[0,60]")));
        // Nothing observable signals that the run is done, so the test waits a fixed second and
        // then checks that the cache is still empty.
        TestSupport.settle(1000);
        assertNull(cache.get("explore?page=1"));

        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED);
        assertEquals(GcmNetworkManager.RESULT_SUCCESS, service.onRunTask(new TaskParams("other")));
        TestSupport.settle(1000);
        assertNull(cache.get("explore?page=1"));
    }

    @Test
    public void noNetworkKeepsThePageWaitingAndReferrerWithoutEventOpensNothing() {
        ApiServer server = TestSupport.server();
        server.stop();
        Activity page = TestSupport.launch(EventDetailScreen.class, new Intent(app(), EventDetailScreen.class)
                .putExtra("dashboard_id", 1).putExtra("event_id", "e1"));
        TestSupport.server();
        // A null active network makes the device look offline, even though the server is running
        // again.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        boolean[] connected = {true};
        // Listens for the app's CONNECTION_UPDATE local broadcast. The flag starts true, so only a
        // received false can pass the check below.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                connected[0] = intent.getBooleanExtra("isConnected", true);
            }
        }, new IntentFilter(app().getPackageName() + ".CONNECTION_UPDATE"));
        // The page stays empty because the app sees no network, not because the server is down.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.settle(1000);
        assertFalse(connected[0]);
        assertFalse(visibleTexts(page).contains("Harbour Hall"));

        // The referrer carries my_event_id rather than event_id, so no activity is expected to
        // start.
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app().getPackageName())
                .putExtra("referrer", "utm_source=mail&my_event_id=e2"));
        TestSupport.settle(100);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
