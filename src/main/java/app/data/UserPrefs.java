/*
 * Wraps the private userpref SharedPreferences file, which holds session state (tokens, login
 * flags, login type), profile data, interests, language and version markers. Every setter opens a
 * new editor and calls apply(), so the in-memory value changes at once while the disk write
 * happens in the background. The editor field only holds the most recent editor. AuthInterceptor
 * reads login state, token and language from here and calls logout when a token refresh fails.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

public final class UserPrefs {
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    public UserPrefs(final Context context) {
        preferences = context.getSharedPreferences("userpref", Context.MODE_PRIVATE);
    }

    public int getAppVersion() {
        // Integer.MIN_VALUE comes back when no version has been stored.
        return preferences.getInt("appVersion", Integer.MIN_VALUE);
    }

    public void setAppVersion(final int v) {
        editor = preferences.edit();
        editor.putInt("appVersion", v);
        editor.apply();
    }

    public void setRegistrationId(final String s) {
        editor = preferences.edit();
        editor.putString("registration_id", s);
        editor.apply();
    }

    public void setRefreshToken(final String s) {
        editor = preferences.edit();
        editor.putString("refresh_token", s);
        editor.apply();
    }

    public int getLatestImportantVersion() {
        // 146 is returned until a value has been stored.
        return preferences.getInt("latest_important_version", 146);
    }

    public void setLatestImportantVersion(final int v) {
        editor = preferences.edit();
        editor.putInt("latest_important_version", v);
        editor.apply();
    }

    public String getImportantWhatsNew() {
        // The default here is an empty string, not null.
        return preferences.getString("important_whats_new", "");
    }

    public void setImportantWhatsNew(final String s) {
        editor = preferences.edit();
        editor.putString("important_whats_new", s);
        editor.apply();
    }

    public String getLanguage() {
        return preferences.getString("language", null);
    }

    public void setLanguage(final String s) {
        editor = preferences.edit();
        editor.putString("language", s);
        editor.apply();
    }

    public long getLatestImportantNotify() {
        return preferences.getLong("latest_important_notify", 0L);
    }

    public void setLatestImportantNotify(final long l) {
        editor = preferences.edit();
        editor.putLong("latest_important_notify", l);
        editor.apply();
    }

    public void setLoginType(final String type) {
        editor = preferences.edit();
        editor.putString("login_type", type);
        editor.apply();
    }

    public void setFirstname(final String firstname) {
        editor = preferences.edit();
        editor.putString("firstname", firstname);
        editor.apply();
    }

    public void setId(final String id) {
        editor = preferences.edit();
        editor.putString("id", id);
        editor.apply();
    }

    /**
     * The remove and the put go into the same editor, so the new set replaces the old one in a
     * single apply. A null set leaves the key removed.
     */
    public void setInterest(final Set<String> categories) {
        editor = preferences.edit();
        editor.remove("interest");
        editor.putStringSet("interest", categories);
        editor.apply();
    }

    public void setLastname(final String lastname) {
        editor = preferences.edit();
        editor.putString("lastname", lastname);
        editor.apply();
    }

    /**
     * Setting false also drops login_type, so a later failed refresh in AuthInterceptor finds no
     * provider to sign out of.
     */
    public void setUserLogin(final boolean b) {
        editor = preferences.edit();
        editor.putBoolean("is_user_login", b);
        if (!b) {
            editor.remove("login_type");
        }
        editor.apply();
    }

    /**
     * Stores the image as Base64 of a quality-100 JPEG, shrunk by a power of two when either side
     * exceeds 100 pixels. Nothing is stored when the bitmap or its config is null. Only the copies
     * made here are recycled, never the caller's bitmap.
     */
    public void setProfileImage(final Bitmap bitmap) {
        if (bitmap != null && bitmap.getConfig() != null) {
            final int origWidth = bitmap.getWidth();
            final int origHeight = bitmap.getHeight();

            Bitmap decodedBitmap = bitmap.copy(bitmap.getConfig(), true);

            if (origWidth > 100 || origHeight > 100) {
                int requiredWidth = 100;
                int requiredHeight = 100;

                int scaleFactor = 1;
                // Doubling stops once either halved side divided by the factor is 100 or less. An
                // 800x600 image goes 1, 2, 4 (300/4 = 75) and is saved at 200x150.
                while ((origHeight / 2) / scaleFactor > requiredHeight && (origWidth / 2) / scaleFactor > requiredWidth) {
                    scaleFactor *= 2;
                }

                decodedBitmap = Bitmap.createScaledBitmap(decodedBitmap, origWidth / scaleFactor, origHeight / scaleFactor, false);
            }

            Bitmap compressedBitmap = decodedBitmap.copy(decodedBitmap.getConfig(), true);

            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] b = baos.toByteArray();

            // getProfileImage decodes with the same Base64.DEFAULT flag.
            String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);

            compressedBitmap.recycle();

            editor = preferences.edit();
            editor.putString("profile_img", encodedImage);
            editor.apply();

            decodedBitmap.recycle();

        }
    }

    /**
     * Stores an empty string instead of removing the key. getProfileImage then decodes zero bytes,
     * and BitmapFactory yields null.
     */
    public void clearProfileImage() {
        editor = preferences.edit();
        editor.putString("profile_img", "");
        editor.apply();
    }

    public void setUsername(final String username) {
        editor = preferences.edit();
        editor.putString("username", username);
        editor.apply();
    }


    public void setWelcome(final boolean welcome) {
        editor = preferences.edit();
        editor.putBoolean("welcome", welcome);
        editor.apply();
    }

    public String getRegistrationId() {
        return preferences.getString("registration_id", null);
    }

    public String getRefreshToken() {
        return preferences.getString("refresh_token", null);
    }

    public void clearRegistrationId() {
        editor = preferences.edit();
        editor.remove("registration_id");
        editor.apply();
    }

    public void clearInterest() {
        editor = preferences.edit();
        editor.remove("interest");
        editor.apply();
    }

    public String getLoginType() {
        return preferences.getString("login_type", null);
    }

    public String getFirstname() {
        return preferences.getString("firstname", null);
    }

    public String getId() {
        return preferences.getString("id", null);
    }

    /**
     * Defaults to an empty set. The returned set belongs to SharedPreferences and should not be
     * modified in place.
     */
    public Set<String> getInterest() {
        return preferences.getStringSet("interest", new HashSet<>());
    }

    public String getLastname() {
        return preferences.getString("lastname", null);
    }

    public boolean isUserLogin() {
        return preferences.getBoolean("is_user_login", false);
    }

    /**
     * Returns null when no image is stored or the bytes do not decode as an image.
     */
    public Bitmap getProfileImage() {
        String previouslyEncodedImage = preferences.getString("profile_img", null);

        Bitmap b = null;
        if (previouslyEncodedImage != null) {
            byte[] b1 = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
            b = BitmapFactory.decodeByteArray(b1, 0, b1.length);
        }
        return b;
    }

    public String getUsername() {
        return preferences.getString("username", null);
    }

    /**
     * Writes welcome and is_user_login together in one edit.
     */
    public void markLoggedIn() {
        editor = preferences.edit();
        editor.putBoolean("welcome", true);
        editor.putBoolean("is_user_login", true);
        editor.apply();
    }

    /**
     * The clear is applied first, then three separate edits write access_expire 0, welcome false
     * and is_user_login false. Those three keys survive; everything else, tokens and language
     * included, is gone.
     */
    public void logout() {
        editor = preferences.edit();
        editor.clear();
        editor.apply();
        setAccessExpire(0);
        setWelcome(false);
        setUserLogin(false);
    }

    public long getAccessExpire() {
        return preferences.getLong("access_expire", 0);
    }

    public void setAccessExpire(final long exp) {
        editor = preferences.edit();
        editor.putLong("access_expire", exp);
        editor.apply();
    }

    public String getAccessToken() {
        return preferences.getString("access_token", null);
    }

    public void setAccessToken(final String token) {
        editor = preferences.edit();
        editor.putString("access_token", token);
        editor.apply();
    }
}
