// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn. One local account
// (gina.google@example.com); the sign-in intent carries it, and reading that intent back (as the activity result)
// signs it in. The signed-in state is static: silent sign-in, sign-out and revoke work on it.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String EXTRA = "googleSignInAccount", EMAIL = "gina.google@example.com";
    static GoogleSignInAccount signedIn;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) { return signedIn; }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInResult r = resultOf(data);
        return r.isSuccess() ? Tasks.forResult(r.getSignInAccount()) : Tasks.forException(new ApiException(r.getStatus()));
    }

    /** The local account as the given options ask for it; the server auth code is what the API stand-in accepts. */
    static GoogleSignInAccount local(GoogleSignInOptions o) {
        return new GoogleSignInAccount(new String[] {o.email ? EMAIL : null, o.profile ? "Gina" : null, o.profile ? "Google" : null,
                o.profile ? "http://127.0.0.1:8089/images/avatar.png" : null, o.serverClientId != null ? "google-code-" + EMAIL : null});
    }

    static Intent signInIntent(Context context, GoogleSignInOptions o) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .setClassName(context, "com.google.android.gms.auth.api.signin.internal.SignInHubActivity")
                .putExtra(EXTRA, local(o).f);
    }

    static GoogleSignInResult resultOf(Intent data) {
        String[] f = data == null ? null : data.getStringArrayExtra(EXTRA);
        if (f == null) return new GoogleSignInResult(null, new Status(12501));
        signedIn = new GoogleSignInAccount(f);
        return new GoogleSignInResult(signedIn, Status.RESULT_SUCCESS);
    }

    static GoogleSignInResult silent(GoogleSignInOptions o) {
        if (signedIn == null) return new GoogleSignInResult(null, new Status(4));
        signedIn = local(o);
        return new GoogleSignInResult(signedIn, Status.RESULT_SUCCESS);
    }
}
