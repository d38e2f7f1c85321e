/*
 * Drives the booth screens end to end under Robolectric against the stub API server: the booth
 * page itself, booth search, and the exhibitor survey started from a booth. The static helpers at
 * the top are shared with other tests in the package. They build the intent a booth list sends,
 * read a booth's wishlist flag back through the app's own event API, and read the sticky event-bus
 * change the exhibitor list listens for. Each test starts the server, signs in where needed and
 * launches a screen. It waits for the asynchronous loads, then clicks views and checks the started
 * intents, the visible text or the data held on the server.
 */
package com.zendalix.enjoin.eventdetail;

import static com.zendalix.enjoin.TestSupport.follow;
import static com.zendalix.enjoin.TestSupport.visibleTexts;
import static com.zendalix.enjoin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ToggleButton;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.TestSupport;
import com.zendalix.enjoin.model.EventBooth;
import com.zendalix.enjoin.model.EventFloor;
import com.zendalix.enjoin.view.core.EventDetailScreen;
import com.zendalix.enjoin.view.core.InternalWebviewScreen;
import com.zendalix.enjoin.view.eventdetail.BoothScreen;
import com.zendalix.enjoin.view.eventdetail.BoothSearchActivity;
import com.zendalix.enjoin.view.eventdetail.QuestionaireActivity;
import com.zendalix.enjoin.view.eventdetail.RequestForContactScreen;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;
import app.booth.BoothDetailFragment;
import app.booth.PromotionDetailFragment;
import cache.ResponseCache;

