/* Stand-in for the Facebook Login SDK (not served here): only what the app calls. No account
 * exists unless a test hands one in, as the provider would, through the login result Intent. */
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
