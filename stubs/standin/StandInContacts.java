package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the platform's Contacts provider (authority com.android.contacts, and the legacy "contacts" for a
 * picked phone, phones/&lt;id&gt;: number and name): the host's part, which the test host registers. It keeps contacts, raw contacts and data rows in an in-memory SQLite database, starting with the contacts
 * of its data file (one "name;number[;number...]" per line), and answers what the app asks, with its projection,
 * selection and sort order: Contacts (all, one by id, filter by name), Phone numbers, Data rows (all or one),
 * PhoneLookup by number (digits compared), RawContacts; inserts of raw contacts and data rows (a raw contact becomes
 * a contact of its own, named by its StructuredName row or else its number, or joins the contact of that name) and
 * updates of contacts (STARRED). Photos: none.
 */
public final class StandInContacts extends ContentProvider {
    private static final int CONTACTS = 1, CONTACT = 2, CONTACT_FILTER = 3, PHONES = 4, DATA = 5, DATA_ROW = 6, LOOKUP = 7,
            RAW_CONTACTS = 8, LEGACY_PHONE = 9;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    // The digits of a stored number, as PhoneLookup compares them.
    private static final String DIGITS = "REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(data1, ' ', ''), '-', ''), '+', ''), '(', ''), ')', '')";
    private SQLiteDatabase db;

    static {
        URIS.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        URIS.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
        URIS.addURI(ContactsContract.AUTHORITY, "contacts/filter/*", CONTACT_FILTER);
        URIS.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        URIS.addURI(ContactsContract.AUTHORITY, "data", DATA);
        URIS.addURI(ContactsContract.AUTHORITY, "data/#", DATA_ROW);
        URIS.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", LOOKUP);
        URIS.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        URIS.addURI("contacts", "phones/#", LEGACY_PHONE);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts(_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT, photo_id INTEGER, photo_uri TEXT,"
                + " photo_thumb_uri TEXT, has_phone_number INTEGER DEFAULT 0, starred INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY, contact_id INTEGER, account_name TEXT, account_type TEXT, sync1 TEXT)");
        db.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
        db.execSQL("CREATE VIEW data_view AS SELECT data._id, raw_contact_id, contact_id, mimetype, data1, data2, data3, display_name, lookup,"
                + " starred, photo_uri, photo_thumb_uri, has_phone_number FROM data JOIN raw_contacts ON raw_contacts._id = raw_contact_id"
                + " JOIN contacts ON contacts._id = contact_id");
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/standin/contacts.txt"))) {
                if (line.startsWith("#")) continue;
                String[] fields = line.split(";");
                long rawContact = ContentUris.parseId(insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
                insertData(rawContact, StructuredName.CONTENT_ITEM_TYPE, fields[0], null);
                for (int i = 1; i < fields.length; i++) {
                    insertData(rawContact, Phone.CONTENT_ITEM_TYPE, fields[i], String.valueOf(Phone.TYPE_MOBILE));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private void insertData(long rawContact, String mimetype, String data1, String data2) {
        ContentValues values = new ContentValues();
        values.put("raw_contact_id", rawContact);
        values.put("mimetype", mimetype);
        values.put("data1", data1);
        values.put("data2", data2);
        insert(ContactsContract.Data.CONTENT_URI, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table, where = null;
        String[] args = {};
        switch (URIS.match(uri)) {
            case CONTACTS:
                table = "contacts";
                break;
            case CONTACT:
                table = "contacts";
                where = "_id = " + ContentUris.parseId(uri);
                break;
            case CONTACT_FILTER:
                table = "contacts";
                where = "display_name LIKE ?";
                args = new String[]{"%" + uri.getLastPathSegment() + "%"};
                break;
            case PHONES:
                table = "data_view";
                where = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'";
                break;
            case DATA:
                table = "data_view";
                break;
            case DATA_ROW:
                table = "data_view";
                where = "_id = " + ContentUris.parseId(uri);
                break;
            case LOOKUP:
                // One row per matching number: the contact's columns, its _id the contact's.
                table = "(SELECT contact_id AS _id, display_name, lookup, starred, photo_uri, photo_thumb_uri, data1 AS number, data2 AS type,"
                        + " data3 AS label, " + DIGITS + " AS digits FROM data_view WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "')";
                where = "digits = ?";
                args = new String[]{uri.getLastPathSegment().replaceAll("\\D", "")};
                break;
            case RAW_CONTACTS:
                table = "raw_contacts";
                break;
            case LEGACY_PHONE:
                table = "(SELECT _id, data1 AS number, display_name AS name FROM data_view WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "')";
                where = "_id = " + ContentUris.parseId(uri);
                break;
            default:
                return null;
        }
        if (selection != null) {
            where = where == null ? selection : "(" + where + ") AND (" + selection + ")";
            String[] all = new String[args.length + (selectionArgs == null ? 0 : selectionArgs.length)];
            System.arraycopy(args, 0, all, 0, args.length);
            if (selectionArgs != null) System.arraycopy(selectionArgs, 0, all, args.length, selectionArgs.length);
            args = all;
        }
        return db.query(table, projection, where, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        if (URIS.match(uri) == RAW_CONTACTS) {
            ContentValues contact = new ContentValues();
            long contactId = db.insert("contacts", "display_name", contact);
            contact.put("lookup", "lookup" + contactId);
            db.update("contacts", contact, "_id = " + contactId, null);
            values.put("contact_id", contactId);
            id = db.insert("raw_contacts", null, values);
        } else if (URIS.match(uri) == DATA) {
            id = db.insert("data", null, values);
            String contact = "(SELECT contact_id FROM raw_contacts WHERE _id = " + values.getAsLong("raw_contact_id") + ")";
            String name = values.getAsString("data1");
            Cursor same = db.rawQuery("SELECT _id FROM contacts WHERE display_name = ? AND _id != " + contact, new String[]{String.valueOf(name)});
            if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype")) && same.moveToFirst()) {
                // A raw contact with the name of a contact joins it, as the platform aggregates them.
                db.execSQL("DELETE FROM contacts WHERE _id = " + contact);
                db.execSQL("UPDATE raw_contacts SET contact_id = " + same.getLong(0) + " WHERE _id = " + values.getAsLong("raw_contact_id"));
            } else if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
                db.execSQL("UPDATE contacts SET display_name = ? WHERE _id = " + contact, new Object[]{name});
            } else if (Phone.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
                // A contact without a name is shown by its number.
                db.execSQL("UPDATE contacts SET has_phone_number = 1, display_name = IFNULL(display_name, ?) WHERE _id = " + contact,
                        new Object[]{name});
            }
            same.close();
        } else {
            return null;
        }
        changed();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (URIS.match(uri) != CONTACTS) {
            return 0;
        }
        int count = db.update("contacts", values, selection, selectionArgs);
        changed();
        return count;
    }

    private void changed() {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
            getContext().getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
