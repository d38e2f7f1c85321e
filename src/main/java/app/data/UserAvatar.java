package app.data;

import com.facebook.AccessToken;

/**
 * The signed-in user's avatar URL: the Facebook profile picture of the current Facebook session,
 * or null without one.
 */
public final class UserAvatar {
    public String getImageUrl() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Depends only on the Facebook session; e-mail and Google sign-ins get null.
        return token == null ? null : "https://graph.facebook.com/" + token.getUserId() + "/picture?type=large";
    }
}
