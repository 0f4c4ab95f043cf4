package com.elvalio.itelmobiledialer.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.util.NotificationHelper;
import com.elvalio.mobiledialerplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import app.dialer.db.CallLogDatabase;
import app.dialer.db.LogEntry;
import host.AppHost;
import host.NoSandbox;
import host.RealParent;
import host.RealTabActivity;
import host.RealTabHost;
import host.RealTabSpec;

/** The call log job (Recent tab) from the launcher, with the stand-in Contacts provider's names. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, NoSandbox.class, RealParent.class, RealTabActivity.class})
public class CallLogTest {
    private static final String USER = "8801711000001", ASHA = "8801711000003", BILAL = "8801711000002",
            CARLA = "447700900123", STRANGER = "8801711000009";
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    private void save(String number, int type, long duration, long time) {
        LogEntry entry = new LogEntry();
        entry.number = number;
        entry.type = (short) type;
        entry.duration = duration;
        entry.time = time;
        CallLogDatabase.getInstance(host.app).saveEntry(entry);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int count(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void recentTabShowsNamesDialsAndDeletes() throws Exception {
        host = new AppHost("1234", USER, "secret1");
        host.launch();
        assertTrue(host.waitFor(() -> host.signedIn(USER)));
        ITelMobileDialerGUI dialPad = (ITelMobileDialerGUI) host.currentTab();
        long now = System.currentTimeMillis();
        save(ASHA, 0, 65, now - 5000);
        save(BILAL, 1, 30, now - 4000);
        save(CARLA, 2, 0, now - 3000);
        save(ASHA, 3, 120, now - 2000);
        save(STRANGER, 2, 0, now - 1000);
        NotificationHelper.getInstance(host.app).showMissedCallNotification(STRANGER);
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(10003));

        TabHost tabs = host.root.get().findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(0);
        CallLogActivity log = (CallLogActivity) host.currentTab();
        ListView[] lists = new ListView[2];
        assertTrue(host.waitFor(() -> (lists[0] = log.allCallsFragment.getView().findViewById(R.id.list_call_logs)) != null
                && count(lists[0]) == 5 && text(row(lists[0], 3), R.id.pcl_name).equals("Bilal Khan")));
        ListView all = lists[0];
        assertNull(shadowOf(notifications).getNotification(10003));
        String[][] shown = {{STRANGER, "Unknown"}, {"Asha Rahman", ASHA}, {"Carla Diaz", CARLA}, {"Bilal Khan", BILAL}, {"Asha Rahman", ASHA}};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i][0], text(row(all, i), R.id.pcl_name));
            assertEquals(shown[i][1], text(row(all, i), R.id.pcl_number));
        }
        assertEquals("1:05", text(row(all, 4), R.id.pcl_duration));
        assertTrue(host.waitFor(() -> (lists[1] = log.missedCallsFragment.getView().findViewById(R.id.list_call_logs)) != null
                && count(lists[1]) == 2));
        assertEquals("Carla Diaz", text(row(lists[1], 1), R.id.pcl_name));

        // A row tap puts its number on the dial pad.
        row(all, 3).findViewById(R.id.log_item).performClick();
        assertEquals(dialPad, host.currentTab());
        assertEquals(BILAL, ((TextView) dialPad.findViewById(R.id.number)).getText().toString());

        // One number's calls: delete one through the context menu.
        CallLogDetailsActivity details = Robolectric.buildActivity(CallLogDetailsActivity.class,
                new Intent().putExtra("number", ASHA).putExtra("name", "Asha Rahman")).setup().get();
        ListView history = details.findViewById(R.id.list_call_logs);
        assertTrue(host.waitFor(() -> count(history) == 2));
        View first = row(history, 0);
        // The row's name is looked up after binding.
        AppHost.idle();
        assertEquals("Asha Rahman", text(first, R.id.pcl_name));
        assertEquals(ASHA, text(first, R.id.pcl_number));
        assertEquals("Paid call", text(first, R.id.pcl_type));
        long id = history.getAdapter().getItemId(0);
        details.onContextItemSelected(new RoboMenuItem(R.id.delete_item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, id);
            }
        });
        assertTrue(host.waitFor(() -> count(history) == 1 && text(row(history, 0), R.id.pcl_type).equals("Outgoing call")));

        // Delete two selected rows, then all.
        tabs.setCurrentTab(0);
        assertTrue(host.waitFor(() -> count(all) == 4));
        log.findViewById(R.id.delete_call_log).performClick();
        ((CheckBox) row(all, 0).findViewById(R.id.item_select)).setChecked(true);
        ((CheckBox) row(all, 2).findViewById(R.id.item_select)).setChecked(true);
        log.allCallsFragment.getView().findViewById(R.id.take_action).performClick();
        assertTrue(host.waitFor(() -> count(all) == 2));
        assertEquals("Carla Diaz", text(row(all, 0), R.id.pcl_name));
        assertEquals("Asha Rahman", text(row(all, 1), R.id.pcl_name));
        log.findViewById(R.id.delete_call_log).performClick();
        log.allCallsFragment.getView().findViewById(R.id.edit_option_select_all).performClick();
        log.allCallsFragment.getView().findViewById(R.id.take_action).performClick();
        assertTrue(host.waitFor(() -> count(all) == 0));
        try (Cursor rest = CallLogDatabase.getInstance(host.app).getCallLogs(50)) {
            assertEquals(0, rest.getCount());
        }
        assertEquals(View.VISIBLE, log.allCallsFragment.getView().findViewById(R.id.empty_call_log_layout).getVisibility());
    }

    @Test
    public void leavingSelectionModeDropsTheSelection() throws Exception {
        host = new AppHost("1234", USER, "secret1");
        host.launch();
        assertTrue(host.waitFor(() -> host.currentTab() instanceof ITelMobileDialerGUI));
        long now = System.currentTimeMillis();
        for (int i = 0; i < 12; i++) {
            save(STRANGER, 1, 10, now - i * 1000);
        }
        ((TabHost) host.root.get().findViewById(android.R.id.tabhost)).setCurrentTab(0);
        CallLogActivity log = (CallLogActivity) host.currentTab();
        ListView[] lists = new ListView[1];
        assertTrue(host.waitFor(() -> (lists[0] = log.allCallsFragment.getView().findViewById(R.id.list_call_logs)) != null
                && count(lists[0]) == 12));
        View page = log.allCallsFragment.getView();
        // Select all, leave selection mode, then delete one chosen row.
        log.findViewById(R.id.delete_call_log).performClick();
        page.findViewById(R.id.edit_option_select_all).performClick();
        log.findViewById(R.id.delete_call_log).performClick();
        log.findViewById(R.id.delete_call_log).performClick();
        ((CheckBox) row(lists[0], 0).findViewById(R.id.item_select)).setChecked(true);
        page.findViewById(R.id.take_action).performClick();
        assertTrue(host.waitFor(() -> count(lists[0]) < 12));
        assertEquals(11, count(lists[0]));
    }
}
