package app.dialer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The app's database over DatabaseHelper's tables. Every write notifies the URI of its data, which
 * the loaders' cursors watch (CallLogLoader.registerObserver), so the screens reload.
 */
public final class CallLogDatabase {
    public static final Uri CALL_LOG_URI = Uri.parse("content://app.dialer.db/log");
    public static final Uri SMS_LOG_URI = Uri.parse("content://app.dialer.db/sms_log");
    // Chat messages, group messages and groups.
    public static final Uri MESSAGE_LOG_URI = Uri.parse("content://app.dialer.db/messages");
    // IM friends and their presence (subscriber).
    public static final Uri CONTACTS_URI = Uri.parse("content://app.dialer.db/subscriber");
    public static final Uri TOP_UP_LOG_URI = Uri.parse("content://app.dialer.db/topuplog");
    public static final Uri MOBILE_MONEY_LOG_URI = Uri.parse("content://app.dialer.db/mobilemoneylog");

    // Columns of one conversation row: the latest message of a number or of a group.
    private static final String CONVERSATION = "SELECT _id, number, messagecontent, messagetype, MAX(date) AS date, ";

    private static CallLogDatabase instance;

    private final Context context;
    private final DatabaseHelper helper;

    private CallLogDatabase(Context context) {
        this.context = context;
        this.helper = new DatabaseHelper(context);
    }

    public static synchronized CallLogDatabase getInstance(Context context) {
        if (instance == null) instance = new CallLogDatabase(context.getApplicationContext());
        return instance;
    }

    // Opens (creates or migrates) the file, so later calls do not wait for it.
    public void prepare() {
        helper.getWritableDatabase();
    }

    // The next getInstance opens the file again.
    public void close() {
        synchronized (CallLogDatabase.class) {
            instance = null;
        }
        helper.close();
    }

    // Outgoing chat messages still trying (-1) or pending (100) get no answer once the engine
    // stops, so they are marked failed (404).
    public void flushPending() {
        ContentValues values = new ContentValues();
        values.put("deliverystatus", 404);
        db().update("messages", values, "deliverystatus IN (-1, 100)", null);
        db().update("group_messages", values, "deliverystatus IN (-1, 100)", null);
        changed(MESSAGE_LOG_URI);
    }

    // ---- call log (log); type 0 outgoing, 1 incoming, 2 missed, 3 call-through

    public Cursor getCallLogs(int limit) {
        return db().query("log", null, null, null, null, null, "date DESC", String.valueOf(limit));
    }

    public Cursor getMissedCallLogs(int limit) {
        return db().query("log", null, "type = 2", null, null, null, "date DESC", String.valueOf(limit));
    }

    public Cursor getCallLogsForNumber(int limit, String number) {
        return db().query("log", null, "number = ?", new String[]{number}, null, null, "date DESC", String.valueOf(limit));
    }

    public void deleteCallLogs(String csvIds) {
        deleteIn("log", "_id", csvIds, CALL_LOG_URI);
    }

    public void deleteAllCallLogs() {
        db().delete("log", null, null);
        changed(CALL_LOG_URI);
    }

    public void deleteMissedCallLogs() {
        db().delete("log", "type = 2", null);
        changed(CALL_LOG_URI);
    }

    public void saveEntry(LogEntry call) {
        ContentValues values = new ContentValues();
        values.put("number", call.number);
        values.put("type", call.type);
        values.put("date", call.time);
        values.put("duration", call.duration);
        values.put("mininsec", call.minInSec);
        db().insert("log", null, values);
        changed(CALL_LOG_URI);
    }

    // "" when nothing was dialed yet.
    public String getLastDialedNumber() {
        String[] numbers = column("SELECT number FROM log WHERE type IN (0, 3) ORDER BY date DESC LIMIT 1");
        return numbers.length == 0 ? "" : numbers[0];
    }

    // Each number of the call log once, the latest call first.
    public ArrayList<String> getLastCallContacts() {
        String[] numbers = column("SELECT number FROM log GROUP BY number ORDER BY MAX(date) DESC");
        ArrayList<String> list = new ArrayList<String>();
        Collections.addAll(list, numbers);
        return list;
    }

    // ---- SMS (sms_log); type 0 sent, 1 failed, 2 pending

    public void saveEntry(TopupEntry sms) {
        ContentValues values = new ContentValues();
        values.put("number", sms.topupId);
        values.put("content", sms.number);
        values.put("type", sms.status);
        values.put("date", sms.time);
        db().insert("sms_log", null, values);
        changed(SMS_LOG_URI);
    }

