/*
 * Walks the questionnaire screen through an event survey and a game against the stub server. It
 * checks that it won't page without an answer, that it asks before leaving, what it sends, and how
 * it shows a survey already done. open launches with a given intent and waits for the loading
 * overlay to hide. next clicks the toolbar's next item and lets the page settle, and nextTitle
 * reads that item's label. BoothJobsTest reuses next to step through a booth survey. A second open
 * with the same intent checks the already-done page after the answers were sent.
 */
package com.zendalix.enjoin.eventdetail;

import static com.zendalix.enjoin.TestSupport.visibleTexts;
import static com.zendalix.enjoin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.TestSupport;
import com.zendalix.enjoin.view.eventdetail.QuestionaireActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireJobsTest {

    static QuestionaireActivity open(Intent intent) {
        QuestionaireActivity screen = TestSupport.launch(QuestionaireActivity.class, intent);
        waitFor("questions", () -> screen.findViewById(R.id.loading_screen).getVisibility() != View.VISIBLE);
        return screen;
    }

    static void next(Activity screen) {
        // A click on the menu item goes through the activity's menu handling, like a tap on the
        // toolbar.
        shadowOf(screen).clickMenuItem(R.id.action_questionnaire_next);
        TestSupport.settle(100);
    }

    static CharSequence nextTitle(Activity screen) {
        // The title is read from the toolbar's menu because it changes on the last page.
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_questionnaire_next).getTitle();
    }

    @Test
    public void eventSurveyPagesOnlyWhenAnsweredAsksBeforeLeavingAndSendsTheAnswers() {
        ApiServer server = TestSupport.server();
        // The bus is reset because the sticky PageFlags event is asserted near the end.
        TestSupport.freshEventBus();
        TestSupport.signIn("ann@example.com", "secret123");
        // As the dashboard's questionnaire tile opens it.
        Intent survey = new Intent(RuntimeEnvironment.getApplication(), QuestionaireActivity.class)
                .putExtra("EventId", "e1").putExtra("is_answered", false).putExtra("EventName", "Harbour Tech Expo");
        QuestionaireActivity screen = open(survey);
        assertTrue(visibleTexts(screen).contains("Please answer a few questions."));
        screen.findViewById(R.id.questionaire_first).performClick();
        assertTrue(visibleTexts(screen).containsAll(java.util.Arrays.asList("1 of 3", "How did you hear about us?")));
        ViewPager pager = screen.findViewById(R.id.questionaire_pager);

        // No paging before an answer, by menu or by swipe.
        next(screen);
        // The menu refuses with a toast while question 1 has no answer.
        assertEquals("Please answer the question first", ShadowToast.getTextOfLatestToast());
        pager.setCurrentItem(1);
        TestSupport.settle(100);
        // A swipe is refused as well: the pager snaps back to page 0.
        assertEquals(0, pager.getCurrentItem());

        // Leaving asks first.
        screen.onBackPressed();
        assertEquals("You have not finished the questionnaire. Leave anyway?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button keeps the user on the survey.
        assertFalse(screen.isFinishing());

        Steps.viewWithText(screen, "Web").performClick();
        next(screen);
        assertTrue(visibleTexts(screen).contains("2 of 3"));
        // Question 2 takes several answers, and both choices are sent.
        Steps.viewWithText(screen, "Day 1").performClick();
        Steps.viewWithText(screen, "Day 2").performClick();
        next(screen);
        assertTrue(visibleTexts(screen).contains("3 of 3"));
        ((EditText) screen.findViewById(R.id.questionaire_answer_text)).setText("More coffee");
        TestSupport.settle(100);
        // On the last page the next item reads Submit.
        assertEquals("Submit", nextTitle(screen).toString());
        next(screen);
        waitFor("sent", () -> screen.findViewById(R.id.questionaire_already_done).isShown());
        // Sending sets RESULT_OK, which lets the caller know the survey is done.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JsonObject answers = Steps.held(server, "answers", "qs-e1").getAsJsonObject().getAsJsonObject("u1");
        // Answers are stored as option ids, so "Web" was option 2 of question 1.
        assertEquals("[\"qs-e1-q1-2\"]", answers.get("qs-e1-q1").toString());
        assertEquals("[\"qs-e1-q2-1\",\"qs-e1-q2-2\"]", answers.get("qs-e1-q2").toString());
        assertEquals("[\"More coffee\"]", answers.get("qs-e1-q3").toString());
        // The dashboard then shows the survey as done.
        assertTrue(EventBus.getDefault().getStickyEvent(QuestionaireActivity.PageFlags.class).notFinal());

        // The tile again, with the answers on the server: its "already done" code (112) opens the done page.
        QuestionaireActivity again = open(survey);
        assertTrue(again.findViewById(R.id.questionaire_already_done).isShown());
    }

    @Test
    public void gameEndsOnItsEndPageAndTheServersAlreadyDoneAnswerShowsItAgain() {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ann@example.com", "secret123");
        // As the dashboard's game tile opens it.
        Intent game = new Intent(RuntimeEnvironment.getApplication(), QuestionaireActivity.class).putExtra("is_game", true)
                .putExtra("is_answered", false).putExtra("end_title", "Well played!").putExtra("EventId", "e1")
                .putExtra("EventName", "Harbour Tech Expo").putExtra("name", "Harbour Tech Expo quiz");
        QuestionaireActivity screen = open(game);
        screen.findViewById(R.id.questionaire_first).performClick();
        Steps.viewWithText(screen, "Two").performClick();
        next(screen);
        Steps.viewWithText(screen, "Opening keynote").performClick();
        // The pause lets the chosen answer register before paging.
        TestSupport.settle(100);
        next(screen);
        waitFor("end page", () -> screen.findViewById(R.id.questionaire_already_done).isShown());
        // The end page shows the game's own end_title together with the already-done text.
        assertTrue(visibleTexts(screen).containsAll(java.util.Arrays.asList("Well played!", "You have already completed this questionnaire.")));
        // Only question 2's answer is checked.
        assertEquals("[\"gm-e1-q2-1\"]", Steps.held(server, "answers", "gm-e1").getAsJsonObject().getAsJsonObject("u1").get("gm-e1-q2").toString());

        // Opened again from a stale tile: the server answers "already done" and the end page shows.
        QuestionaireActivity again = open(game);
        assertTrue(again.findViewById(R.id.questionaire_already_done).isShown());
        assertTrue(visibleTexts(again).contains("Well played!"));
    }
}
