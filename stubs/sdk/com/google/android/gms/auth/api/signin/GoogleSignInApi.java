// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi (Auth.GoogleSignInApi;
// an interface in the library), working through GoogleSignIn's local account and static state.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

/**
 * silentSignIn always returns a result that is already done, unlike the library, where it may
 * still be pending and need a callback.
 */
public class GoogleSignInApi {
    private static GoogleSignInOptions options(GoogleApiClient client) {
        Object o = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        return o != null ? (GoogleSignInOptions) o : GoogleSignInOptions.DEFAULT_SIGN_IN;
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return GoogleSignIn.signInIntent(client.getContext(), options(client));
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) { return GoogleSignIn.resultOf(data); }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<>(GoogleSignIn.silent(options(client)));
    }
}
