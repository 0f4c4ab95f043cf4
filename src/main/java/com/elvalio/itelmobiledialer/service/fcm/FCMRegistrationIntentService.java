/*
 * Runs on the IntentService worker thread to call FirebaseApp.initializeApp with this service as
 * context, logging any exception under the FCM_PUSH tag instead of letting it escape.
 */
package com.elvalio.itelmobiledialer.service.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.FirebaseApp;

public class FCMRegistrationIntentService extends IntentService {

    public FCMRegistrationIntentService() {
        super("FCM_PUSH");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            FirebaseApp.initializeApp(this);
        } catch (Exception e) {
            Log.e("FCM_PUSH", "Failed to complete token refresh", e);
        }
    }
}
