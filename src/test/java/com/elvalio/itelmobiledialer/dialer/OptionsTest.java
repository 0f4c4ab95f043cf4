package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialerplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import host.AppHost;
import host.NoSandbox;
import host.RealParent;
import host.RealTabActivity;
import host.RealTabHost;
import host.RealTabSpec;

/** The settings tab's choices, read where the code reads them: auto-start at boot, taking over native calls, clear data. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, NoSandbox.class, RealParent.class, RealTabActivity.class})
public class OptionsTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    /** The RootActivity the platform was asked to start, or null. */
    private Intent startedRoot() {
        Intent started;
        while ((started = shadowOf(host.app).getNextStartedActivity()) != null) {
            if (started.getComponent().getClassName().equals(RootActivity.class.getName())) return started;
        }
        return null;
    }

    @Test
    public void autoStartIntegrationAndClearDataFollowTheChoices() throws Exception {
        host = new AppHost("1234", "8801711000001", "secret1");
        host.launch();
        assertTrue(host.waitFor(() -> host.signedIn("8801711000001")));
        ((TabHost) host.root.get().findViewById(android.R.id.tabhost)).setCurrentTab(3);
        Options options = (Options) host.currentTab();

        options.findViewById(R.id.auto_start_yes).performClick();
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle();
        assertEquals(Intent.ACTION_MAIN, startedRoot().getAction());
        options.findViewById(R.id.auto_start_no).performClick();
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle();
        assertNull(startedRoot());

        // Not integrated with the phone's dialer: its calls go out untouched.
        options.findViewById(R.id.integrate_native_no).performClick();
        String[] result = new String[1];
        host.app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, "8801711000003", null);
        AppHost.idle();
        assertEquals("8801711000003", result[0]);

        // Clear data: the operator's settings are fetched again and the app signs in again.
        File settings = new File(host.app.getFilesDir(), "STUN_INFO_S1234");
        long fetched = settings.lastModified();
        Thread.sleep(20);
        options.onClearData(null);
        assertTrue(host.waitFor(() -> settings.lastModified() > fetched && SIPProvider.registered));
    }
}