    // One row per number, its latest SMS, the latest thread first.
    public Cursor queryLatest(int limit) {
        return db().rawQuery("SELECT _id, number, content, type, MAX(date) AS date FROM sms_log"
                + " GROUP BY number ORDER BY date DESC LIMIT ?", new String[]{String.valueOf(limit)});
    }

    // The SMS thread of one number, oldest first.
    public Cursor queryMessages(String number) {
        return db().query("sms_log", null, "number = ?", new String[]{number}, null, null, "date");
    }

    // Deletes the SMS of one SMS row.
    public void deleteMessage(String rowId) {
        db().delete("sms_log", "_id = ?", new String[]{rowId});
        changed(SMS_LOG_URI);
    }

    // Deletes the SMS threads of the given numbers.
    public void deleteNumbers(String csvNumbers) {
        deleteIn("sms_log", "number", csvNumbers, SMS_LOG_URI);
    }

    public void deleteAllSms() {
        db().delete("sms_log", null, null);
        changed(SMS_LOG_URI);
    }

    // Digits only, an international "00" dropped: "+880 17" and "0088017" give "88017".
    public String normalizeNumber(String number) {
        if (number == null) return null;
        String digits = number.replaceAll("\\D", "");
        return digits.startsWith("00") ? digits.substring(2) : digits;
    }

    // ---- chat (messages, group_messages); messagetype 0 out, 1 in, 2 system; notification 0 unread

    // A row with the same call id is replaced: each part of a long message comes with the parts
    // joined so far.
    public void insertMessage(MessageEntry entry) {
        db().insertWithOnConflict("messages", null, messageValues(entry), SQLiteDatabase.CONFLICT_REPLACE);
        changed(MESSAGE_LOG_URI);
    }

    public void insertGroupMessage(MessageEntry entry) {
        ContentValues values = messageValues(entry);
        values.put("groupid", entry.callerId);
        db().insertWithOnConflict("group_messages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        changed(MESSAGE_LOG_URI);
    }

    private static ContentValues messageValues(MessageEntry entry) {
        // See MessageEntry for which field goes to which column.
        ContentValues values = new ContentValues();
        values.put("callerid", entry.notification);
        values.put("number", entry.number);
        values.put("messagetype", entry.messageType);
        values.put("deliverystatus", entry.rowId);
        values.put("date", entry.date);
        values.put("messagecontent", entry.messageContent);
        values.put("notification", entry.deliveryStatus);
        values.put("received", System.currentTimeMillis());
        return values;
    }

    // Sets deliverystatus (100 pending, 200 delivered, 404 failed) of the message with this call
    // id; an empty or null groupId means a 1:1 message.
    public void updateMessageStatus(String callId, int status, String groupId) {
        ContentValues values = new ContentValues();
        values.put("deliverystatus", status);
        db().update(TextUtils.isEmpty(groupId) ? "messages" : "group_messages", values, "callerid = ?", new String[]{callId});
        changed(MESSAGE_LOG_URI);
    }

    // A system line (messagetype 2) in the group's chat, already read.
    public void addGroupEvent(String callId, String groupId, String text) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("callerid", callId);
        values.put("groupid", groupId);
        values.put("number", "");
        values.put("messagetype", 2);
        values.put("date", now);
        values.put("messagecontent", text);
        values.put("notification", 1);
        values.put("received", now);
        db().insert("group_messages", null, values);
        changed(MESSAGE_LOG_URI);
    }

    // The conversation list: the latest message of each number and of each group (groupid null
    // for 1:1), the latest first.
    public Cursor getMessageHistory() {
        return conversations(true, null);
    }

    public Cursor searchMessageHistory(String query) {
        return conversations(true, query);
    }

    // The group list: the latest message of each group.
    public Cursor getMessages() {
        return conversations(false, null);
    }

    public Cursor searchMessages(String query) {
        return conversations(false, query);
    }

    // A query keeps the messages whose number or text contains it.
    private Cursor conversations(boolean withNumbers, String query) {
        String where = query == null ? "" : " WHERE number LIKE ? OR messagecontent LIKE ?";
        String like = "%" + query + "%";
        String sql = CONVERSATION + "groupid FROM group_messages" + where + " GROUP BY groupid";
        String[] args = query == null ? null : new String[]{like, like};
        if (withNumbers) {
            sql = CONVERSATION + "NULL AS groupid FROM messages" + where + " GROUP BY number UNION ALL " + sql;
            args = query == null ? null : new String[]{like, like, like, like};
        }
        return db().rawQuery(sql + " ORDER BY date DESC", args);
    }

