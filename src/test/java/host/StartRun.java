package host;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialer.SignupActivity;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialerplus.R;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's start command (not part of the test run): starts the stand-in switch, starts the
 * launcher as a new user with the stand-in's demo account, and prints what each screen shows
 * until the dial pad is up and signed in. With -Dcall=<number> it then dials that number, with
 * -Dring=<number> the switch rings the app from that number and the app answers; either way it
 * prints what the call screen shows, hangs up after three connected seconds, and prints what the
 * switch received of the call. With -Dchat=<number>:<text> it sends that chat message and prints
 * the conversation with its delivery states (-1 trying, 100 pending, 200 delivered, 404 failed).
 * With -Dsms=<number>:<text> it sends that SMS and prints the toast and the number's SMS log.
 * With -DopCode=4321 -Dphone=<full number> it starts with no account and signs up that number, the
 * PIN coming by SMS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, NoSandbox.class, RealParent.class, RealTabActivity.class})
public class StartRun {
    @Test
    public void start() throws Exception {
        String phone = System.getProperty("phone");
        AppHost host = new AppHost(System.getProperty("opCode", "1234"), phone != null ? null : System.getProperty("user", "8801711000001"),
                System.getProperty("password", "secret1"));
        System.out.println("Stand-in switch on 127.0.0.1, operator code " + System.getProperty("opCode", "1234"));
        RootActivity root = host.launch();
        System.out.println("Launcher: permissions granted, " + root.getClass().getSimpleName() + " shows its splash");
        if (phone != null) {
            SignupActivity signup = host.started(SignupActivity.class);
            System.out.println("Sign-up screen; number " + phone);
            ((EditText) signup.findViewById(R.id.numberfield)).setText(phone);
            signup.onSignUp(null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.waitFor(() -> !host.standIn.smsToPhones.isEmpty());
            System.out.println("PIN SMS from the operator: " + String.join(" ", host.standIn.smsToPhones.peek()));
            host.deliverSms();
            host.waitFor(() -> signup.isFinishing() && SIPProvider.registered);
            System.out.println("Signed up: " + signup.isFinishing() + ", user " + host.app.getSharedPreferences("MobileDialer", 0).getString("username", ""));
        }
        host.waitFor(() -> root.findViewById(android.R.id.tabhost) != null
                && ((TabHost) root.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount() == 5);
        TabHost tabs = root.findViewById(android.R.id.tabhost);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            names.append(i == 0 ? "" : ", ").append(((TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.title)).getText());
        }
        System.out.println("Tabs: " + names + "; selected: " + tabs.getCurrentTab());
        System.out.println("Operator: " + root.getOperatorName());
        host.waitFor(() -> SIPProvider.registered);
        Activity dialPad = host.currentTab();
        host.waitFor(() -> ((TextView) dialPad.findViewById(R.id.tvBalance)).getText().length() > 0);
        System.out.println("Dial pad: operator " + ((TextView) dialPad.findViewById(R.id.operator)).getText()
                + ", status " + ((TextView) dialPad.findViewById(R.id.status)).getText()
                + ", registered " + SIPProvider.registered
                + ", balance " + ((TextView) dialPad.findViewById(R.id.tvBalance)).getText());
        String call = System.getProperty("call"), ring = System.getProperty("ring");
        if (call != null || ring != null) {
            if (call != null) {
                ((EditText) dialPad.findViewById(R.id.number)).setText(call);
                dialPad.findViewById(R.id.call).performClick();
            } else {
                host.standIn.ring(ring, System.getProperty("user", "8801711000001"));
            }
            CallFrameGUIActivity screen = host.started(CallFrameGUIActivity.class);
            if (ring != null) {
                screen.findViewById(R.id.call_accept).performClick();
            }
            String[] shown = {""};
            for (int i = 0; i < 3 && !screen.isFinishing(); i++) {
                host.waitFor(() -> {
                    String now = ((TextView) screen.findViewById(R.id.call_name)).getText() + ": "
                            + ((TextView) screen.findViewById(R.id.call_status)).getText() + " "
                            + ((TextView) screen.findViewById(R.id.call_duration)).getText();
                    if (!now.equals(shown[0])) System.out.println("Call screen: " + (shown[0] = now));
                    if (now.endsWith("00:03") && !screen.isFinishing()) screen.findViewById(R.id.call_end).performClick();
                    return screen.isFinishing();
                });
            }
            System.out.println("Switch received: " + host.standIn.events);
        }
        String chat = System.getProperty("chat");
        if (chat != null) {
            String number = chat.substring(0, chat.indexOf(':'));
            SendMessageActivity screen = Robolectric.buildActivity(SendMessageActivity.class,
                    new Intent(host.app, SendMessageActivity.class).putExtra("number", number)).setup().get();
            ((EditText) screen.findViewById(R.id.message_out)).setText(chat.substring(chat.indexOf(':') + 1));
            screen.findViewById(R.id.button_send).performClick();
            host.waitFor(() -> conversation(host, number).matches("(?s).*\\((200|404)\\)\n"));
            System.out.print("Conversation with " + number + ":\n" + conversation(host, number));
            System.out.println("Switch received: " + host.standIn.events);
        }
        String sms = System.getProperty("sms");
        if (sms != null) {
            String number = sms.substring(0, sms.indexOf(':'));
            broadcast.LocalBroadcaster.getInstance(host.app).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent")
                    .putExtra("sendsms", "").putExtra("to1", new String[]{number}).putExtra("compose", sms.substring(sms.indexOf(':') + 1)));
            host.waitFor(() -> ShadowToast.getLatestToast() != null);
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            try (Cursor rows = app.dialer.db.CallLogDatabase.getInstance(host.app).queryMessages(number)) {
                while (rows.moveToNext()) {
                    System.out.println("sms_log: " + rows.getString(rows.getColumnIndex("number")) + " type "
                            + rows.getInt(rows.getColumnIndex("type")) + ": " + rows.getString(rows.getColumnIndex("content")));
                }
            }
        }
        host.stop();
    }

    private static String conversation(AppHost host, String number) {
        StringBuilder text = new StringBuilder();
        try (Cursor rows = app.dialer.db.CallLogDatabase.getInstance(host.app).queryMessages(50, number)) {
            while (rows.moveToNext()) {
                text.append("  ").append(rows.getInt(rows.getColumnIndex("messagetype")) == 0 ? "me: " : "them: ")
                        .append(rows.getString(rows.getColumnIndex("messagecontent"))).append(" (")
                        .append(rows.getInt(rows.getColumnIndex("deliverystatus"))).append(")\n");
            }
        }
        return text.toString();
    }
}
