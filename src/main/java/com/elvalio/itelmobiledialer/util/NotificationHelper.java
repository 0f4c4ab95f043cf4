/*
 * Builds and posts the app's status-bar notifications: the foreground-service notice, incoming and
 * ongoing call notices with action buttons, and message and missed-call notices. One shared
 * instance holds the channel id and NotificationManager. It also holds title, text, small-icon and
 * large-icon fields that are filled first and then read by the builder code, so content must be
 * set before each build. Each kind posts under its own fixed id (10001 foreground, 10002 message,
 * 10003 missed call, 40006 incoming, 40007 ongoing). A new notification of a kind therefore
 * replaces the last one, and the cancel methods remove it by that id.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialerplus.R;

public final class NotificationHelper {

    /**
     * Content for the next notification. Filled by setNotificationContent or
     * startForegroundNotification and kept between calls until overwritten.
     */
    private String title;
    private Spannable contentText;
    private int iconResId;
    private Bitmap largeIcon = null;
    private Context context;
    private static NotificationHelper instance;
    private String channelId;
    private NotificationManager notificationManager;

    /**
     * Placeholder photo used whenever a contact has no photo; it is decoded once in the
     * constructor.
     */
    private Bitmap defaultBitmap;

    private NotificationHelper(Context context) {
        this.context = context;
        defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_phonebook_no_image);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The package name is the channel id. On API 26 and above the channel is registered here.
        // Below that, the id is still passed to every builder, but channels do not exist.
        String channel = this.context.getPackageName();
        if (Build.VERSION.SDK_INT >= 26) { // for oreo
            // IMPORTANCE_DEFAULT shows notifications posted on this channel and lets them make sound.
            NotificationChannel notificationChannel = new NotificationChannel(channel, "Notification", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.GREEN);
            // VISIBILITY_PRIVATE shows this channel's notifications on a secure lock screen with
            // their content hidden.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (this.notificationManager != null) {
                this.notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        channelId = channel;
    }

    /**
     * Creates the instance on the first call; later calls return it and ignore their argument.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    /**
     * Every notification built from this content uses the app icon as its small icon. The text
     * goes through SmileyParser.replaceSmileys and becomes a Spannable.
     */
    private void setNotificationContent(String title, String contentText, Bitmap largeIcon) {

        this.iconResId = R.drawable.icon;
        this.title = title;
        this.largeIcon = largeIcon;
        this.contentText = SmileyParser.replaceSmileys(context, contentText);
    }

    /**
     * The cancel ids must match the ids the show methods pass to notify. If one side changes
     * alone, that notification can no longer be cancelled.
     */
    public final void cancelMessageNotification() {
        notificationManager.cancel(10002);
    }

    public final void cancelIncomingCallNotification() {
        notificationManager.cancel(40006);
    }

    public final void cancelMissedCallNotification() {
        notificationManager.cancel(10003);
    }

    public final void cancelOngoingCallNotification() {
        notificationManager.cancel(40007);
    }

    public final void cancelAll() {
        notificationManager.cancelAll();
    }

    /**
     * Sets the content fields directly instead of through setNotificationContent, and clears
     * largeIcon. FLAG_ONGOING_EVENT keeps the notification from being swiped away, and
     * startForeground ties it to the service under id 10001.
     */
    public final void startForegroundNotification(final Service service) {
        String title = context.getString(R.string.app_name);
        iconResId = R.drawable.icon;
        this.title = title;
        largeIcon = null;
        contentText = SmileyParser.replaceSmileys(context,
                "Application Running");
        Intent notificationIntent = new Intent(context, RootActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Request code 0 is not used by buildCallNotification, so this PendingIntent stays separate
        // from the message and missed-call ones.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                channelId);
        builder.setContentIntent(intent);
        builder.setSmallIcon(iconResId);
        builder.setContentTitle(title);
        builder.setContentText(contentText);
        builder.setColor(context.getResources().getColor(R.color.appGreen));
        builder.setLights(Color.GREEN, 500, 500);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT; // set notification as ongoing event
        service.startForeground(10001, notification);
    }


    /**
     * Shared builder for message notifications (type 0) and missed-call notifications (any other
     * type), using the content fields set just before. Both branches set the same fields, except
     * that the large icon is added only when one exists.
     */
    private Notification buildCallNotification(int type) {
        Intent intent = new Intent(context, RootActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


        // PendingIntent matching ignores extras, so each type uses its own request code with
        // FLAG_UPDATE_CURRENT to keep its own extra.
        if (type == 0) intent.putExtra("hi", "im");
        else intent.putExtra("missed", "missed");

        // For example, type 0 gives request code 10002 with extra "hi", and type 1 gives 10003
        // with extra "missed".
        PendingIntent pIntent = PendingIntent.getActivity(context, type == 0 ? 10002 : 10003, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
            builder.setContentIntent(pIntent);
            builder.setSmallIcon(iconResId);
            builder.setContentTitle(title);
            builder.setContentText(contentText);
            builder.setTicker(title + " : " + contentText);
            builder.setColor(context.getResources().getColor(R.color.appGreen));
            builder.setLights(Color.GREEN,
                    500,
                    500);
        } else {
            builder.setContentIntent(pIntent);
            builder.setSmallIcon(iconResId);
            builder.setContentTitle(title);
            builder.setContentText(contentText);
            builder.setTicker(title + " : " + contentText);
            builder.setColor(context.getResources().getColor(R.color.appGreen));
            builder.setLights(Color.GREEN, 500, 500);

        }
        Notification n = builder.build();
        // Sound and vibration come from the system defaults. FLAG_AUTO_CANCEL removes the
        // notification when it is tapped, and FLAG_SHOW_LIGHTS enables the green 500 ms on/off
        // pattern set above.
        n.defaults |= Notification.DEFAULT_SOUND;
        n.defaults |= Notification.DEFAULT_VIBRATE;
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.flags |= Notification.FLAG_SHOW_LIGHTS;

        return n;
    }

    // Down here code related to Incoming Call is written

    public final void showIncomingCallNotification(String number) {
        // setting the content of the notification
        String name = ContactNameResolver.getContactName(context, number);
        // The title is the contact name, or the raw number when no contact matches. A missing
        // photo is replaced by the placeholder before ImageUtil.toCircle crops it.
        final Bitmap bitmap = ContactNameResolver.getContactPhoto(context, number);
        setNotificationContent(name != null ? name : number, context.getString(R.string.incoming_call), ImageUtil.toCircle(bitmap == null ? defaultBitmap : bitmap));

        // Getting ready the builder for the notification
        NotificationManager notificationManager = this.notificationManager;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        // Both actions open CallFrameGUIActivity, and only the app.intent.incoming_call extra
        // differs ("dismiss" or "accept"). Because PendingIntent matching ignores extras, the
        // distinct request codes 1005 and 1004 keep them as two PendingIntents; otherwise
        // FLAG_UPDATE_CURRENT would merge them.
        Intent rejectIntent = new Intent(context, CallFrameGUIActivity.class);
        Intent answerIntent = new Intent(context, CallFrameGUIActivity.class);
        rejectIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        rejectIntent.putExtra("app.intent.incoming_call", "dismiss");
        PendingIntent declinePendingintent = PendingIntent.getActivity(context, 1005, rejectIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        answerIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        answerIntent.putExtra("app.intent.incoming_call", "accept");
        PendingIntent answerPendingintent = PendingIntent.getActivity(context, 1004, answerIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        if (largeIcon != null) builder.setLargeIcon(largeIcon);
        builder.setSmallIcon(iconResId);
        builder.setContentTitle(title);
        builder.setContentText(contentText);
        builder.addAction(R.drawable.ic_end_call, context.getString(R.string.button_cancel), declinePendingintent);
        builder.addAction(R.drawable.ic_call, context.getString(R.string.accept_button), answerPendingintent);
        // Tapping the notification body sends the same "accept" intent as the accept button.
        builder.setContentIntent(answerPendingintent);
        // The ongoing flag blocks swipe dismissal, and onlyAlertOnce lets a repost under 40006
        // update silently instead of alerting again.
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setColor(context.getResources().getColor(R.color.appGreen));

        Log.d("dev_user", "buildIncomingCallNotification()");

        // Priority -1 is below default. Together with the default-importance channel, this does not
        // force a heads-up display.
        builder.setPriority(-1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(NotificationCompat.CATEGORY_CALL);
        }

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(title);
        style.bigText(contentText);

        builder.setStyle(style);

        Notification notification = builder.build();

        Log.d("dev_user", "buildIncomingCallNotification()");
        // Posted under 40006, the id that cancelIncomingCallNotification removes.
        notificationManager.notify(40006, notification);
    }

    // Down here code related to Ongoing Call is written

    public final void showOngoingCallNotification(String number) {
        // setting the content of the notification
        String name = ContactNameResolver.getContactName(context, number);
        final Bitmap bitmap = ContactNameResolver.getContactPhoto(context, number);
        setNotificationContent(name != null ? name : number, context.getString(R.string.ongoing_call), ImageUtil.toCircle(bitmap == null ? defaultBitmap : bitmap));

        // Getting ready the builder for the notification
        NotificationManager notificationManager = this.notificationManager;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        // Follows the incoming-call pattern with the extra app.intent.running_call: tapping the
        // body sends "accept" and the single action button sends "dismiss". Request codes 1006 and
        // 1007 keep these PendingIntents apart from each other and from the incoming-call ones.
        Intent resumeIntent = new Intent(context, CallFrameGUIActivity.class);
        Intent hangupIntent = new Intent(context, CallFrameGUIActivity.class);
        resumeIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        resumeIntent.putExtra("app.intent.running_call", "accept");
        PendingIntent resumePendingintent = PendingIntent.getActivity(context, 1006, resumeIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        hangupIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        hangupIntent.putExtra("app.intent.running_call", "dismiss");
        PendingIntent hangupPendingIntent = PendingIntent.getActivity(context, 1007, hangupIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        if (largeIcon != null) builder.setLargeIcon(largeIcon);
        builder.setSmallIcon(iconResId);
        builder.setContentTitle(title);
        builder.setContentText(contentText);
        builder.addAction(R.drawable.ic_end_call, context.getString(R.string.button_cancel), hangupPendingIntent);
        builder.setOngoing(true);
        builder.setContentIntent(resumePendingintent);
        builder.setOnlyAlertOnce(true);
        builder.setColor(context.getResources().getColor(R.color.appGreen));
        // A pattern with one entry of 0 ms holds only the start delay and no vibrate period.
        builder.setVibrate(new long[]{0});

        builder.setPriority(-1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(NotificationCompat.CATEGORY_CALL);
        }

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(title);
        style.bigText(contentText);
        builder.setStyle(style);
        Notification notification = builder.build();

        // DEFAULT_LIGHTS uses the device's default light; this notification sets no light color of
        // its own.
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notificationManager.notify(40007, notification);
        Log.d("dev_user", "CustomNotification showRunningCallNotification() end");
    }

    // MESSAGING
    public final void showNewMessageNotification(String number, String content) {
        String name = ContactNameResolver.getContactName(context, number);
        final Bitmap bitmap = ContactNameResolver.getContactPhoto(context, number);
        // When there is no photo, toCircle is given the placeholder. Its result is checked again
        // below and, if null, replaced by the uncropped placeholder.
        Bitmap bitmap2 = ImageUtil.toCircle(bitmap == null ? defaultBitmap : bitmap);

        // toString drops the spans from this first pass, and setNotificationContent parses the
        // plain text again.
        Spannable messageText = SmileyParser.replaceSmileys(context, content);
        setNotificationContent(name != null ? name : number, messageText.toString(), bitmap2 == null ? defaultBitmap : bitmap2);

        notificationManager.notify(10002, buildCallNotification(0));
    }

    // MISSED CALL
    public final void showMissedCallNotification(String number) {
        String name = ContactNameResolver.getContactName(context, number);
        final Bitmap bitmap = ContactNameResolver.getContactPhoto(context, number);
        Bitmap bitmap2 = ImageUtil.toCircle(bitmap == null ? defaultBitmap : bitmap);
        // Here the title is the fixed missed-call string and the name or number becomes the text,
        // the reverse of the message layout.
        setNotificationContent(context.getString(R.string.missed_call), name != null ? name : number, bitmap2 == null ? defaultBitmap : bitmap2);

        // Type 1 makes buildCallNotification use request code 10003 and the "missed" extra.
        notificationManager.notify(10003, buildCallNotification(1));
    }
}
