package app.data;

import android.content.Context;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zendalix.enjoin.model.LoginInfoReceive;

/**
 * Stores a sign-in result in UserPrefs: the tokens and user name at once, then the profile details
 * the social account gives (names, e-mail and photo; those arrive asynchronously).
 */
public final class ProfileController {
    final Context context;
    final UserPrefs prefs;

    public ProfileController(Context context) {
        this.context = context;
        this.prefs = new UserPrefs(context);
    }

    public void saveEmailUser(LoginInfoReceive info) {
        saveTokens(info);
    }

    /** Also asks Facebook for the names, e-mail and picture (ProfileCallback). */
    public void saveFacebookUser(LoginInfoReceive info) {
        saveTokens(info);
        // Uses the current Facebook session token; the profile fields arrive later in
        // ProfileCallback, after the tokens are stored.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new ProfileCallback(this));
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,first_name,last_name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /** Takes the names and e-mail from the Google account, and its photo (BitmapTarget); account may be null. */
    public void saveGoogleUser(LoginInfoReceive info, GoogleSignInAccount account) {
        saveTokens(info);
        if (account != null) {
            // Names are passed on as given, null included; the e-mail only replaces the username
            // when present.
            prefs.setFirstname(account.getGivenName());
            prefs.setLastname(account.getFamilyName());
            if (account.getEmail() != null) {
                prefs.setUsername(account.getEmail());
            }
            if (account.getPhotoUrl() != null) {
                // The photo arrives asynchronously through BitmapTarget.
                Glide.with(context).asBitmap().load(account.getPhotoUrl().toString()).into(new BitmapTarget(this));
            }
        }
    }

    private void saveTokens(LoginInfoReceive info) {
        prefs.setAccessToken(info.getAccess_token());
        prefs.setRefreshToken(info.getRefresh_token());
        // expires_in is in seconds; 3600 stores now plus 3,600,000 ms.
        prefs.setAccessExpire(System.currentTimeMillis() + info.getExpires_in() * 1000);
        // A null username keeps the one already stored.
        if (info.getUsername() != null) {
            prefs.setUsername(info.getUsername());
        }
    }
}
