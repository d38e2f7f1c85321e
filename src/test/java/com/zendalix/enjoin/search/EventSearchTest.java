/*
 * Drives the event search screens through Robolectric against the API server that
 * TestSupport.server() starts. It checks name suggestions, paged name results, category results
 * and the empty state. Each test reaches search the way a user does: from the main screen's search
 * menu action, or from an event page's category chip. Each activity that a screen starts is picked
 * up with TestSupport.follow and then checked. The tests share three helpers: find walks a view
 * tree for a widget of a given class, openedEvent reads which event a screen asked to open, and
 * results checks that the next screen is the result list and waits for the given names.
 */
package com.zendalix.enjoin.search;

import static com.zendalix.enjoin.TestSupport.follow;
import static com.zendalix.enjoin.TestSupport.visibleTexts;
import static com.zendalix.enjoin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.TestSupport;
import com.zendalix.enjoin.customview.EventCategoryView;
import com.zendalix.enjoin.model.EventListItem;
import com.zendalix.enjoin.view.event.EventScreen;
import com.zendalix.enjoin.view.event.EventSearchActivity;
import com.zendalix.enjoin.view.event.EventSearchResultActivity;
import com.zendalix.enjoin.view.main.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventSearchTest {

    /**
     * Robolectric's application context, used as the context of every launch intent built in this
     * class.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Depth-first, pre-order search: the view itself is tested first, then each child subtree in
     * index order, so the first match in layout order wins. Null comes back when nothing in the
     * tree matches. The unchecked cast is covered by the isInstance test just before it.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        // The instanceof check sits in the loop condition, so a plain View that does not match
        // ends the loop at once, before any cast to ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Takes the next started activity off the shadow's queue, so each call sees a different start.
     * It fails unless that start targets EventScreen, and returns the id of the EventListItem
     * passed under the "obj" extra. If nothing was started, the null intent throws
     * NullPointerException.
     */
    static String openedEvent(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(EventScreen.class.getName(), next.getComponent().getClassName());
        return ((EventListItem) next.getParcelableExtra("obj")).getId();
    }

    /** The search screen as the explore tab's search action opens it. */
    EventSearchActivity openSearch() {
        // Opens search exactly as a user would, from a freshly launched MainScreen's menu action.
        MainScreen main = TestSupport.launch(MainScreen.class, new Intent(app, MainScreen.class));
        shadowOf(main).clickMenuItem(R.id.action_mainevent_search);
        EventSearchActivity search = (EventSearchActivity) follow(main);
        // Waiting for the category text "Music" means callers can use the category grid and the
        // search box right away.
        waitFor("categories", () -> visibleTexts(search).contains("Music"));
        return search;
    }

    /**
     * Fails unless the screen that from started is EventSearchResultActivity, then waits until
     * every given text is visible. With no names, containsAll of an empty list is true at once, so
     * nothing is waited for.
     */
    static Activity results(Activity from, String... names) {
        Activity results = follow(from);
        assertTrue(results instanceof EventSearchResultActivity);
        waitFor("results", () -> visibleTexts(results).containsAll(List.of(names)));
        return results;
    }

    /**
     * Runs on a 360x400 dp screen. The test later scrolls the result list by 300 px and expects
     * the adapter to grow to six items.
     */
    @Test
    @Config(qualifiers = "w360dp-h400dp")
    public void typedNameSuggestsEventsAndSubmittedNameListsMatchesPageByPage() {
        TestSupport.server();
        EventSearchActivity search = openSearch();
        SearchView box = find(search.findViewById(R.id.toolbar), SearchView.class);
        // Typing without submitting, with submit false. Three characters, "fai", are expected to
        // yield exactly two suggestions, both events named with "Fair".
        box.setQuery("fai", false);
        ListView suggestions = search.findViewById(R.id.event_search_suggestion_listview);
        waitFor("suggestions", () -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 2);
        assertTrue(visibleTexts(search).containsAll(List.of("Spring Food Fair", "Winter Book Fair")));
        // Position 1 is the second of the two suggestions; the test expects a click on it to open
        // event e5.
        suggestions.performItemClick(suggestions.getChildAt(1), 1, 1);
        assertEquals("e5", openedEvent(search));

        // Submitting "r" leaves the search screen for the result screen. Its first page is
        // expected to show these three names, but not Spring Food Fair.
        box.setQuery("r", true);
        Activity results = results(search, "Autumn Art Show", "Harbour Tech Expo", "Riverside Music Festival");
        assertFalse(visibleTexts(results).contains("Spring Food Fair"));
        RecyclerView list = results.findViewById(R.id.event_search_result_recyclerview);
        // Scrolling and then idling the main looper for a second lets scroll-driven paging run.
        // The second page is expected to bring the adapter to six items.
        list.smoothScrollBy(0, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("page 2", () -> list.getAdapter().getItemCount() == 6);
        list.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visibleTexts(results).contains("Winter Book Fair"));
        // Adapter position 4 on the result list is expected to open the same event, e5, as the
        // suggestion did.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals("e5", openedEvent(results));
    }

    @Test
    public void categoryChipOfAnEventAndCategoryOfTheSearchGridListThatCategorysEvents() {
        TestSupport.server();
        MainScreen main = TestSupport.launch(MainScreen.class, new Intent(app, MainScreen.class));
        waitFor("feed", () -> visibleTexts(main).contains("This week"));
        RecyclerView week = main.findViewById(R.id.event_group_adapter_recyclerview);
        // The feed item at adapter position 1 holds an event card. Clicking its card view starts
        // the event page.
        week.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sub_adapter_eventcardview).performClick();
        Activity event = follow(main);
        // The category chip is only in the decor view once the event page has loaded, so the test
        // waits for an EventCategoryView before clicking it.
        waitFor("event page", () -> find(event.getWindow().getDecorView(), EventCategoryView.class) != null);
        find(event.getWindow().getDecorView(), EventCategoryView.class).performClick();
        // The category result screen shows the category's name as well as its events. The absence
        // of Harbour Tech Expo shows that the list is filtered by category.
        Activity music = results(event, "Music", "Riverside Music Festival");
        assertFalse(visibleTexts(music).contains("Harbour Tech Expo"));

        EventSearchActivity search = openSearch();
        GridView grid = search.findViewById(R.id.event_search_category_gridview);
        // Grid position 2 is expected to be the Food category.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Activity food = results(search, "Food", "Spring Food Fair");
        assertFalse(visibleTexts(food).contains("Winter Book Fair"));
    }

    @Test
    public void shortTextSuggestsNothingAndANameWithoutMatchShowsTheEmptyState() {
        TestSupport.server();
        EventSearchActivity search = openSearch();
        SearchView box = find(search.findViewById(R.id.toolbar), SearchView.class);
        ListView suggestions = search.findViewById(R.id.event_search_suggestion_listview);
        box.setQuery("fai", false);
        waitFor("suggestions", () -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 2);
        // Cutting the query to two characters is expected to remove the suggestion adapter at
        // once, with no wait, so suggestions need three or more characters.
        box.setQuery("fa", false);
        assertNull(suggestions.getAdapter());

        // "zzz" matches no event, so the submitted search is expected to end in the empty state.
        box.setQuery("zzz", true);
        Activity results = results(search, "No events found");
        // The empty text can be visible before the reply arrives. Waiting for the loading screen
        // to be GONE makes the checks that follow run on the server's answer.
        waitFor("reply", () -> results.findViewById(R.id.loading_screen).getVisibility() == View.GONE);
        assertTrue(visibleTexts(results).contains("No events found"));
        // Even with no matches, the list holds one item, the empty-state row.
        assertEquals(1, ((RecyclerView) results.findViewById(R.id.event_search_result_recyclerview)).getAdapter().getItemCount());
        // The empty-state button starts a chooser. The real mail intent is wrapped in the
        // chooser's EXTRA_INTENT, and its subject quotes the query.
        results.findViewById(R.id.event_search_result_empty_button).performClick();
        Intent chooser = shadowOf(results).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("No events found for \"zzz\"", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
