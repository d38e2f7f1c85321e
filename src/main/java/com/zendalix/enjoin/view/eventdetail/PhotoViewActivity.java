/*
 * Shows one image from the "url" extra full screen and lets the user save it. onCreate starts a
 * Glide bitmap load into an ImageTarget, hides the progress bar when the load ends, and closes the
 * screen with a toast if the load fails. ImageTarget then wires up zoom, share and save. Saving
 * goes through the permission result for request code 1003 into saveImage. saveImage downloads the
 * image through Glide and copies it into a folder named after the app under the public Pictures
 * directory. getFileExtension supplies the extension both for that file name and for ImageTarget's
 * choice to show the save button.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ContentLoadingProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.zendalix.enjoin.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoViewActivity extends AppCompatActivity {

    /**
     * Package-private so ImageTarget can read it; it is null until the "url" extra is read.
     */
    String imageUrl;
    /**
     * "Image_" followed by epoch seconds, fixed in onCreate. Repeated saves in one session
     * therefore use the same name, and later ones only report success.
     */
    private String imageName;

    private ContentLoadingProgressBar loadingBar;
    public static final int DEFAULT_FLAG = 0;

    @Override
    protected final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        // Apply an empty override configuration on top of the base context
        applyOverrideConfiguration(new Configuration());
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no window background, only the layout draws behind the image.
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.map_view_screen);
        ImageView mapImage = (ImageView) findViewById(R.id.map_view_image);
        loadingBar = (ContentLoadingProgressBar) findViewById(R.id.map_view_loading);
        imageName = "Image_" + String.valueOf(System.currentTimeMillis() / 1000);
        Intent intent = getIntent();

        // Without a url there is nothing to show, so the activity finishes.
        if (intent != null && intent.getStringExtra("url") != null) {
            imageUrl = intent.getStringExtra("url");
            loadingBar.setVisibility(View.VISIBLE);

            RequestBuilder<Bitmap> requestBuilder = Glide.with(getApplicationContext()).asBitmap();
            requestBuilder.load(imageUrl);
            requestBuilder.listener(new RequestListener<Bitmap>() {
                @Override
                public final boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    loadingBar.setVisibility(View.GONE);
                    // Returning false lets Glide go on to deliver the bitmap to the ImageTarget.
                    return false;
                }

                @Override
                public final boolean onLoadFailed(GlideException exception, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    loadingBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_invalid_code), Toast.LENGTH_SHORT).show();
                    finish();
                    // Returning false lets Glide also pass the failure on to the target.
                    return false;
                }
            });
            requestBuilder.into(new ImageTarget(this, mapImage));
        } else {
            finish();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
        }

        // Home finishes the activity, and the event still reaches the superclass.
        return (super.onOptionsItemSelected(item));
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 1003: {
                // Only the first grant result is checked; an empty result array counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImage();
                } else {
                    Toast.makeText(this, getString(R.string.toast_storage_access_denied), Toast.LENGTH_SHORT).show();
                }

                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    final void saveImage() {
        if (imageUrl != null && imageName != null) {
            String extension = getFileExtension(PhotoViewActivity.this, imageUrl);
            // For example, a "png" URL saves to Pictures, then the app-name folder, then Image_
            // with the seconds and ".png".
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + getString(R.string.app_name) + File.separator;
            String filename = path + imageName + "." + extension;
            File imageFile = new File(filename);

            // When the file already exists there is no download, only the success toast.
            if (!imageFile.exists()) {
                // downloadOnly fetches the source data to a cache file, so the saved file holds
                // the downloaded bytes rather than the decoded bitmap.
                Glide.with(getApplicationContext()).load(imageUrl).downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public final void onResourceReady(File resource, Transition<? super File> transition) {
                        String extension = getFileExtension(PhotoViewActivity.this, imageUrl);
                        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + getString(R.string.app_name) + File.separator;

                        File dest = new File(path);

                        // Creates the app folder and any missing parent folders before writing.
                        if (!dest.exists()) {
                            dest.mkdirs();
                        }

                        try {
                            String filename = path + imageName + "." + extension;
                            InputStream in = new FileInputStream(resource);
                            OutputStream out = new FileOutputStream(filename);

                            // Transfer bytes from in to out
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                            in.close();
                            out.flush();
                            out.close();
                            Toast.makeText(getApplicationContext(), getString(R.string.toast_image_saved), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            // On any failure the partly written file is deleted and the exception
                            // text is shown.
                            new File(path + imageName + "." + extension).delete();
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.toast_image_saved), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Strips any query or fragment and returns the text after the last dot, e.g. "a/b.png?x=1"
     * gives "png"; only the last path segment is read, and with no dot it returns that whole
     * segment.
     */
    static String getFileExtension(final PhotoViewActivity activity, String url) {
        String u = url.replaceAll("(\\?.*|#.*)", "");
        // With no slash, lastIndexOf gives -1, so the substring starts at 0 and keeps the whole
        // string.
        u = u.substring(u.lastIndexOf("/") + 1);
        return u.substring(u.lastIndexOf(".") + 1, u.length());
    }
}
