/* Stand-in for the Facebook Login SDK (not served here): only what the app calls. No account
 * exists unless a test hands one in, as the provider would, through the login result Intent. */
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
