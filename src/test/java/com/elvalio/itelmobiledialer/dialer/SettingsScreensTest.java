package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialogues.DialogActivity;
import com.elvalio.itelmobiledialer.dialogues.PasswordChangeDialogue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialerplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.AppHost;
import host.NoSandbox;
import host.RealParent;
import host.RealTabActivity;
import host.RealTabHost;
import host.RealTabSpec;
import standin.StandInSwitch;

/** The screens nothing starts, built after the program has signed in to the stand-in switch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, NoSandbox.class, RealParent.class, RealTabActivity.class})
public class SettingsScreensTest {
    private static final String USER = "8801711000001";
    private AppHost host;
    private StandInSwitch otherSwitch;

    @After
    public void tearDown() {
        host.stop();
        if (otherSwitch != null) otherSwitch.stop();
    }

    private void startSignedIn() throws Exception {
        host = new AppHost("1234", USER, "secret1");
        host.launch();
        assertTrue(host.waitFor(() -> host.signedIn(USER)));
    }

    private void changePassword(String oldPassword, String newPassword) {
        PasswordChangeDialogue dialogue = Robolectric.buildActivity(PasswordChangeDialogue.class).setup().get();
        ((EditText) dialogue.findViewById(R.id.old_password)).setText(oldPassword);
        ((EditText) dialogue.findViewById(R.id.new_password)).setText(newPassword);
        dialogue.onChangePassword(null);
        assertTrue(dialogue.isFinishing());
    }

    @Test
    public void theChangedPasswordIsTheOneTheNextSignInSends() throws Exception {
        startSignedIn();
        changePassword("secret1", "wrong");
        Intent[] dialog = new Intent[1];
        assertTrue(host.waitFor(() -> (dialog[0] = shadowOf(host.app).getNextStartedActivity()) != null
                && dialog[0].getComponent().getClassName().equals(DialogActivity.class.getName())));
        assertEquals("Wrong password", dialog[0].getStringExtra("KEY_DIALOG_MESSAGE"));
        assertFalse(SIPProvider.registered);

        changePassword("wrong", "secret1");
        assertTrue(host.waitFor(() -> SIPProvider.registered));
        assertEquals("secret1", host.app.getSharedPreferences("MobileDialer", 0).getString("password", ""));
    }

    @Test
    public void retailSettingsAreTheSwitchAndAccountTheEngineUses() throws Exception {
        startSignedIn();
        otherSwitch = new StandInSwitch("stubs/standin/switch-data.txt");
        int port = otherSwitch.start();
        RetailSettingsActivity settings = Robolectric.buildActivity(RetailSettingsActivity.class).setup().get();
        ((EditTextPreference) settings.findPreference("switch_ip")).setText("127.0.0.1");
        ((EditTextPreference) settings.findPreference("switch_port")).setText(String.valueOf(port));
        ((EditTextPreference) settings.findPreference("user_name")).setText("8801711000002");
        ((EditTextPreference) settings.findPreference("password")).setText("secret2");
        ((EditTextPreference) settings.findPreference("caller_id")).setText("8801711000002");
        ((EditTextPreference) settings.findPreference("ivr_extension")).setText("2580");
        ((CheckBoxPreference) settings.findPreference("auto_start_state")).setChecked(true);
        settings.onOk(null);
        assertTrue(settings.isFinishing());

        Thread.sleep(600); // past the service's 500 ms restart debounce
        LocalBroadcastManager.getInstance(host.app).sendBroadcast(
                new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("restart_sip_provider", ""));
        assertTrue(host.waitFor(() -> otherSwitch.isRegistered("8801711000002")));
        assertFalse(host.standIn.isRegistered("8801711000002"));

        // The auto-start choice is read back by the settings tab.
        ((TabHost) host.root.get().findViewById(android.R.id.tabhost)).setCurrentTab(3);
        AppHost.idle();
        assertEquals(R.id.auto_start_yes, ((RadioGroup) host.currentTab().findViewById(R.id.autostart)).getCheckedRadioButtonId());
    }

    @Test
    public void rateScreenShowsTheSwitchsRate() throws Exception {
        startSignedIn();
        assertTrue(host.waitFor(() -> ITelMobileDialerGUI.balanceText != null && ITelMobileDialerGUI.balanceText.contains("12.5")));
        RateActivity rates = Robolectric.buildActivity(RateActivity.class).setup().get();
        AppHost.idle();
        assertTrue(((TextView) rates.findViewById(R.id.info)).getText().toString().contains("12.5"));
        ((EditText) rates.findViewById(R.id.input)).setText("8801912345678");
        assertTrue(host.waitFor(() -> ((TextView) rates.findViewById(R.id.output)).getText().toString().contains("0.25")));
    }
}
