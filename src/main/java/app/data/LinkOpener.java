package app.data;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zendalix.enjoin.view.core.InternalWebviewScreen;

/**
 * Opens a link from the server (an explore card or a "more" action):
 * web links in the in-app browser, other schemes (tel:, mailto:, market: ...) in the app that handles
 * them.
 */
public final class LinkOpener {

    private final Context context;

    public LinkOpener(Context context) {
        this.context = context;
    }

    public void open(String action) {
        if (action == null || action.isEmpty()) {
            return;
        }
        String scheme = Uri.parse(action).getScheme();
        Intent intent;
        if (scheme == null || scheme.equals("http") || scheme.equals("https")) {
            intent = new Intent(context, InternalWebviewScreen.class);
            intent.putExtra("url", scheme == null ? "https://" + action : action);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
        }
        // A non-activity context can only start an activity in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // With no app for the scheme the link is dropped silently.
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
