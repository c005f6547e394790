/* Stand-in for Google Sign-In of Play services (its releases need newer AndroidX than this build
 * has): only what the app calls. No account exists unless a test hands one in, as the provider
 * would, through the sign-in result Intent (extras "id" and "id_token"). */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String token = data == null ? null : data.getStringExtra("id_token");
        if (token == null) return Task.failure(new ApiException("12501: sign-in cancelled"));
        return Task.success(new GoogleSignInAccount(data.getStringExtra("id"), token));
    }
}
