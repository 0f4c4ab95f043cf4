package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import host.AppHost;
import host.NoSandbox;
import host.RealParent;
import host.RealTabActivity;
import host.RealTabHost;
import host.RealTabSpec;

/** Power saving: the pause three minutes after the screen goes off, and the screen coming back on first. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, NoSandbox.class, RealParent.class, RealTabActivity.class})
public class PowerSavingTest {
    private static final String USER = "8801711000001";
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void screenOnCancelsThePauseAndTheAlarmSignsOutAndStops() throws Exception {
        host = new AppHost("1234", USER, "secret1");
        host.launch();
        assertTrue(host.waitFor(() -> host.signedIn(USER)));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));

        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.idle();
        assertEquals(SystemClock.elapsedRealtime() + 180000, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 1000);
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppHost.idle();
        assertNull(alarms.peekNextScheduledAlarm());
        assertTrue(host.standIn.isRegistered(USER));

        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.idle();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        assertTrue(host.waitFor(() -> !host.standIn.isRegistered(USER) && host.service == null && host.root.get().isFinishing()));
    }
}
