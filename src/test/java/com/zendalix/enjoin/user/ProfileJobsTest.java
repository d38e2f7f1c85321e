/*
 * Robolectric tests of the signed-in profile screens: choosing interests, changing the password,
 * and editing the profile with a picture from the gallery, from the camera or with none. Each test
 * starts the server, signs in with signIn, opens a screen from settings() or MainScreen and drives
 * its views. The result is then checked twice: in the app (toast, prefs, finishing screen) and on
 * the server, through direct userApi calls in serverInterests, serverProfile and loginAccount. The
 * editor steps share openEditor and save, which wait for loading and saving to finish, so each
 * edit starts from what the server holds after the previous save.
 */
package com.zendalix.enjoin.user;

import static com.zendalix.enjoin.TestSupport.follow;
import static com.zendalix.enjoin.TestSupport.waitFor;
import static com.zendalix.enjoin.user.UserFlows.app;
import static com.zendalix.enjoin.user.UserFlows.dialogMessage;
import static com.zendalix.enjoin.user.UserFlows.fieldError;
import static com.zendalix.enjoin.user.UserFlows.prefs;
import static com.zendalix.enjoin.user.UserFlows.settings;
import static com.zendalix.enjoin.TestSupport.signIn;
import static com.zendalix.enjoin.user.UserFlows.tap;
import static com.zendalix.enjoin.user.UserFlows.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.TestSupport;
import com.zendalix.enjoin.model.UserInterest;
import com.zendalix.enjoin.model.UserProfile;
import com.zendalix.enjoin.view.core.SettingScreen;
import com.zendalix.enjoin.view.main.MainScreen;
import com.zendalix.enjoin.view.user.ChangePasswordScreen;
import com.zendalix.enjoin.view.user.EditProfileActivity;
import com.zendalix.enjoin.view.user.UserInterestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import androidx.core.content.FileProvider;
import app.data.AppHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Reads the interests straight from the server and keeps the ids marked selected, so the
     * comparison uses what was saved rather than what the screen or prefs show.
     */
    static Set<String> serverInterests() throws Exception {
        Set<String> ids = new HashSet<>();
        for (UserInterest interest : AppHelpers.userApi(app()).getUserInterest().execute().body()) {
            if (interest.isIs_select()) {
                ids.add(interest.getId());
            }
        }
        return ids;
    }

    /**
     * The profile as the server holds it, fetched with a direct call that bypasses the screens.
     */
    static UserProfile serverProfile() throws Exception {
        return AppHelpers.userApi(app()).getUserProfile().execute().body();
    }

    @Test
    public void interestsOfANewAccountNeedThreeAndAreSentKeptAndShownAgainFromSettings() throws Exception {
        TestSupport.server();
        signIn("ben@example.com", "benpass1");
        // With new_account set to true, MainScreen is expected to open the interest picker first,
        // which the next lines check.
        Activity main = TestSupport.launch(MainScreen.class, new Intent(app(), MainScreen.class).putExtra("new_account", true));
        Activity interests = follow(main);
        assertTrue(interests instanceof UserInterestActivity);
        GridView grid = interests.findViewById(R.id.filter_screen_gridview);
        Button apply = interests.findViewById(R.id.filter_screen_apply_button);
        // All five categories must be loaded before clicking, since performItemClick addresses
        // items by position.
        waitFor("the categories", () -> grid.getAdapter().getCount() == 5);
        // Positions 0 and 2 leave Apply disabled, and position 4 as the third choice enables it,
        // so three is the minimum; these positions arrive on the server as c1, c3 and c5.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        assertFalse(apply.isEnabled());
        grid.performItemClick(null, 4, 4);
        assertTrue(apply.isEnabled());
        apply.performClick();
        // The screen finishes once the save is done; after that the toast, the server and prefs
        // must all agree on the same three ids.
        waitFor("saved", interests::isFinishing);
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
        Set<String> chosen = new HashSet<>(Arrays.asList("c1", "c3", "c5"));
        assertEquals(chosen, serverInterests());
        assertEquals(chosen, prefs().getInterest());

        // From the settings the choice comes back; dropping one below three disables Apply.
        SettingScreen settings = settings();
        tap(settings, "userinterest");
        Activity again = follow(settings);
        GridView grid2 = again.findViewById(R.id.filter_screen_gridview);
        Button apply2 = again.findViewById(R.id.filter_screen_apply_button);
        // Waiting for Apply to be enabled as well shows that the three saved choices were loaded
        // back as selected; unselecting position 0 leaves two and disables it again.
        waitFor("the categories", () -> grid2.getAdapter().getCount() == 5 && apply2.isEnabled());
        grid2.performItemClick(null, 0, 0);
        assertFalse(apply2.isEnabled());
    }

    @Test
    public void changePasswordChecksFieldsShowsServerAnswerAndChangesIt() throws Exception {
        TestSupport.server();
        signIn("ben@example.com", "benpass1");
        SettingScreen settings = settings();
        tap(settings, "userchangepassword");
        Activity screen = follow(settings);
        assertTrue(screen instanceof ChangePasswordScreen);
        Button submit = screen.findViewById(R.id.change_password_confirm_submit);
        // An empty form is reported on the old password first. The checks then move on one field
        // at a time: abc is too short, then newpass1 and newpass2 differ.
        submit.performClick();
        assertEquals("Wrong old password", fieldError(screen, R.id.change_password_old_password));
        type(screen, R.id.change_password_old_password, "wrongold");
        type(screen, R.id.change_password_new_password, "abc");
        submit.performClick();
        assertEquals("Password is too short", fieldError(screen, R.id.change_password_new_password));
        type(screen, R.id.change_password_new_password, "newpass1");
        type(screen, R.id.change_password_confirm_password, "newpass2");
        submit.performClick();
        assertEquals("Passwords do not match", fieldError(screen, R.id.change_password_confirm_password));

        type(screen, R.id.change_password_confirm_password, "newpass1");
        // All local checks pass now, so the wrong old password reaches the server, which refuses
        // it in a dialog, and the new password field is emptied afterwards.
        submit.performClick();
        waitFor("the server's answer", () -> "The old password is incorrect.".equals(dialogMessage()));
        assertEquals("", ((TextView) screen.findViewById(R.id.change_password_new_password)).getText().toString());

        type(screen, R.id.change_password_old_password, "benpass1");
        type(screen, R.id.change_password_new_password, "newpass1");
        type(screen, R.id.change_password_confirm_password, "newpass1");
        // Waits until submit is enabled again after the refused request before the correct
        // attempt.
        waitFor("submit enabled", submit::isEnabled);
        submit.performClick();
        waitFor("changed", screen::isFinishing);
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        String secret = app().getString(R.string.app_client_secret);
        // Logging in directly with the password grant shows that the server really changed it:
        // newpass1 now works and benpass1 is refused.
        assertTrue(AppHelpers.userApi(app()).loginAccount("password", "ben@example.com", "newpass1", "ANDROID", secret, null).execute().isSuccessful());
        assertFalse(AppHelpers.userApi(app()).loginAccount("password", "ben@example.com", "benpass1", "ANDROID", secret, null).execute().isSuccessful());
    }

    /**
     * Opens the profile editor from settings and waits for three loads: the profile, the five
     * provinces in the spinner and the avatar bitmap. The cast fails if settings opened a
     * different screen.
     */
    static EditProfileActivity openEditor() {
        SettingScreen settings = settings();
        tap(settings, "userprofile");
        EditProfileActivity editor = (EditProfileActivity) follow(settings);
        Spinner provinces = editor.findViewById(R.id.edit_profile_spinner_province);
        waitFor("the profile, provinces and picture", () -> provinces.getAdapter() != null
                && provinces.getAdapter().getCount() == 5 && editor.avatarBitmap != null);
        return editor;
    }

    /**
     * Writes a 40 by 40 ARGB PNG to file and returns the same file. The parent folders are created
     * first because a fresh test folder may lack them.
     */
    static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Saves, waits until the editor finishes, then checks the Updated toast.
     */
    static void save(EditProfileActivity editor) {
        editor.findViewById(R.id.save_profile_button).performClick();
        waitFor("saved", editor::isFinishing);
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editProfileLoadsEditsSavesAndChangesThePicture() throws Exception {
        TestSupport.server();
        signIn("ben@example.com", "benpass1");
        EditProfileActivity editor = openEditor();
        assertEquals("Ben", ((TextView) editor.findViewById(R.id.edit_profile_edittext_firstname)).getText().toString());
        // Company is typed, and position 2 is chosen for gender and province; the server later
        // reports these as F and p2.
        type(editor, R.id.edit_profile_edittext_company, "Carter Works");
        ((Spinner) editor.findViewById(R.id.edit_profile_spinner_gender)).setSelection(2);
        ((Spinner) editor.findViewById(R.id.edit_profile_spinner_province)).setSelection(2);
        // READ_EXTERNAL_STORAGE is granted before the gallery item is chosen, and the intent that
        // gets started must be ACTION_PICK.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        editor.onContextItemSelected(new RoboMenuItem(R.id.action_editprofile_select_image));
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri chosen = Uri.fromFile(picture(new File(app().getCacheDir(), "chosen.png")));
        // The current bitmap is kept so a change can be detected by reference: any new Bitmap
        // object counts, whatever its pixels.
        Bitmap stored = editor.avatarBitmap;
        // The pick is answered with a file URI for the picture written into the cache folder.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        waitFor("the chosen picture", () -> editor.avatarBitmap != stored);
        save(editor);
        UserProfile saved = serverProfile();
        assertEquals("Carter Works", saved.getCompany());
        assertEquals("F", saved.getGender());
        assertEquals("p2", saved.getProvince());
        // The image path on the server must lie under /images/uploads/, showing the chosen file
        // was uploaded; the message argument prints the actual value on failure.
        assertTrue(saved.getImage(), saved.getImage().contains("/images/uploads/"));

        // The camera: the device's camera app writes the photo where the intent says, then returns.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // A camera activity is registered for ACTION_IMAGE_CAPTURE so the intent resolves; write
        // and camera permissions follow.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A device's shared storage: Pictures under the storage root (Robolectric keeps them apart), and
        // FileProvider's static cache of roots dropped, since each test gets new folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // sCache is a private static field of FileProvider, so it is made accessible and read with
        // get(null), which needs no instance.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A new editor is opened after the roots are dropped, so its FileProvider URIs are built
        // from this test's folders.
        EditProfileActivity second = openEditor();
        Bitmap before = second.avatarBitmap;
        second.onContextItemSelected(new RoboMenuItem(R.id.action_editprofile_take_photo));
        Intent shot = shadowOf(second).getNextStartedActivityForResult().intent;
        // EXTRA_OUTPUT is the URI the screen hands to the camera. The picture is written under
        // Pictures, using the URI's last path segment as the file name.
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()));
        // The result carries null data, so the photo has to come from the output file rather than
        // from the result intent.
        shadowOf(second).receiveResult(shot, Activity.RESULT_OK, null);
        waitFor("the photo", () -> second.avatarBitmap != before);
        save(second);
        String photo = serverProfile().getImage();
        // The new image must also be an upload and must differ from the gallery upload saved
        // before.
        assertTrue(photo, photo.contains("/images/uploads/") && !photo.equals(saved.getImage()));

        // Deleting the picture, and no province ("---").
        EditProfileActivity third = openEditor();
        third.onContextItemSelected(new RoboMenuItem(12121));
        ((Spinner) third.findViewById(R.id.edit_profile_spinner_province)).setSelection(0);
        save(third);
        // Both the removed picture and the empty province read back from the server as null.
        assertNull(serverProfile().getImage());
        assertNull(serverProfile().getProvince());
    }
}
