/*
 * Robolectric tests of the explore feed on the main screen, run against the API server that
 * TestSupport.server() returns. The first test lowers the server's static page size to three so
 * the feed splits into two pages. It then checks the banners, the week group, loading more on
 * scroll, pull-to-refresh, and that each tap opens EventScreen with the tapped event. The second
 * test runs the background sync service to fill the response cache, stops the server, and checks
 * that the feed is built from the cache and that its web item opens the in-app browser. The static
 * helpers drive the list and the refresh layout as gestures would, and read back the activity a
 * tap started.
 */
package com.zendalix.enjoin.explore;

import static com.zendalix.enjoin.TestSupport.visibleTexts;
import static com.zendalix.enjoin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.gcm.TaskParams;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.TestSupport;
import com.zendalix.enjoin.customview.LoopingPagerAdapter;
import com.zendalix.enjoin.model.EventListItem;
import com.zendalix.enjoin.service.EventSyncService;
import com.zendalix.enjoin.view.core.InternalWebviewScreen;
import com.zendalix.enjoin.view.event.EventScreen;
import com.zendalix.enjoin.view.main.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import apistub.ApiServer;
import cache.ResponseCache;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    final Application app = RuntimeEnvironment.getApplication();

    /** The event that the screen just opened (EventScreen with the tapped item). */
    static String openedEvent(MainScreen main) {
        // Each call takes the next queued started intent, so every tap needs exactly one call; a
        // second call without a new tap finds nothing and fails on getComponent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EventScreen.class.getName(), next.getComponent().getClassName());
        // The tapped item travels as the "obj" parcelable extra, and its id names the event.
        return ((EventListItem) next.getParcelableExtra("obj")).getId();
    }

    /** Flings the list to its end; the scroll settling there is what asks for more. */
    static void scrollToEnd(RecyclerView list) {
        // Jumps to the last adapter position, footer included, then idles so the layout pass runs
        // before the real scroll.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The small smooth scroll produces scroll events the list's listeners see; idling one
        // second lets it run to its end on the paused main looper.
        list.smoothScrollBy(0, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** What the refresh layout does at the end of a pull: its listener's onRefresh. */
    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // The private listener is read by reflection so onRefresh runs without faking the drag; a
        // renamed field fails here with NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // 600 ms of looper time lets the reload the listener started finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void feedShowsBannersWeekGroupAndListLoadsMoreOnScrollRefreshesAndOpensEvents() throws Exception {
        TestSupport.server();
        // The page size is static, so it is saved and restored in finally; otherwise later tests
        // in the same run would see pages of three.
        int pageSize = ApiServer.pageSize;
        ApiServer.pageSize = 3;
        try {
            feedPages();
        } finally {
            ApiServer.pageSize = pageSize;
        }
    }

    private void feedPages() throws Exception {
        MainScreen main = TestSupport.launch(MainScreen.class, new Intent(app, MainScreen.class));
        waitFor("feed", () -> visibleTexts(main).contains("This week"));
        RecyclerView list = main.findViewById(R.id.explore_recyclerview);
        // banner, week group, "Upcoming events" title, three event rows (and the list's footer)
        assertEquals(7, list.getAdapter().getItemCount());

        ViewPager banner = main.findViewById(R.id.explore_featured_event_item_viewpager);
        // The looping adapter may report more pages than it has banners; the real count is the
        // banners themselves, here two.
        assertEquals(2, ((LoopingPagerAdapter) banner.getAdapter()).getRealCount());
        Set<String> banners = new HashSet<>();
        // Pager children can repeat a banner as looping copies, so ids are collected in a set and
        // duplicates collapse to e1 and e2.
        for (int i = 0; i < banner.getChildCount(); i++) {
            banner.getChildAt(i).performClick();
            banners.add(openedEvent(main));
        }
        assertEquals(Set.of("e1", "e2"), banners);
        RecyclerView week = main.findViewById(R.id.event_group_adapter_recyclerview);
        assertEquals(2, week.getAdapter().getItemCount());
        // Position 1 of the two week cards is the second one, e2.
        week.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sub_adapter_eventcardview).performClick();
        assertEquals("e2", openedEvent(main));

        // Reaching the end shows the third event row and is what asks the server for page 2.
        scrollToEnd(list);
        assertTrue(visibleTexts(main).contains("Spring Food Fair"));
        // Position 5 is the third event row: 0 banner, 1 week group, 2 title, 3 to 5 events.
        list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.event_card_view_item).performClick();
        assertEquals("e3", openedEvent(main));
        // 9 is the 7 of page 1 plus the last event and the web item.
        waitFor("page 2", () -> list.getAdapter().getItemCount() == 9); // the last event and the web item
        scrollToEnd(list);
        assertTrue(visibleTexts(main).contains("Festival guide"));

        // A refresh reloads page 1 only, so the count drops back from 9 to 7.
        pullToRefresh(main.findViewById(R.id.swipe_container));
        waitFor("page 1 again", () -> list.getAdapter().getItemCount() == 7);
        assertTrue(visibleTexts(main).contains("This week"));
    }

    @Test
    public void offlineShowsTheFirstPageTheDailySyncCachedAndAWebItemOpensTheBrowser() {
        ApiServer server = TestSupport.server();
        // The daily background sync stores the first page where the explore screen reads it.
        Robolectric.setupService(EventSyncService.class).onRunTask(new TaskParams("prefetch|[0,60]"));
        ResponseCache cache = new ResponseCache(app);
        waitFor("prefetch", () -> cache.get("explore?page=1") != null);

        server.stop();
        try {
            MainScreen main = TestSupport.launch(MainScreen.class, new Intent(app, MainScreen.class));
            waitFor("cached feed", () -> visibleTexts(main).contains("This week"));
            RecyclerView list = main.findViewById(R.id.explore_recyclerview);
            // banner, week group, title, four events and the feed's web item (type 2), footer
            assertEquals(9, list.getAdapter().getItemCount());
            scrollToEnd(list);
            assertTrue(visibleTexts(main).toString(), visibleTexts(main).contains("Festival guide"));
            // With the default page size, position 7 is the web item: 0 banner, 1 week, 2 title, 3
            // to 6 events.
            list.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.event_card_view_item).performClick();
            Intent browser = shadowOf(main).getNextStartedActivity();
            assertEquals(InternalWebviewScreen.class.getName(), browser.getComponent().getClassName());
            assertEquals("http://127.0.0.1:8089/review?id=e1-r1", browser.getStringExtra("url"));
        } finally {
            // Calls server() again so a server is there for whatever runs next, even if an
            // assertion failed.
            TestSupport.server();
        }
    }
}
