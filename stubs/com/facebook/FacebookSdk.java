/* Stand-in for the Facebook Login SDK (not served here): only what the app calls. No account
 * exists unless a test hands one in, as the provider would, through the login result Intent. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
