package com.elvalio.itelmobiledialer.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.mobiledialerplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.dialer.db.CallLogDatabase;
import broadcast.LocalBroadcaster;
import host.AppHost;
import host.NoSandbox;
import host.RealParent;
import host.RealTabActivity;
import host.RealTabHost;
import host.RealTabSpec;

/** The SMS jobs, each from the launcher against the stand-in switch's SMS server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, NoSandbox.class, RealParent.class, RealTabActivity.class})
public class SmsTest {
    private static final String USER = "8801711000001", BILAL = "8801711000002", CARLA = "447700900123", REFUSED = "8801900000000";
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    private void startSignedIn() throws Exception {
        host = new AppHost("1234", USER, "secret1");
        host.launch();
        assertTrue(host.waitFor(() -> host.signedIn(USER)));
    }

    /** The command the contact details send: the service opens the composer for the number. */
    private NewSMSActivity compose(String number) {
        LocalBroadcaster.getInstance(host.app).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startsms", number));
        return host.started(NewSMSActivity.class);
    }

    /** Type (0 sent, 1 failed) and text of the sms_log rows of a number, oldest first. */
    private List<String> smsLog(String number) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = CallLogDatabase.getInstance(host.app).queryMessages(number)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getInt(cursor.getColumnIndex("type")) + " " + cursor.getString(cursor.getColumnIndex("content")));
            }
        }
        return rows;
    }

    private void sendSms(String text, String... numbers) {
        LocalBroadcaster.getInstance(host.app).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent")
                .putExtra("sendsms", "").putExtra("to1", numbers).putExtra("compose", text));
    }

    private static View row(ListView list, int textId, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(textId)).getText().toString().equals(text)) return row;
        }
        return null;
    }

    @Test
    public void composerSendsToTwoRecipientsAndARefusedOneFails() throws Exception {
        startSignedIn();
        NewSMSActivity composer = compose(BILAL);
        EditText recipient = composer.findViewById(R.id.recipient_number);
        assertEquals(BILAL, recipient.getText().toString());
        recipient.setText("");
        composer.findViewById(R.id.send_sms).performClick();
        assertEquals(composer.getString(R.string.no_number_found), ShadowToast.getTextOfLatestToast());
        assertFalse(composer.isFinishing());

        recipient.setText(BILAL);
        composer.findViewById(R.id.add_contact).performClick();
        recipient.setText(CARLA);
        ((EditText) composer.findViewById(R.id.message_body)).setText("See you at 8");
        composer.findViewById(R.id.send_sms).performClick();
        assertTrue(composer.isFinishing());
        assertTrue(host.waitFor(() -> host.standIn.events.contains("SMS " + USER + ">" + BILAL + ": See you at 8")
                && host.standIn.events.contains("SMS " + USER + ">" + CARLA + ": See you at 8")));
        assertTrue(host.waitFor(() -> smsLog(BILAL).equals(List.of("0 See you at 8")) && smsLog(CARLA).equals(List.of("0 See you at 8"))));
        assertTrue(host.waitFor(() -> ShadowToast.showedToast("SMS Successfully sent to " + CARLA)));

        NewSMSActivity refused = compose(REFUSED);
        ((EditText) refused.findViewById(R.id.message_body)).setText("Hello?");
        refused.findViewById(R.id.send_sms).performClick();
        assertTrue(host.waitFor(() -> smsLog(REFUSED).equals(List.of("1 Hello?")) && ShadowToast.showedToast("SMS Could not be sent to " + REFUSED)));

        // Two SMS to one number back to back get the same reply, and each is saved as sent.
        sendSms("One", CARLA);
        sendSms("Two", CARLA);
        assertTrue(host.waitFor(() -> smsLog(CARLA).stream().sorted().collect(Collectors.toList())
                .equals(List.of("0 One", "0 See you at 8", "0 Two"))));
    }

    @Test
    public void historyOpensAThreadThatRepliesAndDeletes() throws Exception {
        startSignedIn();
        sendSms("First", BILAL);
        assertTrue(host.waitFor(() -> smsLog(BILAL).size() == 1));
        sendSms("Second", BILAL);
        assertTrue(host.waitFor(() -> smsLog(BILAL).size() == 2));
        sendSms("Hi Carla", CARLA);
        assertTrue(host.waitFor(() -> smsLog(CARLA).size() == 1));

        SMSHistoryFragmentActivity history = Robolectric.buildActivity(SMSHistoryFragmentActivity.class).setup().get();
        ListView threads = history.findViewById(R.id.sms_history);
        assertTrue(host.waitFor(() -> threads.getAdapter().getCount() == 2 && row(threads, R.id.pcl_duration, "Second") != null
                && row(threads, R.id.pcl_duration, "Hi Carla") != null));

        row(threads, R.id.pcl_duration, "Second").performClick();
        ShowSMSDetailsActivity thread = host.started(ShowSMSDetailsActivity.class);
        ListView messages = thread.findViewById(R.id.sms_list);
        assertTrue(host.waitFor(() -> messages.getAdapter().getCount() == 2));
        ((EditText) thread.findViewById(R.id.sms_message_text)).setText("Third");
        thread.onClick(null);
        assertTrue(host.waitFor(() -> host.standIn.events.contains("SMS " + USER + ">" + BILAL + ": Third") && messages.getAdapter().getCount() == 3));

        long first = messages.getAdapter().getItemId(0);
        thread.onContextItemSelected(new RoboMenuItem(R.id.delete_item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, first);
            }
        });
        assertTrue(host.waitFor(() -> smsLog(BILAL).equals(List.of("0 Second", "0 Third")) && messages.getAdapter().getCount() == 2));
        // Carla's thread opened over this one does not change which thread this one deletes.
        row(threads, R.id.pcl_duration, "Hi Carla").performClick();
        host.started(ShowSMSDetailsActivity.class);
        thread.findViewById(R.id.delete_sms_thread).performClick();
        assertTrue(thread.isFinishing());
        assertTrue(host.waitFor(() -> smsLog(BILAL).isEmpty() && threads.getAdapter().getCount() == 1));

        history.findViewById(R.id.delete_sms_log).performClick();
        history.findViewById(R.id.edit_option_select_all).performClick();
        history.findViewById(R.id.take_action).performClick();
        assertTrue(host.waitFor(() -> smsLog(CARLA).isEmpty() && threads.getAdapter().getCount() == 0));
    }
}
