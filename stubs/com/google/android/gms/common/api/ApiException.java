/* Stand-in for Google Sign-In of Play services (its releases need newer AndroidX than this build
 * has): only what the app calls. No account exists unless a test hands one in, as the provider
 * would, through the sign-in result Intent (extras "id" and "id_token"). */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
