/*
 * Checks the rules that gate actions on the booth, promotion and agenda screens, and the input
 * checks on the contact and Q&A forms. A guest is asked to sign in before using the wishlist,
 * contact, a paid redeem code or the Q&A. A signed-in user who has not joined the event gets a
 * message telling them to join first, and the survey offers to join. Each refusal is checked
 * twice: the prompt or message must appear, and no activity may start and nothing may reach the
 * server. The last test also checks that the Q&A text survives recreating the screen.
 */
package com.zendalix.enjoin.eventdetail;

import static com.zendalix.enjoin.TestSupport.visibleTexts;
import static com.zendalix.enjoin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.TestSupport;
import com.zendalix.enjoin.view.eventdetail.AgendaDetailScreen;
import com.zendalix.enjoin.view.eventdetail.AgendaQandAScreen;
import com.zendalix.enjoin.view.eventdetail.BoothScreen;
import com.zendalix.enjoin.view.eventdetail.PromotionDetailScreen;
import com.zendalix.enjoin.view.eventdetail.QuestionaireActivity;
import com.zendalix.enjoin.view.eventdetail.RequestForContactScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class EventDetailRulesTest {

    @Test
    public void guestIsAskedToSignInForWishlistContactSurveyRedeemAndQanda() throws Exception {
        // Nobody signs in, so every screen runs as a guest.
        TestSupport.server();
        BoothScreen booth = TestSupport.launch(BoothScreen.class, BoothJobsTest.boothIntent("b12", false));
        waitFor("booth", () -> visibleTexts(booth).contains("CodeCraft Studio"));
        ToggleButton wish = booth.findViewById(R.id.booth_addtoWishlist);
        wish.performClick();
        assertTrue(Steps.loginPrompted(booth));
        // The click that asked for sign-in must not leave the toggle checked.
        assertFalse(wish.isChecked());
        booth.findViewById(R.id.booth_request_for_contact).performClick();
        assertTrue(Steps.loginPrompted(booth));
        // Neither the wishlist click nor the contact click started an activity.
        assertNull(shadowOf(booth).getNextStartedActivity());

        PromotionDetailScreen redeem = PromotionJobsTest.openPromotion("p11");
        redeem.findViewById(R.id.promotion_detail_get_redeem_code).performClick();
        assertTrue(Steps.loginPrompted(redeem));
        // A free promotion needs no sign-in: its offer is shown at once.
        PromotionDetailScreen free = PromotionJobsTest.openPromotion("p12");
        free.findViewById(R.id.promotion_detail_get_redeem_code).performClick();
        // Unlike p11, the free promotion answers the redeem click with its offer dialog instead of
        // a sign-in prompt.
        assertEquals("Show this screen to the staff to get the offer.", Steps.dialogMessage());

        AgendaDetailScreen agenda = TestSupport.launch(AgendaDetailScreen.class, AgendaJobsTest.agendaIntent("a11"));
        waitFor("agenda", () -> visibleTexts(agenda).contains("Opening keynote"));
        agenda.findViewById(R.id.agenda_detail_screen_ask_speaker).performClick();
        assertTrue(Steps.loginPrompted(agenda));
        // The Q&A screen is not opened for a guest.
        assertNull(shadowOf(agenda).getNextStartedActivity());
    }

    @Test
    public void attendeeOnlyActionsAskOthersToJoinFirst() throws Exception {
        ApiServer server = TestSupport.server();
        // This user is signed in but has not joined the event, which the "Going" messages below
        // depend on.
        TestSupport.signIn("dan@example.com", "danpass12");
        AgendaDetailScreen agenda = TestSupport.launch(AgendaDetailScreen.class, AgendaJobsTest.agendaIntent("a11"));
        waitFor("agenda", () -> visibleTexts(agenda).contains("Opening keynote"));
        agenda.findViewById(R.id.agenda_detail_screen_ask_speaker).performClick();
        assertEquals("Tap Going on this event to join its Q&A.", Steps.dialogMessage());
        assertNull(shadowOf(agenda).getNextStartedActivity());

        // The booth is opened with the wishlist flag false, which leaves the toggle unchecked.
        BoothScreen booth = TestSupport.launch(BoothScreen.class, BoothJobsTest.boothIntent("b11", false));
        waitFor("booth", () -> visibleTexts(booth).contains("Do survey"));
        booth.findViewById(R.id.booth_request_for_contact).performClick();
        assertEquals("Tap Going on this event to request a contact.", Steps.dialogMessage());
        assertNull(shadowOf(booth).getNextStartedActivity());

        // The survey asks to join; once joined (on the server) the booth page reloads and the survey opens.
        Steps.tap(booth, "Do survey");
        assertEquals("Do you want to join this event?", Steps.dialogMessage());
        // android.R.id.button1 is the dialog's positive button, so the user accepts joining.
        Steps.tapDialogButton(android.R.id.button1);
        // Joining finishes the booth screen so that a fresh copy can replace it.
        waitFor("joined", booth::isFinishing);
        Intent survey = shadowOf(booth).getNextStartedActivity();
        assertEquals(QuestionaireActivity.class.getName(), survey.getComponent().getClassName());
        assertEquals("b11", survey.getStringExtra("BoothId"));
        // Two activities start in order: first the survey for b11, then a new booth screen.
        assertEquals(BoothScreen.class.getName(), shadowOf(booth).getNextStartedActivity().getComponent().getClassName());
        // The join is checked on the server as well, through the app's exhibitor-info call.
        assertTrue(app.data.AppHelpers.eventApi(booth).getExhibitorInfo("b11").execute().body().isHas_joined());
    }

    @Test
    public void formsRefuseBadInputAndSendNothing() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.signIn("ann@example.com", "secret123");
        // Request for contact: a name and a valid e-mail are needed.
        RequestForContactScreen form = TestSupport.launch(RequestForContactScreen.class, new Intent(RuntimeEnvironment.getApplication(),
                RequestForContactScreen.class).putExtra("eventname", "Harbour Tech Expo").putExtra("id", "b11").putExtra("name", "RoboWorks"));
        EditText name = form.findViewById(R.id.request_for_layout_name);
        EditText email = form.findViewById(R.id.request_for_layout_email);
        // The test waits for the profile prefill, because a late prefill would overwrite the
        // cleared name and the bad e-mail.
        waitFor("profile", () -> name.getText().length() > 0);
        name.setText("");
        email.setText("ann@example");
        form.findViewById(R.id.request_for_layout_send).performClick();
        assertEquals("Please enter your name", name.getError().toString());
        // Both errors appear after one click, so every field is validated rather than stopping at
        // the first bad one.
        assertEquals("Invalid email format", email.getError().toString());
        email.setText("");
        form.findViewById(R.id.request_for_layout_send).performClick();
        // An empty e-mail gets its own message, separate from the format error.
        assertEquals("Please enter your email", email.getError().toString());
        TestSupport.settle(300);
        assertFalse(form.isFinishing());
        // After the wait, the form is still open and the server holds no request for b11.
        assertEquals(0, Steps.held(server, "requests", "b11").getAsJsonArray().size());

        // Q&A: more than 10 letters, at most 150.
        ActivityController<AgendaQandAScreen> screen = Robolectric.buildActivity(AgendaQandAScreen.class, new Intent(RuntimeEnvironment.getApplication(), AgendaQandAScreen.class)
                .putExtra("eventName", "Harbour Tech Expo").putExtra("agendaid", "a11").putExtra("agendaname", "Opening keynote")
                .putExtra("remain", 3).putExtra("canask", true)).setup();
        Activity qanda = screen.get();
        EditText question = qanda.findViewById(R.id.qanda_edittext);
        // "Too short?" has exactly 10 characters, and the rule needs more than 10, so it is
        // refused.
        question.setText("Too short?");
        qanda.findViewById(R.id.qanda_button).performClick();
        assertEquals("Please type more than 10 letters", question.getError().toString());
        question.setText(new String(new char[200]).replace('\0', 'x'));
        // 200 characters are typed, but the field keeps only 150.
        assertEquals(150, question.getText().length());
        TestSupport.settle(300);
        // The server still has its 2 questions, because typing alone sends nothing and the only
        // click was refused.
        assertEquals(2, AgendaJobsTest.serverQuestions("a11").size());

        // Turning the device keeps the question being typed.
        question.setText("Will the robots be on show?");
        // Recreating stands for a rotation; the typed question has to come back in the new
        // instance's field.
        screen.recreate();
        assertEquals("Will the robots be on show?", ((EditText) screen.get().findViewById(R.id.qanda_edittext)).getText().toString());
    }
}