@RunWith(RobolectricTestRunner.class)
public class BoothJobsTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The booth as BoothListClickListener opens it. */
    static Intent boothIntent(String boothId, boolean wishlist) {
        // Every caller gets event e1 named Harbour Tech Expo, and the assertions in this package
        // expect that name on screen. Only the booth id and the starting state of the wishlist
        // toggle vary.
        return new Intent(app(), BoothScreen.class).putExtra("OpenBoothFrom", "Exhibitors").putExtra("booth_id", boothId)
                .putExtra("eventId", "e1").putExtra("eventName", "Harbour Tech Expo").putExtra("booth_wishlist", wishlist);
    }

    /**
     * Asks the server rather than the screen, with a synchronous execute on the test thread. It
     * scans every floor's booths for the id and returns that booth's flag.
     */
    static boolean onWishlist(String boothId) throws Exception {
        List<EventFloor> floors = app.data.AppHelpers.eventApi(app()).getEventBooths("e1").execute().body();
        for (EventFloor floor : floors) {
            for (EventBooth booth : floor.getBooths()) {
                if (booth.getId().equals(boothId)) {
                    return booth.isWishlist();
                }
            }
        }
        // An id found on no floor fails the test, with the id as the message, instead of returning
        // false. A mistyped id therefore can't pass as "not on the wishlist".
        throw new AssertionError(boothId);
    }

    /** The change that the exhibitor list screen picks up (sticky). */
    static Boolean wishlistChange() {
        // Being sticky, the last posted change stays readable after the post. Null means no change
        // is on the bus, so the waits below can't pass before a click has been handled.
        BoothDetailFragment.LabelFlag change = EventBus.getDefault().getStickyEvent(BoothDetailFragment.LabelFlag.class);
        return change == null ? null : change.getFlag();
    }

    @Test
    public void boothPageShowsDetailsKeepsWishlistOpensPromotionLocatesAndSendsContactRequest() throws Exception {
        ApiServer server = TestSupport.server();
        // The waits compare wishlistChange with a value, so a sticky change left from another test
        // must not already be on the bus.
        TestSupport.freshEventBus();
        TestSupport.signIn("ann@example.com", "secret123");
        BoothScreen screen = TestSupport.launch(BoothScreen.class, boothIntent("b11", true));
        waitFor("booth details", () -> visibleTexts(screen).contains("RoboWorks"));
        List<String> texts = visibleTexts(screen);
        assertTrue(texts.toString(), texts.contains("Robotics") && texts.contains("Hall A") && texts.contains("Harbour Tech Expo"));
        WebView description = screen.findViewById(R.id.booth_description);
        // The description is loaded as HTML data into the WebView, so the check reads the last
        // data load rather than a URL.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Welcome to RoboWorks."));
        // Calls the page's WebView client directly, as a tap on a link in the description would.
        // The link must open in the in-app web screen rather than inside the description.
        shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, "https://roboworks.example.com/demo");
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(InternalWebviewScreen.class.getName(), link.getComponent().getClassName());
        assertEquals("https://roboworks.example.com/demo", link.getStringExtra("url"));
        screen.findViewById(R.id.contact_email).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The contact address becomes a mailto URI, and its scheme-specific part is the bare
        // address.
        assertEquals("hello@example.com", mail.getData().getSchemeSpecificPart());

        // Wish list: remove, then add again; the server holds it and the list screen gets the change.
        ToggleButton wish = screen.findViewById(R.id.booth_addtoWishlist);
        // The toggle starts checked because boothIntent passed true for booth_wishlist.
        assertTrue(wish.isChecked());
        wish.performClick();
        waitFor("removed from wish list", () -> wishlistChange() == Boolean.FALSE);
        assertFalse(wish.isChecked());
        // The server copy is checked as well as the toggle, so a toggle that flips without a
        // server call would fail here.
        assertFalse(onWishlist("b11"));
        wish.performClick();
        waitFor("added to wish list", () -> wishlistChange() == Boolean.TRUE);
        assertTrue(wish.isChecked());
        assertTrue(onWishlist("b11"));

        // Locate: the indoor map of the event, focused on this booth.
        screen.findViewById(R.id.booth_locate_this_exhibitor).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(EventDetailScreen.class.getName(), map.getComponent().getClassName());
        // The map screen gets a numeric dashboard id together with the booth id to focus on.
        assertEquals(11, map.getIntExtra("dashboard_id", 0));
        assertEquals("b11", map.getStringExtra("booth_id"));

        // Promotions strip: the promotion opens inside BoothScreen.
        RecyclerView strip = screen.findViewById(R.id.promotion_brochure_recyclerview);
        // The promotion strip fills asynchronously, so the test waits for a child before clicking
        // it.
        waitFor("promotion strip", () -> strip.getChildCount() > 0);
        strip.getChildAt(0).performClick();
        waitFor("promotion page", () -> visibleTexts(screen).contains("RoboWorks starter kit 20% off"));
        // The promotion replaces the booth content in the screen's own container, so no new
        // activity is started.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.booth_screen_container) instanceof PromotionDetailFragment);
        screen.getSupportFragmentManager().popBackStack();
        // Waiting for the booth text again ensures that the next click hits the booth page, not
        // the promotion.
        waitFor("booth again", () -> visibleTexts(screen).contains("RoboWorks"));

        // Request for contact: prefilled from the profile, sent to the server.
        screen.findViewById(R.id.booth_request_for_contact).performClick();
        // The contact form is a separate activity started by the click.
        Activity form = follow(screen);
        assertTrue(form instanceof RequestForContactScreen);
        EditText name = form.findViewById(R.id.request_for_layout_name);
        EditText email = form.findViewById(R.id.request_for_layout_email);
        // Name and e-mail are filled in from the signed-in profile after launch. Only the name is
        // waited on, and the e-mail is checked once it appears.
        waitFor("profile", () -> name.getText().toString().equals("Ann Archer"));
        assertEquals("ann@example.com", email.getText().toString());
        ((EditText) form.findViewById(R.id.request_for_layout_note)).setText("Send me the price list");
        form.findViewById(R.id.request_for_layout_send).performClick();
        // Finishing the form is the sign that the send completed.
        waitFor("request sent", form::isFinishing);
        // Reads the first request the server holds for b11; the server records the sender as u1,
        // not as the e-mail address.
        JsonObject request = Steps.held(server, "requests", "b11").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("u1", request.get("user").getAsString());
        assertEquals("Send me the price list", request.get("note").getAsString());
    }

    @Test
    public void boothSearchSuggestsFiltersByCategorySearchesTheServerAndOpensTheBooth() throws Exception {
        // Only the running server is needed here, so its handle is dropped.
        TestSupport.server();
        // Opened from the exhibitor list, which has cached the event's booths (EventBoothListFragment.cacheBooths).
        ArrayList<EventFloor> floors = app.data.AppHelpers.eventApi(app()).getEventBooths("e1").execute().body();
        // The type token keeps the element type, so the cached JSON is a list of floors in the
        // same shape as the API body.
        new ResponseCache(app()).put("event/booth?id=e1", new Gson().toJson(floors, TypeToken.getParameterized(ArrayList.class, EventFloor.class).getType()));
        Intent intent = new Intent(app(), BoothSearchActivity.class).putExtra("eventId", "e1").putExtra("eventName", "Harbour Tech Expo");
        ActivityController<BoothSearchActivity> controller = Robolectric.buildActivity(BoothSearchActivity.class, intent).setup();
        BoothSearchActivity screen = controller.get();
        // Both conditions are needed: the categories must be shown, and the loading overlay must
        // be gone before the booths can be searched.
        waitFor("categories and booths", () -> visibleTexts(screen).contains("Hardware") && !screen.findViewById(R.id.loading_screen).isShown());
        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_boothsearch_search).getActionView();

        // Suggestions from the third letter on; one opens its booth.
        search.setQuery("ro", false);
        // Two letters give no suggestions at all, and the third letter starts them.
        assertEquals(0, search.getSuggestionsAdapter().getCount());
        search.setQuery("rob", false);
        Cursor suggestions = search.getSuggestionsAdapter().getCursor();
        assertTrue(suggestions.getCount() == 1 && suggestions.moveToFirst());
        // Column 1 holds the booth name; column 0 is normally the _id that cursor adapters
        // require.
        assertEquals("RoboWorks", suggestions.getString(1));
        // Calls the suggestion handler directly with position 0, the only row.
        screen.onSuggestionClick(0);
        Intent booth = shadowOf(screen).getNextStartedActivity();
        assertEquals("b11", booth.getStringExtra("booth_id"));
        assertEquals("Harbour Tech Expo", booth.getStringExtra("eventName"));

        // A category filters the booths; Back brings the search panel again.
        Steps.tap(screen, "Software");
        // Gives the category filter time to apply before the list is read.
        TestSupport.settle(200);
        assertTrue(visibleTexts(screen).containsAll(java.util.Arrays.asList("CodeCraft Studio", "Cloudnest")));
        assertFalse(visibleTexts(screen).contains("RoboWorks"));
        // Back from a filtered list returns to the search panel instead of leaving the screen.
        screen.onBackPressed();
        assertTrue(screen.findViewById(R.id.booth_search_panel).isShown());

        // A submitted query is searched on the server; a result opens its booth.
        search.setQuery("cloud", true);
        // The system hands the query to this searchable, singleTop screen.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, search.getQuery().toString()));
        waitFor("search results", () -> visibleTexts(screen).contains("Cloudnest") && !screen.findViewById(R.id.booth_search_panel).isShown());
        // CodeCraft Studio is also a Software booth, so its absence shows the results come from
        // the query, not from the earlier category filter.
        assertFalse(visibleTexts(screen).contains("CodeCraft Studio"));
        Steps.tap(screen, "Cloudnest");
        Activity opened = TestSupport.follow(screen);
        assertTrue(opened instanceof BoothScreen);
        // The opened page has loaded Cloudnest's own details, including its hall and floor text.
        waitFor("booth page", () -> visibleTexts(opened).containsAll(java.util.Arrays.asList("Cloudnest", "Software", "Hall B, Floor 2")));
    }

    @Test
    public void exhibitorSurveyFromTheBoothPageIsSentAndThenShownAsDone() {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ann@example.com", "secret123");
        BoothScreen screen = TestSupport.launch(BoothScreen.class, boothIntent("b11", true));
        waitFor("booth", () -> visibleTexts(screen).contains("Do survey"));
        Steps.tap(screen, "Do survey");
        // Peek leaves the intent queued for follow, and keeps it to hand back with the result
        // later.
        Intent started = shadowOf(screen).peekNextStartedActivity();
        Activity survey = follow(screen);
        assertTrue(survey instanceof QuestionaireActivity);
        waitFor("questions", () -> visibleTexts(survey).containsAll(java.util.Arrays.asList("1 of 3", "Was the demo useful?")));
        // The first click leaves the survey's intro page for question 1.
        survey.findViewById(R.id.questionaire_first).performClick();
        Steps.tap(survey, "Yes");
        QuestionnaireJobsTest.next(survey);
        Steps.tap(survey, "Jobs");
        QuestionnaireJobsTest.next(survey);
        ((EditText) survey.findViewById(R.id.questionaire_answer_text)).setText("Nice robots");
        TestSupport.settle(100);
        QuestionnaireJobsTest.next(survey);
        waitFor("sent", () -> survey.findViewById(R.id.questionaire_already_done).isShown());
        // The answer for the text question is stored as a JSON array holding the typed text.
        assertEquals("[\"Nice robots\"]", Steps.held(server, "answers", "qs-b11").getAsJsonObject().getAsJsonObject("u1").get("qs-b11-q3").toString());

        // Back on the booth page, the survey opens as done.
        shadowOf(screen).receiveResult(started, shadowOf(survey).getResultCode(), shadowOf(survey).getResultIntent());
        Steps.tap(screen, "Do survey");
        // After that result, the booth page opens the survey with is_answered set, so it shows as
        // done.
        assertTrue(shadowOf(screen).getNextStartedActivity().getBooleanExtra("is_answered", false));
    }
}
