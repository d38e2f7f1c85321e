// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInOptions (what the sign-in asks for).
package com.google.android.gms.auth.api.signin;

/**
 * requestId records nothing, so options built with or without it are the same, unlike the library,
 * which adds the ID request to the options.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestId().requestProfile().build();

    boolean email, profile;
    String serverClientId;

    public static final class Builder {
        private final GoogleSignInOptions o = new GoogleSignInOptions();

        public Builder() {}

        public Builder(GoogleSignInOptions from) {
            o.email = from.email;
            o.profile = from.profile;
            o.serverClientId = from.serverClientId;
        }

        public Builder requestId() { return this; }
        public Builder requestEmail() { o.email = true; return this; }
        public Builder requestProfile() { o.profile = true; return this; }
        public Builder requestServerAuthCode(String serverClientId) { o.serverClientId = serverClientId; return this; }

        public GoogleSignInOptions build() {
            GoogleSignInOptions r = new GoogleSignInOptions();
            r.email = o.email;
            r.profile = o.profile;
            r.serverClientId = o.serverClientId;
            return r;
        }
    }
}
