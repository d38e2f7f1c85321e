/*
 * Checks an agenda item's screens against the local API server with a test user signed in through
 * the login screen. The first test goes from the item to its questions: listing, refreshing,
 * voting, which reorders the list, and asking, where a confirmation shows how many questions
 * remain and the item then passes the lowered count on. The second checks the item's details,
 * speakers, attachments and favorite toggle, which is kept in FavoriteStore and announced through
 * a sticky event.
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
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.TestSupport;
import com.zendalix.enjoin.model.QuestionInSession;
import com.zendalix.enjoin.view.eventdetail.AgendaDetailScreen;
import com.zendalix.enjoin.view.eventdetail.AgendaQandAScreen;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgendaJobsTest {

    /** The agenda item as AgendaClickListener opens it (its eventName extra holds the event's name). */
    static Intent agendaIntent(String agendaId) {
        // The new-task flag is needed because the start comes from the application context, which
        // is no activity.
        return new Intent(RuntimeEnvironment.getApplication(), AgendaDetailScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("OpenAgendaFrom", "agenda").putExtra("eventName", "Harbour Tech Expo").putExtra("agenda_id", agendaId);
    }

    static List<QuestionInSession> serverQuestions(String agendaId) throws Exception {
        // Page 1 of the session's questions, read straight from the server's API.
        return app.data.AppHelpers.eventApi(RuntimeEnvironment.getApplication()).getQAList(agendaId, 1).execute().body();
    }

    @Test
    public void qandaListsRefreshesVotesByOrderAndAsksWhileQuestionsRemain() throws Exception {
        TestSupport.server();
        // A new bus before any screen is created, so screens left by earlier tests do not take its
        // events.
        TestSupport.freshEventBus();
        TestSupport.signIn("ann@example.com", "secret123");
        ActivityController<AgendaDetailScreen> agenda = Robolectric.buildActivity(AgendaDetailScreen.class, agendaIntent("a11")).setup();
        waitFor("agenda", () -> visibleTexts(agenda.get()).contains("Opening keynote"));
        agenda.get().findViewById(R.id.agenda_detail_screen_ask_speaker).performClick();
        Activity qanda = follow(agenda.get());
        // The agenda item goes to the background behind the questions screen, as on a device.
        agenda.pause().stop();
        assertTrue(qanda instanceof AgendaQandAScreen);
        // The item hands on how many questions this user may still ask: 3 at first.
        assertEquals(3, qanda.getIntent().getIntExtra("remain", 0));
        waitFor("questions", () -> visibleTexts(qanda).contains("Which robots ship this year?"));

        // Another attendee asks; pull to refresh shows it.
        Steps.postAs("cara@example.com", "carapass1", "/api/v3/Agenda/QA", "id", "a11", "question", "Do the robots need Wi-Fi?");
        SwipeRefreshLayout refresh = qanda.findViewById(R.id.qanda_refresh);
        // No pull gesture is simulated: the layout's private listener field is read by reflection
        // and its onRefresh called directly, as the layout would after a pull.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Advancing the main looper's clock runs any posts delayed within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor("refreshed list", () -> visibleTexts(qanda).contains("Do the robots need Wi-Fi?"));

        // Vote for the newest question: the server counts it and it moves up past the one without votes.
        View row = rowOf(qanda, "Do the robots need Wi-Fi?");
        row.findViewById(R.id.qanda_list_item_agree).performClick();
        // The newest question must come before the older unvoted one in the visible order.
        waitFor("vote counted", () -> visibleTexts(qanda).indexOf("Do the robots need Wi-Fi?") < visibleTexts(qanda).indexOf("Which robots ship this year?"));
        // On the server the question in second place carries the one vote.
        assertEquals(1, serverQuestions("a11").get(1).getVote());

        // Ask: confirmed, sent, the count left goes down here and on the agenda item.
        EditText input = qanda.findViewById(R.id.qanda_edittext);
        input.setText("Where can I see the robots after the talk?");
        qanda.findViewById(R.id.qanda_button).performClick();
        // The confirmation title shows the count before this question is sent.
        assertEquals("You have 3 questions left for this session", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Sent means the input is cleared and the question appears in the list.
        waitFor("question sent", () -> input.getText().length() == 0 && visibleTexts(qanda).contains("Where can I see the robots after the talk?"));
        assertTrue(serverQuestions("a11").stream().anyMatch(q -> q.getQuestion().equals("Where can I see the robots after the talk?")));
        input.setText("And will there be a second demo?");
        qanda.findViewById(R.id.qanda_button).performClick();
        // After one question is sent, the next confirmation shows 2 left.
        assertEquals("You have 2 questions left for this session", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        qanda.finish();
        // Resumed, the agenda item passes the lowered count, 2, to the next questions screen.
        agenda.start().resume();
        agenda.get().findViewById(R.id.agenda_detail_screen_ask_speaker).performClick();
        assertEquals(2, shadowOf(agenda.get()).getNextStartedActivity().getIntExtra("remain", 0));
    }

    @Test
    public void agendaItemShowsDetailsSpeakersAndAttachmentsAndKeepsItsBookmark() {
        TestSupport.server();
        TestSupport.freshEventBus();
        TestSupport.signIn("ann@example.com", "secret123");
        AgendaDetailScreen screen = TestSupport.launch(AgendaDetailScreen.class, agendaIntent("a11"));
        waitFor("agenda", () -> visibleTexts(screen).containsAll(java.util.Arrays.asList("Opening keynote", "Omar Reed", "Raj Patel")));
        List<String> texts = visibleTexts(screen);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("RoboWorks", "Harbour Tech Expo", "Opening keynote slides")));
        // The description goes to the WebView as HTML data, so it is checked in what was loaded.
        assertTrue(shadowOf((android.webkit.WebView) screen.findViewById(R.id.agenda_detail_desc)).getLastLoadDataWithBaseURL().data.contains("<p>Opening keynote.</p>"));

        // An attachment opens its link.
        Steps.tap(screen, "Opening keynote slides");
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The attachment's link on the local server, opened as a plain view intent.
        assertEquals("http://127.0.0.1:8089/images/brochure.png", link.getDataString());

        // The bookmark is kept on the device and the agenda list is told.
        Steps.tap(screen, "Add to favorites");
        assertTrue(visibleTexts(screen).contains("In favorites"));
        // The bookmark is in the device store, not only on screen.
        assertTrue(new storage.FavoriteStore(screen).isFavorite("a11"));
        // A sticky marker stays posted, so the agenda list gets it even when it subscribes later.
        assertTrue(EventBus.getDefault().getStickyEvent(AgendaDetailScreen.EmptyMarker.class) != null);
        AgendaDetailScreen reopened = TestSupport.launch(AgendaDetailScreen.class, agendaIntent("a11"));
        // A new screen reads the stored bookmark, so it shows In favorites again.
        waitFor("agenda again", () -> visibleTexts(reopened).contains("In favorites"));
        Steps.tap(reopened, "In favorites");
        // Tapping again removes the id from the store.
        assertFalse(new storage.FavoriteStore(screen).isFavorite("a11"));
    }

    /** The list row that shows the question. */
    static View rowOf(Activity qanda, String question) {
        androidx.recyclerview.widget.RecyclerView list = qanda.findViewById(R.id.qanda_recyclerview);
        // Only rows the RecyclerView has laid out are searched; a row off screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View q = list.getChildAt(i).findViewById(R.id.qanda_list_item_question);
            if (q != null && question.equals(((android.widget.TextView) q).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // No row shows the question, so the test fails with the question as its message.
        throw new AssertionError(question);
    }
}
