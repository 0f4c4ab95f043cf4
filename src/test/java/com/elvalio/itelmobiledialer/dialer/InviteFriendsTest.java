package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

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

/** The invite screen against the stand-in Contacts provider (contacts.txt); nothing in the app starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, NoSandbox.class, RealParent.class, RealTabActivity.class})
public class InviteFriendsTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void checkedContactsGetTheSmsInvite() throws Exception {
        host = new AppHost("1234", "8801711000001", "secret1");
        host.launch();
        assertTrue(host.waitFor(() -> host.signedIn("8801711000001")));
        InviteFriendsActivity screen = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        assertTrue(host.waitFor(() -> list != null && list.getChildCount() == 3));
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            names[i] = ((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString();
        }
        assertArrayEquals(new String[]{"Asha Rahman", "Bilal Khan", "Carla Diaz"}, names);

        ((CheckBox) list.getChildAt(0).findViewById(R.id.invite)).setChecked(true);
        ((CheckBox) list.getChildAt(2).findViewById(R.id.invite)).setChecked(true);
        screen.findViewById(R.id.invite_by_sms).performClick();
        AppHost.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The service drops the leading "+" of a contact's number; the rest goes as the contact has it.
        assertTrue(host.waitFor(() -> host.standIn.events.contains("SMS 8801711000001>880 1711-000003: Try Mobile Dialer Plus for low-cost calls.")
                && host.standIn.events.contains("SMS 8801711000001>447700900123: Try Mobile Dialer Plus for low-cost calls.")));
        assertTrue(screen.isFinishing());
    }
}
