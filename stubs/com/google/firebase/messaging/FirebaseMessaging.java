/* Stand-in for Firebase Cloud Messaging: the served library needs the google-services
 * configuration (real project keys) before FirebaseMessaging.getInstance() works, which this
 * app does not ship. Only what the app calls; topics are kept so that a test can read them. */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public final class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Set<String> getTopics() {
        return topics;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }
}
