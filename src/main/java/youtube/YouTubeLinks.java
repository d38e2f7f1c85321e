/*
 * Builds view intents for YouTube web addresses that only the YouTube app may handle, and asks the
 * package manager whether such an intent would open. Each canResolve method checks its own link
 * shape built with an empty id, so it tells whether the app is installed and takes that kind of
 * link. The create methods append the id to the path or query as given.
 */
package youtube;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that open YouTube content in the YouTube app. The canResolve checks tell whether the app
 * is there; callers fall back to the web link when it is not.
 */
public final class YouTubeLinks {

    private static final String YOUTUBE_APP = "com.google.android.youtube";
    private static final String YOUTUBE_URL = "https://www.youtube.com/";

    private YouTubeLinks() {
    }

    public static boolean canResolvePlayVideoIntent(Context context) {
        return resolves(context, createPlayVideoIntent(context, ""));
    }

    public static boolean canResolveChannelIntent(Context context) {
        return resolves(context, createChannelIntent(context, ""));
    }

    public static boolean canResolveUserIntent(Context context) {
        return resolves(context, createUserIntent(context, ""));
    }

    public static boolean canResolvePlaylistIntent(Context context) {
        return resolves(context, createPlaylistIntent(context, ""));
    }

    public static Intent createPlayVideoIntent(Context context, String videoId) {
        return view(YOUTUBE_URL + "watch?v=" + videoId);
    }

    public static Intent createChannelIntent(Context context, String channelId) {
        return view(YOUTUBE_URL + "channel/" + channelId);
    }

    public static Intent createUserIntent(Context context, String userName) {
        return view(YOUTUBE_URL + "user/" + userName);
    }

    public static Intent createPlaylistIntent(Context context, String playlistId) {
        return view(YOUTUBE_URL + "playlist?list=" + playlistId);
    }

    private static Intent view(String url) {
        // Setting the package limits matching to that app, so when the app is absent resolves
        // gives false instead of matching a browser.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(YOUTUBE_APP);
    }

    private static boolean resolves(Context context, Intent intent) {
        // resolveActivity gives null when no activity matches the intent.
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
