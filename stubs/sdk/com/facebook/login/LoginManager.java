// Stand-in for the Facebook SDK's com.facebook.login.LoginManager. logInWithReadPermissions starts (for result,
// request code 64206) an intent carrying the local account; that intent delivered back as the activity result,
// through CallbackManager.onActivityResult, signs the account in (token "fb-access-<id>") and calls onSuccess;
// RESULT_CANCELED calls onCancel. setLocalAccount (a stand-in hook for tests) picks which local account signs in.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();
    private static String localUserId = "1000001";

    public static LoginManager getInstance() { return INSTANCE; }

    /** Stand-in hook for tests: true signs in 1000001 (Fay Book, with e-mail), false 1000002 (Noel Mail, none). */
    public static void setLocalAccount(boolean withEmail) { localUserId = withEmail ? "1000001" : "1000002"; }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).login = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent().setClassName(activity, "com.facebook.FacebookActivity")
                .putExtra("user_id", localUserId).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Clears only the token; the SDK also clears the current Profile.
     */
    public void logOut() { AccessToken.setCurrentAccessToken(null); }

    /** Called by CallbackManager with the result of the login intent. */
    public boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String id = data == null ? null : data.getStringExtra("user_id");
        AccessToken token = null;
        if (resultCode == Activity.RESULT_OK && id != null) {
            token = new AccessToken("fb-access-" + id, id, new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000));
            AccessToken.setCurrentAccessToken(token);
        }
        if (callback == null) return true;
        if (token != null) {
            ArrayList<String> granted = data.getStringArrayListExtra("permissions");
            // Reports every requested permission as granted and none as declined.
            callback.onSuccess(new LoginResult(token, granted == null ? new HashSet<>() : new HashSet<>(granted), Collections.emptySet()));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Login failed"));
        }
        return true;
    }
}
