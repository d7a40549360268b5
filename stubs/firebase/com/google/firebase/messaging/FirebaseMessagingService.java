/*
 * Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService, which no
 * registry here serves: a Service whose onMessageReceived the push service calls with a message.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