    // The latest `limit` messages of a chat, oldest first; none for no number (a group not yet
    // created).
    public Cursor queryMessages(int limit, String number) {
        return db().rawQuery("SELECT * FROM (SELECT * FROM messages WHERE number = ? ORDER BY date DESC LIMIT ?)"
                + " ORDER BY date", new String[]{String.valueOf(number), String.valueOf(limit)});
    }

    public Cursor queryGroupMessages(int limit, String groupId) {
        return db().rawQuery("SELECT * FROM (SELECT * FROM group_messages WHERE groupid = ? ORDER BY date DESC LIMIT ?)"
                + " ORDER BY date", new String[]{groupId, String.valueOf(limit)});
    }

    public int getUnreadCount() {
        return queryInt("SELECT (SELECT COUNT(*) FROM messages WHERE notification = 0)"
                + " + (SELECT COUNT(*) FROM group_messages WHERE notification = 0)", 0);
    }

    public int getUnreadCountForNumber(String number) {
        return queryInt("SELECT COUNT(*) FROM messages WHERE notification = 0 AND number = ?", 0, number);
    }

    public int getUnreadCountForGroup(String groupId) {
        return queryInt("SELECT COUNT(*) FROM group_messages WHERE notification = 0 AND groupid = ?", 0, groupId);
    }

    public void markNumberAsRead(String number) {
        markRead("messages", "number", number);
    }

    public void markGroupAsRead(String groupId) {
        markRead("group_messages", "groupid", groupId);
    }

    private void markRead(String table, String column, String value) {
        ContentValues values = new ContentValues();
        values.put("notification", 1);
        db().update(table, values, column + " = ? AND notification = 0", new String[]{value});
        changed(MESSAGE_LOG_URI);
    }

    // Chat rows go by number (or group) and date, since _id is not unique.
    public void deleteMessage(String number, Long date) {
        db().delete("messages", "number = ? AND date = ?", new String[]{number, String.valueOf(date)});
        changed(MESSAGE_LOG_URI);
    }

    public void deleteGroupMessage(String groupId, Long date) {
        db().delete("group_messages", "groupid = ? AND date = ?", new String[]{groupId, String.valueOf(date)});
        changed(MESSAGE_LOG_URI);
    }

    public void deleteMessagesOfNumbers(String csvNumbers) {
        deleteIn("messages", "number", csvNumbers, MESSAGE_LOG_URI);
    }

    public void deleteMessagesOfGroups(String csvGroupIds) {
        deleteIn("group_messages", "groupid", csvGroupIds, MESSAGE_LOG_URI);
    }

    public void deleteAllMessages() {
        db().delete("messages", null, null);
        changed(MESSAGE_LOG_URI);
    }

    public void deleteAllGroupMessages() {
        db().delete("group_messages", null, null);
        changed(MESSAGE_LOG_URI);
    }

    // ---- groups (group_table): members as a comma-separated list in number, creator = may manage
    // members, member = may send

    public boolean groupExists(String groupId) {
        return queryInt("SELECT COUNT(*) FROM group_table WHERE groupid = ?", 0, groupId) > 0;
    }

