package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.Data;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialerplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.dialer.db.CallLogDatabase;
import app.dialer.db.LogEntry;
import host.AppHost;
import host.NoSandbox;
import host.RealParent;
import host.RealTabActivity;
import host.RealTabHost;
import host.RealTabSpec;

/** The contacts sync and the Contacts app's tap on the rows it adds. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, NoSandbox.class, RealParent.class, RealTabActivity.class})
public class ContactsSyncTest {
    private static final String USER = "8801711000001", ASHA = "8801711000003";
    private static final String FREE_CALL = "vnd.android.cursor.item/com.elvalio.itelmobiledialer.mimetype_call";
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    private Cursor freeCallRows() {
        return host.app.getContentResolver().query(Data.CONTENT_URI, new String[]{"_id", "data1", "display_name"}, "mimetype = ?",
                new String[]{FREE_CALL}, null);
    }

    @Test
    public void syncAddsTheFreeCallRowOnceAndItsTapStartsACall() throws Exception {
        host = new AppHost("1234", USER, "secret1");
        host.launch();
        assertTrue(host.waitFor(() -> host.signedIn(USER)));
        LogEntry call = new LogEntry();
        call.number = ASHA;
        call.time = System.currentTimeMillis();
        CallLogDatabase.getInstance(host.app).saveEntry(call);

        host.syncContacts(USER);
        host.syncContacts(USER);
        long row;
        try (Cursor rows = freeCallRows()) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals(ASHA, rows.getString(1));
            assertEquals("Asha Rahman", rows.getString(2));
            row = rows.getLong(0);
        }

        Intent tap = new Intent(Intent.ACTION_VIEW).setDataAndType(ContentUris.withAppendedId(Data.CONTENT_URI, row), FREE_CALL);
        assertEquals(RootActivity.class.getName(), host.app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        host.root.newIntent(tap);
        CallFrameGUIActivity screen = host.started(CallFrameGUIActivity.class);
        assertTrue(host.waitFor(() -> host.standIn.events.contains("INVITE sip:" + ASHA + "@127.0.0.1 SIP/2.0")));
        screen.findViewById(R.id.call_end).performClick();
        assertTrue(host.waitFor(screen::isFinishing));
    }
}
