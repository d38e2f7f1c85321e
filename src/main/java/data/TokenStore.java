package data;

import android.content.Context;

/**
 * Keeps the latest push (FCM) token of this install.
 */
public final class TokenStore {

    private final Context context;

    public TokenStore(Context context) {
        this.context = context;
    }

    /**
     * Only the latest token is kept; each save replaces the previous one.
     */
    public void saveToken(String token) {
        context.getSharedPreferences("push_token", Context.MODE_PRIVATE).edit().putString("token", token).apply();
    }
}
