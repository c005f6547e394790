/* Stand-in for Google Sign-In of Play services (its releases need newer AndroidX than this build
 * has): only what the app calls. No account exists unless a test hands one in, as the provider
 * would, through the sign-in result Intent (extras "id" and "id_token"). */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public final class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}
