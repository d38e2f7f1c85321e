/*
 * Shares the bitmap shown in the photo viewer. When external storage is mounted and an external
 * cache dir exists, it writes the bitmap as a JPEG to a fixed file, wraps that file in a
 * FileProvider content URI and sends it with read permission granted. Otherwise it sends the
 * viewer's image URL as plain text. In both cases the user picks the target app from a chooser.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import com.zendalix.enjoin.R;

import java.io.File;
import java.io.FileOutputStream;

import logging.Logger;

/**
 * Share button of the photo viewer: shares the shown bitmap as a JPEG through the FileProvider, or
 * the image URL as text when external storage cannot be used.
 */
final class ShareImageClickListener implements View.OnClickListener {
    final ImageTarget target;
    final Bitmap bitmap;

    ShareImageClickListener(ImageTarget target, Bitmap bitmap) {
        this.target = target;
        this.bitmap = bitmap;
    }

    @Override
    public void onClick(View v) {
        PhotoViewActivity activity = target.activity;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && activity.getExternalCacheDir() != null) {
            File dir = new File(activity.getExternalCacheDir(), "Temp");
            dir.mkdirs();
            // The same file name is used on every share, so each share overwrites the previous
            // image.
            File imgFile = new File(dir, "share.jpg");
            try (FileOutputStream fos = new FileOutputStream(imgFile)) {
                // Quality 100 keeps the most detail. A write error is only logged, and the URI is
                // still shared.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (Exception e) {
                Logger.logException(e);
            }
            Uri imageUri = FileProvider.getUriForFile(activity, "com.zendalix.enjoin.fileprovider", imgFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("image/*");
            // Lets the receiving app read the content URI without holding its own storage
            // permission.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, activity.imageUrl);
        }
        activity.startActivity(Intent.createChooser(shareIntent, activity.getText(R.string.caption_share_to)));
    }
}
