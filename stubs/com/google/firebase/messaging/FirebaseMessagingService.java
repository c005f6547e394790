/* Stand-in for Firebase Cloud Messaging: the served library needs the google-services
 * configuration (real project keys) before FirebaseMessaging.getInstance() works, which this
 * app does not ship. Only what the app calls; topics are kept so that a test can read them. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The messaging service delivers each data message to onMessageReceived. */
public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
