package cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last JSON answer of each API request (key = request path with its query) on disk, with
 * the time it was stored, so screens can show it offline and decide when to ask the server again.
 */
public final class ResponseCache {

    /** An answer older than this is expired. */
    private static final long MAX_AGE = 60 * 60 * 1000L;
    /**
     * Each time is kept in the same file under this prefix plus the key, so removeAll must match
     * both forms.
     */
    private static final String TIME = "@time:";

    private final SharedPreferences preferences;

    public ResponseCache(Context context) {
        preferences = context.getSharedPreferences("response_cache", Context.MODE_PRIVATE);
    }

    /** The stored JSON, or null when there is none. */
    public String get(String key) {
        return preferences.getString(key, null);
    }

    public void put(String key, String json) {
        // The answer and its time are written in one edit, so they are applied together.
        preferences.edit().putString(key, json).putLong(TIME + key, System.currentTimeMillis()).apply();
    }

    /** True when nothing is stored under the key or it is older than an hour. */
    public boolean isExpired(String key) {
        // A missing time reads as 0 and counts as expired. MAX_AGE is 60 * 60 * 1000 = 3,600,000
        // ms, so an answer stored at 10:00 expires just after 11:00.
        return !preferences.contains(key)
                || System.currentTimeMillis() - preferences.getLong(TIME + key, 0) > MAX_AGE;
    }

    /** Drops every entry whose key starts with the prefix. */
    public void removeAll(String keyPrefix) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            // Time entries are matched too, or they would outlive their answers.
            if (key.startsWith(keyPrefix) || key.startsWith(TIME + keyPrefix)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
