package util;

import android.app.Activity;

/**
 * The text shown for an error message from the server: the app's own translation when the message
 * is a key of a string resource, else the message as the server sent it.
 */
public final class ServerMessage {

    private final Activity activity;
    private final String serverMessage;

    public ServerMessage(Activity activity, String serverMessage) {
        this.activity = activity;
        this.serverMessage = serverMessage;
    }

    /** A message that is no resource name (a number such as "112", which getIdentifier reads as an id) is shown as sent. */
    public String getMessage() {
        // E.g. "invalid_email" is looked up as a string resource, "Server down" is shown as is.
        // getIdentifier returns 0 when no string has that name.
        if (!serverMessage.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            return serverMessage;
        }
        int id = activity.getResources().getIdentifier(serverMessage, "string", activity.getPackageName());
        return id != 0 ? activity.getString(id) : serverMessage;
    }
}
