package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import com.elvalio.itelmobiledialer.dialogues.OutgoingCallDialogue;
import com.elvalio.mobiledialerplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.dialer.db.CallLogDatabase;
import host.AppHost;
import host.NoSandbox;
import host.RealParent;
import host.RealTabActivity;
import host.RealTabHost;
import host.RealTabSpec;

/** The call jobs, each from the launcher against the stand-in switch and its phones (switch-data.txt). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, NoSandbox.class, RealParent.class, RealTabActivity.class})
public class CallsTest {
    private static final String USER = "8801711000001", ANSWERS = "8801711000003", BUSY = "8801711000004", NO_ANSWER = "8801711000005";
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    private ITelMobileDialerGUI startSignedIn(String opCode) throws Exception {
        host = new AppHost(opCode, USER, "secret1");
        host.launch();
        assertTrue(host.waitFor(() -> host.signedIn(USER)));
        return (ITelMobileDialerGUI) host.currentTab();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private CallFrameGUIActivity dial(ITelMobileDialerGUI dialPad, String number) {
        ((EditText) dialPad.findViewById(R.id.number)).setText(number);
        dialPad.findViewById(R.id.call).performClick();
        return host.started(CallFrameGUIActivity.class);
    }

    private boolean sawEvent(String event) {
        return host.waitFor(() -> host.standIn.events.contains(event));
    }

    /** Type and duration of each call-log row, the latest first. */
    private List<int[]> callLog() {
        List<int[]> rows = new ArrayList<>();
        try (Cursor cursor = CallLogDatabase.getInstance(host.app).getCallLogs(50)) {
            while (cursor.moveToNext()) {
                rows.add(new int[]{cursor.getInt(cursor.getColumnIndex("type")), cursor.getInt(cursor.getColumnIndex("duration"))});
            }
        }
        return rows;
    }

    private NotificationManager notifications() {
        return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void outgoingCallConnectsAndTheRecentTabShowsIt() throws Exception {
        ITelMobileDialerGUI dialPad = startSignedIn("1234");
        CallFrameGUIActivity screen = dial(dialPad, ANSWERS);
        assertEquals("Asha Rahman", text(screen, R.id.call_name));
        assertTrue(sawEvent("INVITE sip:" + ANSWERS + "@127.0.0.1 SIP/2.0"));
        assertTrue(host.waitFor(() -> text(screen, R.id.call_status).equals("Connected") && text(screen, R.id.call_duration).equals("00:01")));
        screen.findViewById(R.id.call_end).performClick();
        assertTrue(sawEvent("BYE sip:" + ANSWERS + "@127.0.0.1 SIP/2.0"));
        assertTrue(host.waitFor(screen::isFinishing));

        ((TabHost) host.root.get().findViewById(android.R.id.tabhost)).setCurrentTab(0);
        ListView[] lists = new ListView[1];
        assertTrue(host.waitFor(() -> (lists[0] = host.currentTab().findViewById(R.id.list_call_logs)) != null
                && lists[0].getAdapter() != null && lists[0].getAdapter().getCount() == 1));
        ListView list = lists[0];
        Cursor row = (Cursor) list.getAdapter().getItem(0);
        assertEquals(0, row.getInt(row.getColumnIndex("type")));
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("Asha Rahman", ((TextView) item.findViewById(R.id.pcl_name)).getText().toString());
        assertTrue(((TextView) item.findViewById(R.id.pcl_duration)).getText().toString().matches("0:0[1-9]"));

        // An empty number brings back the last one dialed.
        ((TabHost) host.root.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);
        dialPad.findViewById(R.id.call).performClick();
        assertEquals(ANSWERS, text(dialPad, R.id.number));
    }

    @Test
    public void busyUnansweredAndUnreachableCallsEndWithTheirStatus() throws Exception {
        ITelMobileDialerGUI dialPad = startSignedIn("1234");
        CallFrameGUIActivity busy = dial(dialPad, BUSY);
        assertTrue(host.waitFor(() -> busy.isFinishing() && text(busy, R.id.call_status).equals("Busy Here")));
        assertEquals("", text(busy, R.id.call_duration));

        // The switch refuses a number it does not know at once, before the screen is up.
        CallFrameGUIActivity unknown = dial(dialPad, "8801711000099");
        assertTrue(host.waitFor(() -> unknown.isFinishing() && text(unknown, R.id.call_status).equals("Not Found")));

        CallFrameGUIActivity unanswered = dial(dialPad, NO_ANSWER);
        assertTrue(host.waitFor(() -> text(unanswered, R.id.call_status).equals("Calling…")));
        assertTrue(host.waitFor(() -> unanswered.isFinishing() && text(unanswered, R.id.call_status).equals("No Answer")));
        assertEquals("", text(unanswered, R.id.call_duration));

        List<int[]> log = callLog();
        assertEquals(3, log.size());
        for (int[] row : log) {
            assertEquals(0, row[1]);
        }

        // A switch that stops answering: the INVITE is sent six times, then the call ends.
        host.standIn.stop();
        CallFrameGUIActivity lost = dial(dialPad, ANSWERS);
        assertTrue(host.waitFor(() -> lost.isFinishing() && text(lost, R.id.call_status).equals("Not connected to the server")));

        // Restarted while the switch is gone, the engine is no longer registered: a call ends at once.
        Thread.sleep(600); // past the service's 500 ms restart debounce
        LocalBroadcastManager.getInstance(host.app).sendBroadcast(
                new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("restart_sip_provider", ""));
        AppHost.idle();
        Thread.sleep(1000); // the restart closes the old signalling on a thread of its own
        CallFrameGUIActivity unregistered = dial(dialPad, ANSWERS);
        assertTrue(host.waitFor(() -> unregistered.isFinishing() && text(unregistered, R.id.call_status).equals(host.app.getString(R.string.unregistered))));
    }

    @Test
    public void incomingCallIsAcceptedOrRejected() throws Exception {
        startSignedIn("1234");
        host.standIn.ring(ANSWERS, USER);
        CallFrameGUIActivity screen = host.started(CallFrameGUIActivity.class);
        assertEquals("Incoming call", text(screen, R.id.call_status));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.call_accept).getVisibility());
        assertNotNull(shadowOf(notifications()).getNotification(40006));
        screen.findViewById(R.id.call_accept).performClick();
        assertTrue(sawEvent("SIP/2.0 200 OK"));
        assertTrue(host.waitFor(() -> text(screen, R.id.call_status).equals("Connected")));
        screen.findViewById(R.id.call_end).performClick();
        assertTrue(host.waitFor(screen::isFinishing));

        host.standIn.ring(ANSWERS, USER);
        CallFrameGUIActivity rejected = host.started(CallFrameGUIActivity.class);
        rejected.findViewById(R.id.call_end).performClick();
        assertTrue(sawEvent("SIP/2.0 603 Decline"));
        assertTrue(host.waitFor(rejected::isFinishing));
    }

    @Test
    public void aCallCancelledBeforeAnswerIsMissed() throws Exception {
        startSignedIn("1234");
        String call = host.standIn.ring(ANSWERS, USER);
        CallFrameGUIActivity screen = host.started(CallFrameGUIActivity.class);
        host.standIn.cancel(call);
        assertTrue(sawEvent("SIP/2.0 487 Request Terminated"));
        assertTrue(host.waitFor(screen::isFinishing));
        List<int[]> log = callLog();
        assertEquals(1, log.size());
        assertEquals(2, log.get(0)[0]);
        assertNotNull(shadowOf(notifications()).getNotification(10003));
    }

    @Test
    public void muteSpeakerAndDtmfDuringACall() throws Exception {
        CallFrameGUIActivity screen = dial(startSignedIn("1234"), ANSWERS);
        assertTrue(host.waitFor(() -> text(screen, R.id.call_status).equals("Connected")));
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        screen.findViewById(R.id.call_speaker).performClick();
        screen.findViewById(R.id.call_mute).performClick();
        screen.findViewById(R.id.call_bluetooth).performClick();
        assertTrue(host.waitFor(() -> audio.isSpeakerphoneOn() && audio.isMicrophoneMute() && audio.isBluetoothScoOn()));
        screen.findViewById(R.id.call_speaker).performClick();
        assertTrue(host.waitFor(() -> !audio.isSpeakerphoneOn()));

        screen.findViewById(R.id.call_drawer_toggle).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.call_dtmf_pad).getVisibility());
        screen.findViewById(R.id.dtmf_5).performClick();
        screen.findViewById(R.id.dtmf_hash).performClick();
        assertTrue(sawEvent("DTMF 5"));
        assertTrue(sawEvent("DTMF #"));
        // Hanging up gives the microphone back and turns Bluetooth off.
        screen.findViewById(R.id.call_end).performClick();
        assertTrue(host.waitFor(() -> screen.isFinishing() && !audio.isMicrophoneMute() && !audio.isBluetoothScoOn()));
    }

    /** Sends the platform's ordered NEW_OUTGOING_CALL broadcast; returns the number the system dialer would call. */
    private String nativeCall(String number) {
        String[] result = new String[1];
        host.app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        result[0] = getResultData();
                    }
                }, null, Activity.RESULT_OK, number, null);
        AppHost.idle();
        return result[0];
    }

    @Test
    public void nativeCallIsTakenOverAfterYesAndLeftToTheSystemAfterNo() throws Exception {
        startSignedIn("1234");
        assertEquals(null, nativeCall(ANSWERS));
        host.started(OutgoingCallDialogue.class).onYes(null);
        CallFrameGUIActivity screen = host.started(CallFrameGUIActivity.class);
        assertEquals("Asha Rahman", text(screen, R.id.call_name));
        assertTrue(sawEvent("INVITE sip:" + ANSWERS + "@127.0.0.1 SIP/2.0"));
        screen.findViewById(R.id.call_end).performClick();
        assertTrue(host.waitFor(screen::isFinishing));

        assertEquals(null, nativeCall(BUSY));
        host.started(OutgoingCallDialogue.class).onNo(null);
        assertEquals("tel:" + BUSY, host.nextStarted(i -> Intent.ACTION_CALL.equals(i.getAction())).getDataString());
        // The system dialer's own call goes through; the next one is offered again.
        assertEquals(BUSY, nativeCall(BUSY));
        assertEquals(null, nativeCall(BUSY));
        assertNotNull(host.started(OutgoingCallDialogue.class));
    }

    @Test
    public void callThroughDialsTheAccessNumberAndAlwaysAskOffersBothWays() throws Exception {
        ITelMobileDialerGUI dialPad = startSignedIn("9012");
        TabHost tabs = host.root.get().findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(3);
        Options options = (Options) host.currentTab();
        options.findViewById(R.id.g_on_call_through).performClick();
        ((EditText) options.findViewById(R.id.pin)).setText("4242");
        options.onOk(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tabs.setCurrentTab(2);
        assertTrue(host.waitFor(() -> host.signedIn(USER)));
        ((EditText) dialPad.findViewById(R.id.number)).setText(ANSWERS);
        dialPad.findViewById(R.id.call).performClick();
        Intent call = host.nextStarted(i -> Intent.ACTION_CALL.equals(i.getAction()));
        assertEquals("tel:0800123456,4242," + ANSWERS, call.getDataString());
        assertTrue(host.waitFor(() -> callLog().size() == 1));
        assertEquals(3, callLog().get(0)[0]);

        tabs.setCurrentTab(3);
        host.currentTab().findViewById(R.id.always_ask_yes).performClick();
        tabs.setCurrentTab(2);
        ((EditText) dialPad.findViewById(R.id.number)).setText(ANSWERS);
        dialPad.findViewById(R.id.call).performClick();
        AppHost.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CallFrameGUIActivity screen = host.started(CallFrameGUIActivity.class);
        assertTrue(host.waitFor(() -> text(screen, R.id.call_status).equals("Connected")));
        screen.findViewById(R.id.call_end).performClick();
        assertTrue(host.waitFor(screen::isFinishing));
    }

    @Test
    public void morePageIvrButtonCallsTheOperatorsIvr() throws Exception {
        startSignedIn("1234");
        ((TabHost) host.root.get().findViewById(android.R.id.tabhost)).setCurrentTab(4);
        host.currentTab().findViewById(R.id.button_ivr).performClick();
        CallFrameGUIActivity screen = host.started(CallFrameGUIActivity.class);
        assertEquals("2580", text(screen, R.id.call_name));
        assertTrue(sawEvent("INVITE sip:2580@127.0.0.1 SIP/2.0"));
        assertTrue(host.waitFor(() -> text(screen, R.id.call_status).equals("Connected")));
        screen.findViewById(R.id.call_end).performClick();
        assertTrue(host.waitFor(screen::isFinishing));
    }
}
