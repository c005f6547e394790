/* Stand-in for Firebase Authentication (not served here): only what the app calls. It holds no
 * account unless a test adds one (addAccount: the user a provider token stands for); signing in
 * with any other credential fails. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** A test's own call: the user that a provider's token stands for. */
    public void addAccount(String token, FirebaseUser user) {
        accounts.put(token, user);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = accounts.get(credential.token);
        if (user == null || !user.getProviderData().get(0).getProviderId().equals(credential.providerId)) {
            return Task.failure(new Exception("The supplied auth credential is malformed or has expired."));
        }
        currentUser = user;
        return Task.success(new AuthResult());
    }

    public void signOut() {
        currentUser = null;
    }
}
