package app.dialer.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the screens read from the app's database, by group of tables. */
@RunWith(RobolectricTestRunner.class)
public class CallLogDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CallLogDatabase db = CallLogDatabase.getInstance(context);

    @After
    public void closeDatabase() {
        db.close();
    }

    // Rows nothing in the app writes yet (call log, mobile money) go straight into the file.
    private long insertRow(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        DatabaseHelper raw = new DatabaseHelper(context);
        long id = raw.getWritableDatabase().insert(table, null, values);
        raw.close();
        return id;
    }

    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<String>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        cursor.close();
        return values;
    }

    @Test
    public void callLogListsLatestFirstShowsMissedAndDeletesByIds() {
        long out = insertRow("log", "number", "111", "type", 0, "date", 1000, "duration", 30);
        long missed = insertRow("log", "number", "222", "type", 2, "date", 3000, "duration", 0);
        long in = insertRow("log", "number", "111", "type", 1, "date", 2000, "duration", 45);

        Cursor all = db.getCallLogs(50);
        assertTrue(all.moveToFirst());
        // The fresh file went through the upgrade chain, so mininsec exists with its default.
        assertEquals(60, all.getInt(all.getColumnIndexOrThrow("mininsec")));
        assertEquals(0L, Long.parseLong(all.getString(all.getColumnIndexOrThrow("duration"))));
        assertEquals(Arrays.asList("3000", "2000", "1000"), column(all, "date"));
        assertEquals(Arrays.asList("2"), column(db.getMissedCallLogs(50), "type"));
        assertEquals(Arrays.asList("1", "0"), column(db.getCallLogsForNumber(50, "111"), "type"));
        assertEquals(2, column(db.getCallLogs(2), "_id").size());
        assertEquals("111", db.getLastDialedNumber());
        assertEquals(Arrays.asList("222", "111"), db.getLastCallContacts());

        final boolean[] notified = {false};
        context.getContentResolver().registerContentObserver(CallLogDatabase.CALL_LOG_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                notified[0] = true;
            }
        });
        db.deleteCallLogs(out + "," + missed);
        assertTrue("loaders watching the call log are told", notified[0]);
        assertEquals(Arrays.asList(String.valueOf(in)), column(db.getCallLogs(50), "_id"));
        db.deleteAllCallLogs();
        assertEquals("", db.getLastDialedNumber());
    }

    private static TopupEntry sms(String number, String content, int status, long time) {
        TopupEntry entry = new TopupEntry();
        entry.topupId = number;
        entry.number = content;
        entry.status = (short) status;
        entry.time = time;
        return entry;
    }

    @Test
    public void smsHistoryHasOneThreadPerNumber() {
        db.saveEntry(sms("8801", "first", 0, 1000));
        db.saveEntry(sms("8802", "other", 1, 2000));
        db.saveEntry(sms("8801", "last", 0, 3000));

        Cursor latest = db.queryLatest(50);
        assertTrue(latest.moveToFirst());
        assertEquals("last", latest.getString(latest.getColumnIndexOrThrow("content")));
        assertEquals(Arrays.asList("8801", "8802"), column(latest, "number"));
        String firstId = column(db.queryMessages("8801"), "_id").get(0);
        assertEquals(Arrays.asList("first", "last"), column(db.queryMessages("8801"), "content"));

        db.deleteMessage(firstId);
        assertEquals(Arrays.asList("last"), column(db.queryMessages("8801"), "content"));
        db.deleteNumbers("8801,8802");
        assertEquals(0, column(db.queryLatest(50), "number").size());
        assertEquals("88017", db.normalizeNumber("+880 17"));
        assertEquals("88017", db.normalizeNumber("0088017"));
        assertNull(db.normalizeNumber(null));
    }

    // As DialerService fills it: see MessageEntry for the field-to-column swap.
    private static MessageEntry message(String callId, String number, String groupId, boolean incoming, String text, long date) {
        MessageEntry entry = new MessageEntry();
        entry.notification = callId;
        entry.number = number;
        entry.callerId = groupId;
        entry.messageType = (short) (incoming ? 1 : 0);
        entry.rowId = (short) (incoming ? 200 : -1);
        entry.deliveryStatus = (short) (incoming ? 0 : 1);
        entry.messageContent = text;
        entry.date = date;
        return entry;
    }

    @Test
    public void chatCountsUnreadIncomingUntilMarkedRead() {
        db.insertMessage(message("c1", "8801", "", true, "hello", 1000));
        db.insertMessage(message("c2", "8801", "", false, "hi back", 2000));
        db.insertMessage(message("c3", "8801", "", false, "still there?", 2500));
        db.insertGroupMessage(message("c4", "8802", "g1", true, "group hello", 3000));

        assertEquals(2, db.getUnreadCount());
        assertEquals(1, db.getUnreadCountForNumber("8801"));
        assertEquals(1, db.getUnreadCountForGroup("g1"));
        Cursor history = db.getMessageHistory();
        assertTrue(history.moveToFirst());
        assertEquals("g1", history.getString(history.getColumnIndexOrThrow("groupid")));
        assertTrue(history.moveToNext());
        assertTrue(history.isNull(history.getColumnIndexOrThrow("groupid")));
        assertEquals("still there?", history.getString(history.getColumnIndexOrThrow("messagecontent")));
        assertEquals(Arrays.asList("8802", "8801"), column(history, "number"));
        assertEquals(Arrays.asList("g1"), column(db.getMessages(), "groupid"));
        assertEquals(Arrays.asList("8801"), column(db.searchMessageHistory("back"), "number"));
        assertEquals(0, column(db.searchMessages("back"), "number").size());
        assertEquals(Arrays.asList("hi back", "still there?"), column(db.queryMessages(2, "8801"), "messagecontent"));

        db.updateMessageStatus("c2", 200, "");
        assertEquals(Arrays.asList("200", "-1"), column(db.queryMessages(2, "8801"), "deliverystatus"));
        db.flushPending();
        assertEquals(Arrays.asList("200", "404"), column(db.queryMessages(2, "8801"), "deliverystatus"));
        db.markNumberAsRead("8801");
        db.markGroupAsRead("g1");
        assertEquals(0, db.getUnreadCount());
        db.deleteMessage("8801", 1000L);
        db.deleteMessagesOfGroups("g1");
        assertEquals(Arrays.asList("8801"), column(db.getMessageHistory(), "number"));

        db.addRecipient("8801");
        assertTrue(db.isInaani("008801"));
        assertEquals("8801", db.toCallNumber("008801"));
        assertEquals("0177", db.toCallNumber("0177"));
        assertEquals(4, db.getPresenceStatus("8801"));
        assertEquals(Arrays.asList("8801"), column(db.getImsFriends(), "number"));
    }

    @Test
    public void groupsKeepNameMembersAndFlags() {
        assertFalse(db.groupExists("g1"));
        assertEquals(0, db.getGroupMembers("g1").length);
        db.createGroup("g1", "Team", "8801,8802,8803", 1);
        assertTrue(db.groupExists("g1"));
        assertEquals("Team", db.getGroupName("g1"));
        assertArrayEquals(new String[]{"8801", "8802", "8803"}, db.getGroupMembers("g1"));
        assertEquals(1, db.getManageMembersFlag("g1"));
        assertEquals(1, db.getSendMessagesFlag("g1"));

        db.updateGroup("c9", "g1", "Renamed", 0, 0);
        assertEquals("Renamed", db.getGroupName("g1"));
        assertEquals(0, db.getManageMembersFlag("g1"));
        assertEquals(0, db.getSendMessagesFlag("g1"));
        db.addGroupEvent("c10", "g1", "A group has been created");
        assertEquals(Arrays.asList("2"), column(db.queryGroupMessages(50, "g1"), "messagetype"));
        assertEquals(0, db.getUnreadCountForGroup("g1"));
        db.deleteAllGroupMessages();
        assertEquals(0, column(db.getMessages(), "groupid").size());
    }

    @Test
    public void topUpAndMobileMoneyPendingUntilStatusArrives() {
        MobileMoneyEntry topUp = new MobileMoneyEntry();
        topUp.transactionId = 5;
        topUp.number = "8801";
        topUp.amount = "10";
        topUp.status = 2;
        topUp.date = 1000;
        db.addTopUp(topUp);
        topUp.transactionId = 6;
        topUp.status = 1;
        db.addTopUp(topUp);
        assertArrayEquals(new String[]{"5"}, db.getPendingTopUpIds());
        db.updateTopUpStatus(5, 0);
        assertEquals(0, db.getPendingTopUpIds().length);
        assertEquals(Arrays.asList("10", "10"), column(db.getTopUpLog(), "amount"));

        insertRow("mobilemoneylog", "transactionid", 7, "number", "8802", "amount", "20", "status", 3, "date", 2000);
        assertArrayEquals(new String[]{"7"}, db.getPendingTransactionIds());
        db.updateTransactionStatus(7, 1);
        assertEquals(0, db.getPendingTransactionIds().length);
        assertEquals(Arrays.asList("1"), column(db.getTransactionCursor(), "status"));
    }
}
