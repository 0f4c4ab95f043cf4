package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialogues.DialogActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialerplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import host.AppHost;
import host.NoSandbox;
import host.RealParent;
import host.RealTabActivity;
import host.RealTabHost;
import host.RealTabSpec;

/** The start and sign-in jobs, each from the launcher against the stand-in switch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, NoSandbox.class, RealParent.class, RealTabActivity.class})
public class ProgramStartTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    private ITelMobileDialerGUI startSignedIn(String user, String password) throws Exception {
        host = new AppHost("1234", user, password);
        host.launch();
        assertTrue(host.waitFor(() -> host.signedIn(user)));
        return (ITelMobileDialerGUI) host.currentTab();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsFiveTabsWithTheOperatorsName() throws Exception {
        host = new AppHost("1234", "8801711000001", "secret1");
        RootActivity root = host.launch();
        assertTrue(host.waitFor(() -> root.findViewById(android.R.id.tabhost) != null
                && ((TabHost) root.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount() == 5));
        assertEquals(2, ((TabHost) root.findViewById(android.R.id.tabhost)).getCurrentTab());
        assertEquals("Demo Telecom", root.getOperatorName());
        assertTrue(host.waitFor(() -> text(host.currentTab(), R.id.operator).equals("Demo Telecom")));
    }

    @Test
    public void signInShowsBalanceAndAWrongPasswordIsRefused() throws Exception {
        ITelMobileDialerGUI dialPad = startSignedIn("8801711000001", "secret1");
        assertTrue(host.waitFor(() -> text(dialPad, R.id.tvBalance).contains("12.5 USD")));
        assertEquals(View.VISIBLE, dialPad.registrationImage.getVisibility());
        assertTrue(host.standIn.isRegistered("8801711000001"));
        host.stop();

        host = new AppHost("1234", "8801711000001", "wrong");
        host.launch();
        Intent[] dialog = new Intent[1];
        assertTrue(host.waitFor(() -> (dialog[0] = shadowOf(host.app).getNextStartedActivity()) != null
                && dialog[0].getComponent().getClassName().equals(DialogActivity.class.getName())));
        assertEquals("Wrong password", dialog[0].getStringExtra("KEY_DIALOG_MESSAGE"));
        assertFalse(SIPProvider.registered);
        assertFalse(host.standIn.isRegistered("8801711000001"));
    }

    @Test
    public void operatorCodePromptSavesTheCodeAndRestartsTheEngine() throws Exception {
        host = new AppHost(null, "8801711000001", "secret1");
        RootActivity root = host.launch();
        AlertDialog[] prompt = new AlertDialog[1];
        assertTrue(host.waitFor(() -> (prompt[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && prompt[0].isShowing()));
        // An empty code is saved, and the engine asks for a code again.
        Thread.sleep(600); // a person takes longer than the service's 500 ms restart debounce
        prompt[0].findViewById(R.id.buttonOk).performClick();
        assertFalse(prompt[0].isShowing());
        assertTrue(host.waitFor(() -> prompt[0].isShowing()));
        // A code the switch does not know brings the prompt back too.
        ((EditText) prompt[0].findViewById(R.id.editTextOperatorCode)).setText("9999");
        prompt[0].findViewById(R.id.buttonOk).performClick();
        assertFalse(prompt[0].isShowing());
        assertTrue(host.waitFor(() -> prompt[0].isShowing()));
        Thread.sleep(600);
        ((EditText) prompt[0].findViewById(R.id.editTextOperatorCode)).setText("1234");
        prompt[0].findViewById(R.id.buttonOk).performClick();
        assertEquals("1234", host.app.getSharedPreferences("MobileDialer", 0).getString("op_code", ""));
        assertTrue(host.waitFor(() -> "Demo Telecom".equals(root.getOperatorName())));
        assertTrue(host.waitFor(() -> SIPProvider.registered));
    }

    @Test
    public void settingsTabSignsInAgainAndFetchesANewOperator() throws Exception {
        startSignedIn("8801711000001", "secret1");
        RootActivity root = host.root.get();
        ((TabHost) root.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        AppHost.idle();
        Options options = (Options) host.currentTab();
        ((EditText) options.findViewById(R.id.username)).setText("8801711000002");
        ((EditText) options.findViewById(R.id.password)).setText("secret2");
        options.onOk(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> host.standIn.isRegistered("8801711000002") && "3.00".equals(SIPProvider.balance)));
        assertFalse(host.standIn.isRegistered("8801711000001"));

        ((TabHost) root.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        AppHost.idle();
        options = (Options) host.currentTab();
        ((EditText) options.findViewById(R.id.operator_code)).setText("5678");
        options.onOk(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> "Second Net".equals(SIPProvider.getConfig().operatorName.toString())));
        assertTrue(host.waitFor(() -> SIPProvider.registered));
    }

    @Test
    public void dialPadShowsTheRateAndClearsAnUndefinedOne() throws Exception {
        ITelMobileDialerGUI dialPad = startSignedIn("8801711000001", "secret1");
        EditText number = dialPad.findViewById(R.id.number);
        number.setText("8801912345678");
        assertTrue(host.waitFor(() -> text(dialPad, R.id.rate).contains("0.25 USD")));
        // Balance 12.50 at 0.25 a minute buys 50 minutes.
        assertTrue(text(dialPad, R.id.duration).contains("50:00 min"));

        number.setText("15551234");
        assertTrue(host.waitFor(() -> text(dialPad, R.id.rate).isEmpty() && text(dialPad, R.id.duration).isEmpty()));

        // A number on the clipboard is offered for pasting.
        ((ClipboardManager) dialPad.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "8801912345678"));
        number.setText("");
        RoboMenu menu = new RoboMenu(dialPad);
        ActionMode.Callback selection = number.getCustomSelectionActionModeCallback();
        selection.onCreateActionMode(null, menu);
        selection.onActionItemClicked(null, menu.findMenuItem(dialPad.getString(android.R.string.paste)));
        assertEquals("8801912345678", number.getText().toString());
    }

    @Test
    public void exitUnregistersStopsTheServiceAndFinishes() throws Exception {
        ITelMobileDialerGUI dialPad = startSignedIn("8801711000001", "secret1");
        dialPad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(host.waitFor(() -> host.service == null && !host.standIn.isRegistered("8801711000001")));
        assertTrue(host.waitFor(() -> host.root.get().isFinishing()));
    }
}
