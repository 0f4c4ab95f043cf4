// Stand-in for Firebase Messaging's FirebaseMessagingService (com.google.firebase:firebase-messaging), which no
// Maven registry serves with its dependencies: a plain Service whose two callbacks the push platform calls (here the
// test host: a data message, a new registration token).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
