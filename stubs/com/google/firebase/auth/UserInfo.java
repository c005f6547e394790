/* Stand-in for Firebase Authentication (not served here): only what the app calls. It holds no
 * account unless a test adds one (addAccount: the user a provider token stands for); signing in
 * with any other credential fails. */
package com.google.firebase.auth;

public final class UserInfo {
    private final String providerId;
    private final String email;
    private final String displayName;
    private final String phoneNumber;

    public UserInfo(String providerId, String email, String displayName, String phoneNumber) {
        this.providerId = providerId;
        this.email = email;
        this.displayName = displayName;
        this.phoneNumber = phoneNumber;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
