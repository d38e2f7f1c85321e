/*
 * Drives the profile tab of the main screen: the name card with its avatar kept in user
 * preferences, the edit and settings menu items, the contact-list row, and the QR scan. The scan
 * routes what the camera read to pictures, brochures, events, outside sites or a person's card.
 * scan plays the camera screen's part: it taps Scan, checks the requested format, feeds back a
 * result, then returns whatever the fragment started, or null when it started nothing.
 */
package com.zendalix.enjoin.personal;

import static com.zendalix.enjoin.TestSupport.follow;
import static com.zendalix.enjoin.TestSupport.visibleTexts;
import static com.zendalix.enjoin.TestSupport.waitFor;
import static com.zendalix.enjoin.personal.MyEventsJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.TestSupport;
import com.zendalix.enjoin.model.Contact;
import com.zendalix.enjoin.view.ContactDetailActivity;
import com.zendalix.enjoin.view.core.MyContactListScreen;
import com.zendalix.enjoin.view.core.SettingScreen;
import com.zendalix.enjoin.view.event.EventScreen;
import com.zendalix.enjoin.view.eventdetail.BrochurePagerScreen;
import com.zendalix.enjoin.view.eventdetail.PhotoViewActivity;
import com.zendalix.enjoin.view.main.MainScreen;
import com.zendalix.enjoin.view.user.EditProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import apistub.ApiServer;
import app.data.UserPrefs;

@RunWith(RobolectricTestRunner.class)
public class ProfileTabJobsTest {

    @Test
    public void profileTabShowsTheCardWithCachedAvatarEditsSettingsAndContactList() throws Exception {
        TestSupport.server();
        MainScreen main = start("ann@example.com", "secret123", 2);
        UserPrefs prefs = new UserPrefs(main);
        ImageView avatar = main.findViewById(R.id.mainprofile_profile_img);
        // Both checks are needed, because the avatar reaching preferences and the image view
        // receiving a bitmap can happen at different moments.
        waitFor("avatar cached", () -> prefs.getProfileImage() != null && avatar.getDrawable() instanceof BitmapDrawable);
        List<String> texts = visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("Ann Archer", "Engineer", "Northwind Labs", "ann@example.com", "+1 555 0101",
                "12 Elm Street Northland 10110", "Contact list")));
        // The stored id is the signed-in user's, the same id the refusal test scans as "yourself".
        assertEquals("u1", prefs.getId());
        // Equal widths tie the shown avatar to the cached bitmap.
        assertEquals(prefs.getProfileImage().getWidth(), ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());

        // Edit: the changed card comes back from the server.
        shadowOf(main).clickMenuItem(R.id.action_mainprofile_edit);
        Activity edit = follow(main);
        assertTrue(edit instanceof EditProfileActivity);
        EditText position = edit.findViewById(R.id.edit_profile_edittext_position);
        // The editor fills from a server load, so the seeded position is waited for before it is
        // edited.
        waitFor("profile in the editor", () -> position != null && position.getText().toString().equals("Engineer"));
        position.setText("Lead engineer");
        edit.findViewById(R.id.save_profile_button).performClick();
        waitFor("saved", edit::isFinishing);
        // The editor was built separately, so its result code and data are delivered to the main
        // screen by hand; the main screen then shows the updated card.
        shadowOf(main).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor("new card", () -> visibleTexts(main).contains("Lead engineer"));

        // Settings opens for a result; the contact-list row opens the contact groups.
        shadowOf(main).clickMenuItem(R.id.action_mainprofile_setting);
        // Only the start of the settings screen is checked; that screen itself is not run.
        assertEquals(SettingScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        RecyclerView rows = main.findViewById(R.id.mainprofile_profile_stat);
        // Row 0 of the stat list is the contact list.
        rows.getChildAt(0).performClick();
        assertEquals(MyContactListScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps Scan, then hands the fragment what the camera read, as zxing's capture screen does. */
    static Intent scan(MainScreen main, String content) {
        main.findViewById(R.id.mainprofile_namecard_scan_button).performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        // The scan intent must ask for QR codes only.
        assertEquals("QR_CODE", camera.getStringExtra("SCAN_FORMATS"));
        // The extras use the keys zxing's capture screen returns, SCAN_RESULT and
        // SCAN_RESULT_FORMAT.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", content).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        // Null when the fragment started nothing, as happens for links it asks about first.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void scanOpensPicturesBrochuresEventsAsksForOtherLinksAndAddsContacts() throws Exception {
        ApiServer server = TestSupport.server();
        MainScreen main = start("ann@example.com", "secret123", 2);
        waitFor("card", () -> visibleTexts(main).contains("Ann Archer"));

        // An image link on the server opens the photo viewer with the whole link as its url.
        Intent photo = scan(main, "http://127.0.0.1:8089/images/gallery.png?id=gallery.png");
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/images/gallery.png?id=gallery.png", photo.getStringExtra("url"));
        Intent brochure = scan(main, "http://127.0.0.1:8089/brochure?id=p11");
        assertEquals(BrochurePagerScreen.class.getName(), brochure.getComponent().getClassName());
        assertEquals("p11", brochure.getStringExtra("brochureSetId"));
        // The app's own scheme carries the event in eid and the booth in bid, which reach
        // EventScreen as eventId and booth_id.
        Intent event = scan(main, "zipeventapp://event?eid=e1&bid=b11");
        assertEquals(EventScreen.class.getName(), event.getComponent().getClassName());
        assertEquals("e1", event.getStringExtra("eventId"));
        assertEquals("b11", event.getStringExtra("booth_id"));

        // Another site: asked first, then opened outside the app.
        assertNull(scan(main, "https://example.com/hello"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("https://example.com/hello", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's click handling complete before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/hello", web.getDataString());

        // Anything else is a person's id: their card opens, to be added to the contacts.
        Intent person = scan(main, "u6");
        assertEquals(ContactDetailActivity.class.getName(), person.getComponent().getClassName());
        Activity card = TestSupport.launch(ContactDetailActivity.class, person);
        waitFor("person", () -> visibleTexts(card).contains("Cara Diaz"));
        // A person not yet in the contacts gets no remove button.
        assertFalse(card.findViewById(R.id.contact_detail_remove).isShown());
        ((RatingBar) card.findViewById(R.id.contact_detail_rating)).setRating(3);
        ((EditText) card.findViewById(R.id.contact_detail_note)).setText("Met at the door");
        card.findViewById(R.id.contact_detail_save).performClick();
        waitFor("added", card::isFinishing);
        // A null event id reads the contact outside any event group.
        Contact added = app.data.AppHelpers.userApi(main).getContactDetail("u6", null).execute().body();
        assertEquals(3, added.getRate());
        assertEquals("Met at the door", added.getNote());
        // A contact added by scan, outside any event, lands in a third group after the two seeded
        // ones.
        assertEquals("Harbour Tech Expo:1 Autumn Art Show:1 Other contacts:1", ContactJobsTest.contactGroups());
    }
}
