/*
 * Tests the promotion detail page, the brochure pager it opens and the stand-alone photo viewer
 * against the stub server. openPromotion builds the intent a promotion list sends, launches the
 * screen and waits for the loading overlay to hide; the rules test reuses it. The first test
 * redeems a code twice and follows the booth link. The other two share and save pictures. Saving
 * only happens once storage permission is granted, and the test then looks for the file in
 * Pictures under the app's name.
 */
package com.zendalix.enjoin.eventdetail;

import static com.zendalix.enjoin.TestSupport.visibleTexts;
import static com.zendalix.enjoin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.viewpager.widget.ViewPager;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.TestSupport;
import com.zendalix.enjoin.view.eventdetail.BoothScreen;
import com.zendalix.enjoin.view.eventdetail.BrochurePagerScreen;
import com.zendalix.enjoin.view.eventdetail.PhotoViewActivity;
import com.zendalix.enjoin.view.eventdetail.PromotionDetailScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PromotionJobsTest {

    /** The promotion as PromotionListFragment opens it. */
    static PromotionDetailScreen openPromotion(String promotionId) {
        // The title, event e1 and the promotion id are the extras the screen reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromotionDetailScreen.class)
                .putExtra("toolbar_title", "Harbour Tech Expo").putExtra("event_id", "e1").putExtra("promotion_id", promotionId);
        PromotionDetailScreen screen = TestSupport.launch(PromotionDetailScreen.class, intent);
        // Loading is finished once the overlay is no longer VISIBLE, whether it is GONE or
        // INVISIBLE.
        waitFor("promotion " + promotionId, () -> screen.findViewById(R.id.loading_screen).getVisibility() != android.view.View.VISIBLE);
        return screen;
    }

    @Test
    public void promotionPageShowsBrochuresAndBoothAndRedeemsItsCodeOnce() {
        TestSupport.server();
        TestSupport.signIn("ann@example.com", "secret123");
        PromotionDetailScreen screen = openPromotion("p11");
        assertTrue(visibleTexts(screen).containsAll(java.util.Arrays.asList("RoboWorks starter kit 20% off", "RoboWorks", "Hall A")));
        // The pager has two brochures for p11.
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.promotion_detail_viewpager)).getAdapter().getCount());
        assertTrue(shadowOf((android.webkit.WebView) screen.findViewById(R.id.promotion_detail_description))
                .getLastLoadDataWithBaseURL().data.contains("RoboWorks starter kit 20% off."));

        // Redeem: the code is fetched and used once.
        screen.findViewById(R.id.promotion_detail_get_redeem_code).performClick();
        // The redeem dialog shows the code itself as its message.
        waitFor("redeem code", () -> "TECH-1001".equals(Steps.dialogMessage()));
        // Accepting the dialog uses the code on the server.
        Steps.tapDialogButton(android.R.id.button1);
        waitFor("code used", () -> "Code used".equals(ShadowToast.getTextOfLatestToast()));
        // A second use is refused by the server, and the person is told so.
        screen.findViewById(R.id.promotion_detail_get_redeem_code).performClick();
        waitFor("same code again", () -> "TECH-1001".equals(Steps.dialogMessage()));
        Steps.tapDialogButton(android.R.id.button1);
        // Asking again shows the same code, but the server refuses the second use, and a refusal
        // dialog follows.
        waitFor("refusal", () -> "This code has already been used.".equals(Steps.dialogMessage()));

        // Its booth opens the exhibitor page.
        screen.findViewById(R.id.promotion_detail_booth_logo).performClick();
        Intent booth = shadowOf(screen).getNextStartedActivity();
        assertEquals(BoothScreen.class.getName(), booth.getComponent().getClassName());
        assertEquals("b11", booth.getStringExtra("booth_id"));
    }

    @Test
    public void brochuresPageFromTheServerShareAsImageAndSaveAfterThePermission() {
        TestSupport.server();
        Steps.storageMounted();
        PromotionDetailScreen promotion = openPromotion("p11");
        ViewPager brochures = promotion.findViewById(R.id.promotion_detail_viewpager);
        // The first brochure tile opens the full brochure pager as its own activity.
        brochures.getChildAt(0).performClick();
        Activity screen = TestSupport.follow(promotion);
        assertTrue(screen instanceof BrochurePagerScreen);
        ViewPager pager = screen.findViewById(R.id.brochure_pager);
        // The pages come from the server, so the count is waited on.
        waitFor("pages", () -> pager.getAdapter().getCount() == 2);
        assertTrue(visibleTexts(screen).contains("1/2"));
        pager.setCurrentItem(1);
        TestSupport.settle(100);
        // The adapter returns the fragment for page 1, whose view holds that page's counter and
        // buttons.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        assertEquals("2/2", ((TextView) page.findViewById(R.id.brochure_pager_page)).getText().toString());

        // Share as an image, once the page's picture has loaded.
        waitFor("picture", () -> page.findViewById(R.id.brochure_share).isShown());
        page.findViewById(R.id.brochure_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The share goes through a chooser, with the real send intent inside it under
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // The picture is shared as a content URI, because file URIs may not leave the app on newer
        // Android.
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // Save: the storage permission is asked for first, then the picture lands in Pictures/<app name>.
        page.findViewById(R.id.brochure_save).performClick();
        // The first save click shows an explanation before any permission request.
        assertEquals("Allow access to storage to save images.", Steps.dialogMessage());
        Steps.tapDialogButton(android.R.id.button1);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, a second click saves without asking again.
        page.findViewById(R.id.brochure_save).performClick();
        waitFor("saved", () -> "Image saved".equals(ShadowToast.getTextOfLatestToast()));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), screen.getString(R.string.app_name));
        // The saved file is named Image_ followed by digits, with a png extension.
        assertTrue(folder.list()[0].matches("Image_\\d+\\.png"));
    }

    @Test
    public void photoViewShowsAZoomablePictureSharesItAndSavesItOnceAllowed() {
        TestSupport.server();
        Steps.storageMounted();
        // As a gallery tile opens it.
        PhotoViewActivity screen = TestSupport.launch(PhotoViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), PhotoViewActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("url", "http://127.0.0.1:8089/images/gallery.png"));
        // The share button appears only once the picture has loaded.
        waitFor("picture", () -> screen.findViewById(R.id.map_view_share).isShown());
        ImageView picture = screen.findViewById(R.id.map_view_image);
        // MATRIX scaling is how the image can be zoomed and panned.
        assertTrue(picture.getDrawable() != null && picture.getScaleType() == ImageView.ScaleType.MATRIX);

        screen.findViewById(R.id.map_view_share).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());

        screen.findViewById(R.id.map_view_save).performClick();
        Steps.tapDialogButton(android.R.id.button1);
        // The screen asks for storage permission with request code 1003, and the same code has to
        // come back in the result below.
        assertEquals(1003, shadowOf(screen).getLastRequestedPermission().requestCode);
        // The person allows it.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not call back by itself after a grant, so the result is passed to the
        // screen directly.
        screen.onRequestPermissionsResult(1003, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("saved", () -> "Image saved".equals(ShadowToast.getTextOfLatestToast()));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), screen.getString(R.string.app_name));
        // The file has to be non-empty, not just created.
        assertTrue(new File(folder, folder.list()[0]).length() > 0);
    }
}
