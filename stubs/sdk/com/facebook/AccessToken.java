// Stand-in for the Facebook SDK's com.facebook.AccessToken. The current token is static state: LoginManager sets it
// (token "fb-access-<user id>") and logOut clears it.
package com.facebook;

import java.util.Date;

public final class AccessToken {
    /**
     * Held in memory only; the SDK keeps it across launches.
     */
    private static AccessToken current;
    private final String token, userId;
    private final Date expires;

    public AccessToken(String accessToken, String userId, Date expires) {
        this.token = accessToken;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() { return current; }
    public static void setCurrentAccessToken(AccessToken token) { current = token; }
    /** The local token does not expire within a run; nothing to refresh. */
    public static void refreshCurrentAccessTokenAsync() {}

    public String getToken() { return token; }
    public String getUserId() { return userId; }
    public boolean isExpired() { return new Date().after(expires); }
}
