/*
 * Shares a brochure page image when the share control is tapped. If external storage is mounted
 * and the activity has an external cache directory, the bitmap is written as a JPEG to a Temp
 * folder there. That file is then offered through a FileProvider content URI in a share chooser.
 * Otherwise the brochure name and its image value are shared as plain text. After either path, an
 * analytics event records the brochure set id and the page's 1-based position.
 */
package app.booth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import analytics.Analytics;
import logging.Logger;

import com.zendalix.enjoin.R;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

final class ShareImageClickListener implements View.OnClickListener {
    final ImageLoadListener target;
    final Bitmap bitmap;

    ShareImageClickListener(ImageLoadListener target, Bitmap bitmap) {
        this.target = target;
        this.bitmap = bitmap;
    }

    @Override
    public void onClick(View v) {
        // All data comes from the brochure page fragment reached through the listener's target, so
        // that fragment must still have its activity when the tap arrives.
        BrochurePageFragment page = target.fragment;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && page.getActivity().getExternalCacheDir() != null) {

            // The cache directory is read a second time here; the condition above ensured it was
            // non-null.
            String fileImagePath = page.getActivity().getExternalCacheDir().getAbsolutePath() + "/Temp/";
            File dir = new File(fileImagePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Save cache file
            File imgFile = new File(dir, "share.jpg");
            // The fixed name share.jpg means each share overwrites the previous image. Quality 100
            // is the highest JPEG setting. Any exception is only printed, and sharing continues
            // with whatever file is on disk.
            try {
                FileOutputStream fos = new FileOutputStream(imgFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Share file
            Uri imageUri = FileProvider.getUriForFile(page.getContext(),
                    "com.zendalix.enjoin.fileprovider",
                    imgFile);

            // The image URI above comes from the provider registered under that authority. This
            // gives the receiving app a content URI for the cached file instead of a raw file
            // path.
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("image/*");
            // The app's Facebook application id is added as an extra next to the image stream.
            shareIntent.putExtra("com.facebook.platform.extra.APPLICATION_ID",
                    page.getResources().getString(R.string.facebook_app_id));

            page.startActivity(Intent.createChooser(shareIntent,
                    page.getResources().getText(R.string.caption_share_to)));
        }
        else {
            // Share simple text
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The text fallback sends the brochure name as the subject and the brochureImage value
            // as the body.
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, page.brochureName);
            shareIntent.putExtra(Intent.EXTRA_TEXT, page.brochureImage);
            page.startActivity(Intent.createChooser(shareIntent,
                    page.getResources().getText(R.string.caption_share_to)));
        }

        // Tracking runs after either share path. Position is stored 0-based, so the first page
        // (position 0) is reported as 1. The event name is added only when it is non-null.
        if (Analytics.isEnabled(page.getString(R.string.event_share_image))) {
            try {
                JSONObject properties = new JSONObject();
                properties.put(page.getString(R.string.param_source), page.getString(R.string.source_brochures));
                properties.put(page.getString(R.string.param_brochure), page.brochureSetId);
                properties.put(page.getString(R.string.param_position), page.position + 1);

                if (page.eventName != null) {
                    properties.put(page.getString(R.string.param_event), page.eventName);
                }

                Analytics.getInstance(page.getActivity()).track(page.getString(R.string.event_share_image), properties);

            } catch (JSONException e) {
                Logger.error("Unable to add properties to JSONObject", e);
            }
        }
    }
}
