/* Stand-in for Google Sign-In of Play services (its releases need newer AndroidX than this build
 * has): only what the app calls. No account exists unless a test hands one in, as the provider
 * would, through the sign-in result Intent (extras "id" and "id_token"). */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String id;
    private final String idToken;

    public GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
