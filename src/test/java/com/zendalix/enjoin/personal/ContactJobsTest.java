/*
 * Drives the contact screens end to end under Robolectric, from the main screen's profile tab into
 * the contact groups, then a group's people, then one person's card, where that person is edited
 * and then removed. Screens are opened and closed by hand through open and back. These copy the
 * device's lifecycle, so each lower screen is stopped and later restarted and resumed, which is
 * when the test checks it shows fresh data. After each change the server is queried directly, and
 * contactGroups renders every group as text so a whole state compares in one assert.
 */
package com.zendalix.enjoin.personal;

import static com.zendalix.enjoin.TestSupport.visibleTexts;
import static com.zendalix.enjoin.TestSupport.waitFor;
import static com.zendalix.enjoin.personal.MyEventsJobsTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.TestSupport;
import com.zendalix.enjoin.model.Contact;
import com.zendalix.enjoin.model.ContactList;
import com.zendalix.enjoin.view.ContactDetailActivity;
import com.zendalix.enjoin.view.EventContactListScreen;
import com.zendalix.enjoin.view.core.MyContactListScreen;
import com.zendalix.enjoin.view.main.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

    /** Opens the screen the activity started, stopping the activity as the device does while the new one is on top. */
    static <T extends Activity> ActivityController<T> open(ActivityController<? extends Activity> from, Class<T> type) {
        // The intent comes from the shadow's record of started activities, so it carries the
        // extras the source put on it. The assert fails at once if the source opened a different
        // screen.
        Intent next = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Pausing and stopping the source here means it must go through restart and resume in
        // back, the path on which the test expects it to reload.
        from.pause().stop();
        // setup runs the new activity through create, start and resume with that same intent, so
        // it reads its extras as it would on a device.
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Closes the screen on top (it finished itself) and brings the one below back. */
    static void back(ActivityController<? extends Activity> top, ActivityController<? extends Activity> below) {
        // Precondition: the top screen must already be finishing, as after a save or remove, or
        // this wait fails. A screen that does not finish by itself is finished by the caller
        // first.
        waitFor("closed", top.get()::isFinishing);
        top.pause().stop().destroy();
        // Restart then resume replays the lower screen coming back into view, the moment at which
        // the test checks its content.
        below.restart().resume();
    }

    /**
     * Reads the groups from the server, not the screen, and renders each as name:count joined by
     * single spaces. Two groups of one contact each give "A:1 B:1", and no groups give an empty
     * string after the trim.
     */
    static String contactGroups() throws Exception {
        StringBuilder out = new StringBuilder();
        // execute runs the Retrofit call synchronously on the test thread.
        for (ContactList group : app.data.AppHelpers.userApi(RuntimeEnvironment.getApplication()).getContactList().execute().body()) {
            out.append(group.getName()).append(':').append(group.getContacts().size()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void contactGroupsContactsAndDetailUpdateAndRemoveOnTheServerAndOnReturn() throws Exception {
        TestSupport.server();
        // Tab 2 is the profile tab, whose stat list holds the contact-list row at position 0.
        ActivityController<MainScreen> mainScreen = launch("ann@example.com", "secret123", 2);
        MainScreen main = mainScreen.get();
        RecyclerView rows = main.findViewById(R.id.mainprofile_profile_stat);
        waitFor("contact-list row", () -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        ActivityController<MyContactListScreen> groups = open(mainScreen, MyContactListScreen.class);
        ListView groupList = groups.get().findViewById(R.id.my_contact_list_listview);
        // Waiting for the seeded two groups lets the list's server load finish before its texts
        // are read.
        waitFor("groups", () -> groupList.getCount() == 2);
        List<String> texts = visibleTexts(groups.get());
        assertTrue(texts.toString(), texts.containsAll(List.of("Contact list", "Harbour Tech Expo", "Autumn Art Show", "1", "people")));

        // A group's contacts, then a contact's card with what the user keeps about them.
        groupList.performItemClick(groupList.getChildAt(0), 0, 0);
        ActivityController<EventContactListScreen> people = open(groups, EventContactListScreen.class);
        ListView peopleList = people.get().findViewById(R.id.my_contact_list_listview);
        assertTrue(visibleTexts(people.get()).containsAll(List.of("Harbour Tech Expo", "Ben Carter", "Buyer", "Bluefield Institute")));
        peopleList.performItemClick(peopleList.getChildAt(0), 0, 0);
        ActivityController<ContactDetailActivity> card = open(people, ContactDetailActivity.class);
        EditText comment = card.get().findViewById(R.id.contact_detail_comment);
        // The card fills its fields after a server load, so waiting for the seeded comment proves
        // the detail arrived before the other fields are checked.
        waitFor("contact card", () -> comment.getText().toString().equals("Wants a demo"));
        assertTrue(visibleTexts(card.get()).containsAll(List.of("Ben Carter", "3 months", "Decision maker", "Call after the expo")));
        // getRating returns a float, hence the zero delta.
        assertEquals(4, ((RatingBar) card.get().findViewById(R.id.contact_detail_rating)).getRating(), 0);

        // Update: the server records it, the list shows the new rating on return.
        ((RatingBar) card.get().findViewById(R.id.contact_detail_rating)).setRating(5);
        comment.setText("Wants two demos");
        ((EditText) card.get().findViewById(R.id.contact_detail_purchase_time)).setText("1 month");
        ((EditText) card.get().findViewById(R.id.contact_detail_note)).setText("Send the quote");
        // Purchase authority is left untouched, so the server check below also shows that a save
        // keeps fields the user did not change.
        card.get().findViewById(R.id.contact_detail_save).performClick();
        back(card, people);
        assertEquals("Contact saved", ShadowToast.getTextOfLatestToast());
        // The two ids name the person and the event group the card was opened from.
        Contact ben = app.data.AppHelpers.userApi(main).getContactDetail("u5", "e1").execute().body();
        assertEquals(5, ben.getRate());
        assertEquals("Wants two demos", ben.getComment());
        assertEquals("1 month", ben.getPurchase_time());
        assertEquals("Decision maker", ben.getPurchase_authority());
        assertEquals("Send the quote", ben.getNote());
        // The list can only show the new rating if the people screen reloaded when it was resumed.
        waitFor("new rating in the list", () -> ((RatingBar) peopleList.getChildAt(0).findViewById(R.id.event_contact_list_item_rating)).getRating() == 5);

        // Remove: gone from the server, from the group and from the group counts on return.
        peopleList.performItemClick(peopleList.getChildAt(0), 0, 0);
        card = open(people, ContactDetailActivity.class);
        EditText note = card.get().findViewById(R.id.contact_detail_note);
        // Waiting for the note saved above confirms the reopened card loaded the updated record
        // rather than the seeded one.
        waitFor("contact card again", () -> note.getText().toString().equals("Send the quote"));
        card.get().findViewById(R.id.contact_detail_remove).performClick();
        back(card, people);
        assertEquals("Contact removed", ShadowToast.getTextOfLatestToast());
        // Removing the group's only contact empties it, and the emptied group no longer comes back
        // from the server.
        assertEquals("Autumn Art Show:1", contactGroups());
        assertEquals(0, peopleList.getCount());
        // back waits for the top screen to be finishing, so the emptied people screen is finished
        // here.
        people.get().finish();
        back(people, groups);
        // Only one group left on return shows the groups screen reloaded when it was resumed.
        waitFor("groups again", () -> groupList.getCount() == 1);
        assertFalse(visibleTexts(groups.get()).contains("Harbour Tech Expo"));
    }
}
