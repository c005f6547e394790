/* Stand-in for Google Sign-In of Play services (its releases need newer AndroidX than this build
 * has): only what the app calls. No account exists unless a test hands one in, as the provider
 * would, through the sign-in result Intent (extras "id" and "id_token"). */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
