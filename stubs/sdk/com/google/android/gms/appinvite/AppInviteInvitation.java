// Stand-in for Google Play services' com.google.android.gms.appinvite.AppInviteInvitation: the builder gives a
// plain intent the app can start; the result intent carries the sent invitation ids.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * setMessage stores text of any length, unlike the library's builder, which rejects a message
 * longer than its maximum.
 */
public final class AppInviteInvitation {
    private static final String P = "com.google.android.gms.appinvite.";

    private AppInviteInvitation() {}

    public static String[] getInvitationIds(int resultCode, Intent result) {
        String[] ids = resultCode == Activity.RESULT_OK && result != null ? result.getStringArrayExtra(P + "RESULT_INVITATION_IDS") : null;
        return ids != null ? ids : new String[0];
    }

    public static final class IntentBuilder {
        private final Intent intent = new Intent(P + "ACTION_APP_INVITE");

        public IntentBuilder(CharSequence title) { intent.putExtra(P + "TITLE", title); }

        public IntentBuilder setMessage(CharSequence message) { intent.putExtra(P + "MESSAGE", message); return this; }
        public IntentBuilder setDeepLink(Uri deepLink) { intent.putExtra(P + "DEEP_LINK", deepLink); return this; }
        public IntentBuilder setCallToActionText(CharSequence text) { intent.putExtra(P + "BUTTON_TEXT", text); return this; }

        public IntentBuilder setOtherPlatformsTargetApplication(int targetPlatform, String clientId) {
            intent.putExtra(P + "PLATFORM_" + targetPlatform, clientId);
            return this;
        }

        public Intent build() { return new Intent(intent); }
    }
}
