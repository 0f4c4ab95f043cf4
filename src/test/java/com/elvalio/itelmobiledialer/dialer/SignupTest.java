package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CountryList;
import com.elvalio.itelmobiledialer.util.CountrySelectionActivity;
import com.elvalio.mobiledialerplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import host.NoSandbox;
import host.RealParent;
import host.RealTabActivity;
import host.RealTabHost;
import host.RealTabSpec;

/** Self sign-up with the operator's sign-up server (operator 4321 of the stand-in), and the PIN check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, NoSandbox.class, RealParent.class, RealTabActivity.class})
public class SignupTest {
    private static final String PHONE = "8801711000009";
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    private SharedPreferences prefs() {
        return host.app.getSharedPreferences("MobileDialer", 0);
    }

    /** A new user: the sign-up screen, Bangladesh picked, the number entered and the SMS way confirmed. */
    private SignupActivity signUp() throws Exception {
        host = new AppHost("4321", null, null);
        host.launch();
        SignupActivity signup = host.started(SignupActivity.class);
        signup.onSignUp(null);
        assertEquals(signup.getString(R.string.empty_number_alert), ShadowToast.getTextOfLatestToast());

        signup.findViewById(R.id.button_select_country).performClick();
        Intent request = host.nextStarted(i -> i.getComponent().getClassName().equals(CountrySelectionActivity.class.getName()));
        CountrySelectionActivity countries = Robolectric.buildActivity(CountrySelectionActivity.class, request).setup().get();
        shadowOf((ListView) countries.findViewById(R.id.country_list)).performItemClick(CountryList.countries.indexOf(CountryList.countryByName.get("bd")));
        shadowOf(signup).receiveResult(request, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("880", ((TextView) signup.findViewById(R.id.text_country_code)).getText().toString());

        ((EditText) signup.findViewById(R.id.numberfield)).setText("1711000009");
        signup.onSignUp(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> host.standIn.events.contains("PIN SMS " + PHONE)));
        return signup;
    }

    @Test
    public void theSmsPinSignsUpAndTheNewAccountSignsIn() throws Exception {
        SignupActivity signup = signUp();
        host.deliverSms();
        assertTrue(host.waitFor(() -> signup.isFinishing() && host.standIn.isRegistered(PHONE)));
        assertEquals(PHONE, prefs().getString("username", ""));
        assertTrue(host.waitFor(() -> host.currentTab() instanceof ITelMobileDialerGUI
                && ((TextView) host.currentTab().findViewById(R.id.tvBalance)).getText().toString().contains("2 USD")));
    }

    @Test
    public void aWrongPinTypedByHandIsRefused() throws Exception {
        SignupActivity signup = signUp();
        ((EditText) signup.findViewById(R.id.numberfield)).setText("99999");
        signup.onActivate(null);
        assertTrue(host.waitFor(() -> signup.getString(R.string.invalid_password).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(signup.isFinishing());
        assertFalse(SIPProvider.registered);
        assertEquals("", prefs().getString("password", ""));
    }

    @Test
    public void pinCheckReplacesTheCredentialsOnlyWhenValid() throws Exception {
        host = new AppHost("1234", "8801711000001", "secret1");
        host.launch();
        assertTrue(host.waitFor(() -> host.signedIn("8801711000001")));
        Boolean[] answer = new Boolean[1];
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answer[0] = intent.getBooleanExtra("CHECK_PIN_VALIDITY", false);
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.recharge"));
        LocalBroadcastManager.getInstance(host.app).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent")
                .putExtra("CHECK_PIN_VALIDITY", "").putExtra("PIN", "8801711000002").putExtra("pass", "wrong"));
        assertTrue(host.waitFor(() -> Boolean.FALSE.equals(answer[0])));
        assertEquals("8801711000001", prefs().getString("username", ""));

        LocalBroadcastManager.getInstance(host.app).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent")
                .putExtra("CHECK_PIN_VALIDITY", "").putExtra("PIN", "8801711000002").putExtra("pass", "secret2"));
        assertTrue(host.waitFor(() -> Boolean.TRUE.equals(answer[0]) && "secret2".equals(prefs().getString("password", ""))));
        assertEquals("8801711000002", prefs().getString("username", ""));
    }
}
