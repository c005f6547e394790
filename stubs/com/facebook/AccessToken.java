/* Stand-in for the Facebook Login SDK (not served here): only what the app calls. No account
 * exists unless a test hands one in, as the provider would, through the login result Intent. */
package com.facebook;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
