package com.elvalio.itelmobiledialer.service.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import com.elvalio.itelmobiledialer.dialer.NotificationActivity;
import com.elvalio.itelmobiledialer.dialogues.DialogActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialerplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import host.AppHost;
import host.NoSandbox;
import host.RealParent;
import host.RealTabActivity;
import host.RealTabHost;
import host.RealTabSpec;

/** Push: a message from the push server as Firebase Messaging hands it over, and the registration token. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, NoSandbox.class, RealParent.class, RealTabActivity.class})
public class PushTest {
    private static final String LINK = "https://example.com/update";
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aMessageShowsItsDialogAndNotificationAndANewTokenIsSaved() throws Exception {
        host = new AppHost("1234", "8801711000001", "secret1");
        host.launch();
        assertTrue(host.waitFor(() -> host.signedIn("8801711000001")));

        Map<String, String> data = new HashMap<>();
        data.put("title", "New version");
        data.put("body", "Version 2 is out");
        data.put("link", LINK);
        host.push(data);

        // The message dialog, whose update button opens the link.
        DialogActivity dialogActivity = host.started(DialogActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New version", shadowOf(dialog).getTitle().toString());
        assertEquals("Version 2 is out", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent view = host.nextStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals(LINK, view.getDataString());
        assertTrue(dialogActivity.isFinishing());

        // The notification, with the link as its action; a tap opens NotificationActivity.
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        for (Notification posted : shadowOf(notifications).getAllNotifications()) {
            if ("New version".equals(posted.extras.getString(Notification.EXTRA_TITLE))) notification = posted;
        }
        assertNotNull(notification);
        assertEquals("Version 2 is out", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(LINK, shadowOf(notification.actions[0].actionIntent).getSavedIntent().getDataString());
        notification.contentIntent.send();
        Intent tap = host.nextStarted(i -> i.getComponent() != null && i.getComponent().getClassName().equals(NotificationActivity.class.getName()));
        assertNotNull(tap);
        Robolectric.buildActivity(NotificationActivity.class, tap).setup().destroy();

        // The service asks for a token; the one Firebase Messaging hands over is kept.
        DialerService service = host.service.get();
        service.applyPushPreferences();
        assertEquals(FCMRegistrationIntentService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());
        host.newToken("push-token-1");
        assertEquals("push-token-1", service.getGcmRegistrationId());
        service.setPushEnabled(false);
        assertEquals("", service.getGcmRegistrationId());
    }
}
