/* Stand-in for Firebase Authentication (not served here): only what the app calls. It holds no
 * account unless a test adds one (addAccount: the user a provider token stands for); signing in
 * with any other credential fails. */
package com.google.firebase.auth;

import java.util.Collections;
import java.util.List;

public final class FirebaseUser {
    private final String uid;
    private final UserInfo profile;

    public FirebaseUser(String uid, UserInfo profile) {
        this.uid = uid;
        this.profile = profile;
    }

    public String getUid() {
        return uid;
    }

    public List<UserInfo> getProviderData() {
        return Collections.singletonList(profile);
    }
}
