/*
 * Fetches a user's large Facebook profile picture on the AsyncTask background thread and decodes
 * it into a Bitmap.
 */
package app.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

import logging.Logger;

/**
 * Downloads the Facebook profile picture of a user id; the bitmap (null on failure) goes to
 * onPostExecute.
 */
public class AvatarDownloader extends AsyncTask<Void, Void, Bitmap> {

    private final String facebookUserId;

    public AvatarDownloader(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // Try-with-resources closes the stream whether decoding succeeds or fails.
        try (InputStream in = new URL("https://graph.facebook.com/" + facebookUserId + "/picture?type=large").openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // Any exception, such as a malformed URL or a network error, is logged and turns into
            // a null result.
            Logger.logException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
    }
}
