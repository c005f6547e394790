/* Stand-in for Firebase Authentication (not served here): only what the app calls. It holds no
 * account unless a test adds one (addAccount: the user a provider token stands for); signing in
 * with any other credential fails. */
package com.google.firebase.auth;

public final class FacebookAuthProvider {
    public static final String PROVIDER_ID = "facebook.com";

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(PROVIDER_ID, accessToken);
    }
}
