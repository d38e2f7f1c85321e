// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInClient (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * revokeAccess only signs out here, unlike the library, which also revokes the access the app was
 * granted.
 */
public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() { return GoogleSignIn.signInIntent(context, options); }

    public Task<Void> signOut() {
        GoogleSignIn.signedIn = null;
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() { return signOut(); }
}
