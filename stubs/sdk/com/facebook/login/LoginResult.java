// Stand-in for the Facebook SDK's com.facebook.login.LoginResult.
package com.facebook.login;

import com.facebook.AccessToken;
import java.util.Set;

/**
 * The denied permissions passed in are dropped, unlike the SDK class, which keeps and returns
 * them.
 */
public class LoginResult {
    private final AccessToken accessToken;
    private final Set<String> granted;

    public LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions, Set<String> recentlyDeniedPermissions) {
        this.accessToken = accessToken;
        this.granted = recentlyGrantedPermissions;
    }

    public AccessToken getAccessToken() { return accessToken; }
    public Set<String> getRecentlyGrantedPermissions() { return granted; }
}