    // Adds the group, or replaces it when the id is known.
    public void createGroup(String groupId, String groupName, String members, int creator) {
        ContentValues values = new ContentValues();
        values.put("groupid", groupId);
        values.put("groupname", groupName);
        values.put("number", members);
        values.put("creator", creator);
        db().insertWithOnConflict("group_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        changed(MESSAGE_LOG_URI);
    }

    public void updateGroup(String callId, String groupId, String groupName, int creator, int member) {
        ContentValues values = new ContentValues();
        values.put("groupname", groupName);
        values.put("creator", creator);
        values.put("member", member);
        db().update("group_table", values, "groupid = ?", new String[]{groupId});
        changed(MESSAGE_LOG_URI);
    }

    public String getGroupName(String groupId) {
        String[] names = column("SELECT groupname FROM group_table WHERE groupid = ?", groupId);
        return names.length == 0 ? null : names[0];
    }

    // Empty when the group is unknown.
    public String[] getGroupMembers(String groupId) {
        String[] members = column("SELECT number FROM group_table WHERE groupid = ?", groupId);
        return members.length == 0 || members[0].isEmpty() ? new String[0] : members[0].split(",");
    }

    // 1 when the user may add and remove members (the column default is 0).
    public int getManageMembersFlag(String groupId) {
        return queryInt("SELECT creator FROM group_table WHERE groupid = ?", 0, groupId);
    }

    // 1 when the user may send to the group (the column default is 1).
    public int getSendMessagesFlag(String groupId) {
        return queryInt("SELECT member FROM group_table WHERE groupid = ?", 1, groupId);
    }

    // ---- IM friends (subscriber); presencestate 1 online, 2 busy, 3 away, 4 offline

    public Cursor getImsFriends() {
        return db().query("subscriber", null, null, null, null, null, "name, number");
    }

    // Offline for a number that is no friend, or none (a group chat).
    public int getPresenceStatus(String number) {
        return number == null ? 4 : queryInt("SELECT presencestate FROM subscriber WHERE number = ?", 4, number);
    }

    // Whether the number is an IM friend, so a call or chat to it goes through the app.
    public boolean isInaani(String digits) {
        return hasSubscription(normalizeNumber(digits));
    }

    // The friend's number for an IM friend, else the digits as given.
    public String toCallNumber(String digits) {
        return isInaani(digits) ? normalizeNumber(digits) : digits;
    }

    // Someone chatted with becomes an IM friend.
    public void addRecipient(String number) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("lookup_key", "");
        db().insertWithOnConflict("subscriber", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        changed(CONTACTS_URI);
    }

    // An IM friend's presence; the screens reload only when it changed.
    public void updatePresence(String number, int state, String note) {
        ContentValues values = new ContentValues();
        values.put("presencestate", state);
        values.put("presencenote", note);
        if (db().update("subscriber", values, "number = ? AND (presencestate != ? OR IFNULL(presencenote, '') != ?)",
                new String[]{number, String.valueOf(state), note}) > 0) {
            changed(CONTACTS_URI);
        }
    }

    public boolean hasSubscription(String number) {
        return queryInt("SELECT COUNT(*) FROM subscriber WHERE number = ?", 0, number) > 0;
    }

    public void removeSubscription(String number) {
        db().delete("subscriber", "number = ?", new String[]{number});
        changed(CONTACTS_URI);
    }

    // Reloads the screens that show IM friends.
    public void refreshContacts() {
        changed(CONTACTS_URI);
    }

    // ---- top-up (topuplog) and mobile money (mobilemoneylog); status 1 success, 0 failed, else
    // pending

    public void addTopUp(MobileMoneyEntry entry) {
        insertLog("topuplog", "topupid", entry, TOP_UP_LOG_URI);
    }

    public Cursor getTopUpLog() {
        return db().query("topuplog", null, null, null, null, null, "date DESC");
    }

    public String[] getPendingTopUpIds() {
        return column("SELECT topupid FROM topuplog WHERE status NOT IN (0, 1)");
    }

    public void updateTopUpStatus(int topUpId, int status) {
        updateStatus("topuplog", "topupid", topUpId, status, TOP_UP_LOG_URI);
    }

    public void addTransaction(MobileMoneyEntry entry) {
        insertLog("mobilemoneylog", "transactionid", entry, MOBILE_MONEY_LOG_URI);
    }

    private void insertLog(String table, String idColumn, MobileMoneyEntry entry, Uri uri) {
        ContentValues values = new ContentValues();
        values.put(idColumn, entry.transactionId);
        values.put("number", entry.number);
        values.put("amount", entry.amount);
        values.put("status", entry.status);
        values.put("date", entry.date);
        db().insert(table, null, values);
        changed(uri);
    }

    public Cursor getTransactionCursor() {
        return db().query("mobilemoneylog", null, null, null, null, null, "date DESC");
    }

    public String[] getPendingTransactionIds() {
        return column("SELECT transactionid FROM mobilemoneylog WHERE status NOT IN (0, 1)");
    }

    public void updateTransactionStatus(int transactionId, int status) {
        updateStatus("mobilemoneylog", "transactionid", transactionId, status, MOBILE_MONEY_LOG_URI);
    }

    private void updateStatus(String table, String idColumn, int id, int status, Uri uri) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        db().update(table, values, idColumn + " = ?", new String[]{String.valueOf(id)});
        changed(uri);
    }

    // ---- helpers

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private void changed(Uri uri) {
        context.getContentResolver().notifyChange(uri, null);
    }

    // Deletes the rows whose column is one of the comma-separated values, e.g. "3,7,9".
    private void deleteIn(String table, String column, String csv, Uri uri) {
        String[] values = csv.split(",");
        db().delete(table, column + " IN (" + TextUtils.join(",", Collections.nCopies(values.length, "?")) + ")", values);
        changed(uri);
    }

    private int queryInt(String sql, int fallback, String... args) {
        Cursor cursor = db().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : fallback;
        } finally {
            cursor.close();
        }
    }

    // The first column of every row.
    private String[] column(String sql, String... args) {
        Cursor cursor = db().rawQuery(sql, args);
        try {
            String[] values = new String[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) values[i] = cursor.getString(0);
            return values;
        } finally {
            cursor.close();
        }
    }
}
