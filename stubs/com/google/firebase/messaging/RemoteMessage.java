/* Stand-in for Firebase Cloud Messaging: the served library needs the google-services
 * configuration (real project keys) before FirebaseMessaging.getInstance() works, which this
 * app does not ship. Only what the app calls; topics are kept so that a test can read them. */
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
