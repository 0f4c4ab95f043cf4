/*
 * Handles Firebase Cloud Messaging callbacks. A data message with at least one entry has its link,
 * title and body read and passed to showNotification, which starts DialogActivity in a new task
 * with those values as extras and then posts a notification with the same text. A non-empty link
 * also goes to the dialog and adds an "open" action that views the parsed URI. A new token is
 * saved to the MobileDialer shared preferences and then handed to sendRegistrationToServer, which
 * only logs it.
 */
package com.elvalio.itelmobiledialer.service.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elvalio.itelmobiledialer.dialer.NotificationActivity;
import com.elvalio.itelmobiledialer.dialogues.DialogActivity;
import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.mobiledialerplus.R;

import app.dialer.db.CallLogDatabase;

public class ReveFirebaseMessagingService extends FirebaseMessagingService {
    public static final int DEFAULT_INT = 0;

    /**
     * Messages whose data map is empty are ignored, so a payload with only a notification part
     * does nothing here. Any exception from parsing or from showNotification is logged and
     * swallowed, and no dialog or notification appears for that message.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            if (message.getData().size() > 0) {
                // Each field starts as the empty string, so a missing key reaches showNotification
                // as blank text, and TextUtils.isEmpty treats a missing link as no link.
                String link = "";
                if (message.getData().containsKey("link")) {
                    link = (String) message.getData().getOrDefault("link", null);
                }
                String title = "";
                if (message.getData().containsKey("title")) {
                    title = (String) message.getData().getOrDefault("title", null);
                }
                String body = "";
                if (message.getData().containsKey("body")) {
                    body = (String) message.getData().getOrDefault("body", null);
                }
                String from = message.getFrom();
                Log.i("FCM_PUSH", "From: " + from + " message: " + body + " title: " + title + " link: " + link);
                this.showNotification(title, body, link);
            }
        } catch (Exception e) {
            Log.e("FCM_PUSH", "Exception parsing notification", e);
            e.printStackTrace();
        }
    }

    private void showNotification(final String title, final String message, final String link) {
        Log.i("FCM_PUSH", "Going to create message entry!!");
        System.currentTimeMillis();
        CallLogDatabase.getInstance(this);
        Log.i("FCM_PUSH", "message entry created");

        Log.i("FCM_PUSH", "Going to create alert dialog");
        Intent intent = new Intent(this, com.elvalio.itelmobiledialer.dialogues.DialogActivity.class);
        // NEW_TASK is needed because startActivity is called from a Service, which has no task of
        // its own; REORDER_TO_FRONT brings an existing DialogActivity in the task forward instead
        // of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("KEY_DIALOG_TYPE", DialogActivity.DialogType.MESSAGE_FROM_FCM);
        intent.putExtra("KEY_DIALOG_MESSAGE", message);
        intent.putExtra("KEY_DIALOG_TITLE", title);
        if (!TextUtils.isEmpty(link)) {
            intent.putExtra("KEY_DIALOG_LINK", link);
        }
        startActivity(intent);
        Log.i("FCM_PUSH", "alert dialog created");

        Log.i("FCM_PUSH", "Going to create notification");
        final NotificationManager lNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting with an id that is still shown replaces that notification, so whether earlier
        // messages stay visible depends on the ids nextNotificationId returns.
        final int NOTIFY_ID = DurationFormatter.nextNotificationId();
        final String id = "default";

        Intent mIntent = new Intent(this, NotificationActivity.class);
        // PendingIntents are matched on request code and intent but not extras, so with
        // FLAG_UPDATE_CURRENT this one is shared by every notification; FLAG_IMMUTABLE declares
        // the mutability that Android 12 and later require.
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 1202, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, id);

        builder.setContentIntent(mPendingIntent);
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setLights(Color.RED, 500, 500);
        if (!TextUtils.isEmpty(link)) {
            Intent mIntenLink = new Intent(Intent.ACTION_VIEW);
            mIntenLink.setData(Uri.parse(link));
            // The data URI is part of the match, so each distinct link gets its own PendingIntent
            // and an older notification keeps opening its own address.
            PendingIntent mPendingIntentLink = PendingIntent.getActivity(this, 1245, mIntenLink, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            builder.addAction(R.drawable.ic_action_open, "open", mPendingIntentLink);
        }

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.setBigContentTitle(title);
        bigText.bigText(message);
        builder.setStyle(bigText);

        builder.setAutoCancel(false);

        builder.setPriority(Notification.PRIORITY_MAX);

        Notification notification = builder.build();
        // Sound and vibration are OR-ed into the built notification, so they add to what the
        // builder set rather than replace it.
        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        lNotificationManager.notify(NOTIFY_ID, notification);
        Log.i("FCM_PUSH", "notification created");
    }

    /**
     * The token is written with apply, which saves asynchronously, and only when it differs from
     * the stored gcm_registration_id. A null token skips the save but still reaches
     * sendRegistrationToServer.
     */
    @Override
    public void onNewToken(String token) {
        Log.e("FCM_PUSH", "New Token: " + token);
        if (token != null) {
            SharedPreferences sharedPreferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);
            if (!sharedPreferences.getString("gcm_registration_id", "").equals(token)) {
                sharedPreferences.edit().putString("gcm_registration_id", token).apply();
            }
        }
        sendRegistrationToServer(token);
    }



    private void sendRegistrationToServer(String token) {
        Log.e("FCM_PUSH", "sendRegistrationToServer: " + token);
    }
}
