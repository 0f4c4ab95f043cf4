package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the platform's Contacts provider (authority com.android.contacts), which the host registers. It keeps
 * the contacts of its data file (one "name;number[;number...]" per line) in an in-memory SQLite database and answers
 * the queries the app makes with their projection, selection and sort order: Contacts.CONTENT_URI (_id, display_name,
 * photo_id, has_phone_number, starred) and Phone.CONTENT_URI (_id, contact_id, display_name, data1 the number, data2
 * the type). Other queries get no cursor, as from a platform without contacts.
 */
public final class StandInContacts extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts(_id INTEGER PRIMARY KEY, display_name TEXT, photo_id INTEGER, has_phone_number INTEGER,"
                + " starred INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE phones(_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, data2 INTEGER DEFAULT 2)");
        db.execSQL("CREATE VIEW phone_view AS SELECT phones._id, contact_id, display_name, data1, data2 FROM phones"
                + " JOIN contacts ON contacts._id = contact_id");
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/standin/contacts.txt"))) {
                if (line.startsWith("#")) continue;
                String[] fields = line.split(";");
                ContentValues contact = new ContentValues();
                contact.put("display_name", fields[0]);
                contact.put("has_phone_number", fields.length > 1 ? 1 : 0);
                long id = db.insert("contacts", null, contact);
                for (int i = 1; i < fields.length; i++) {
                    ContentValues phone = new ContentValues();
                    phone.put("contact_id", id);
                    phone.put("data1", fields[i]);
                    db.insert("phones", null, phone);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.equals(Phone.CONTENT_URI) ? "phone_view" : uri.equals(Contacts.CONTENT_URI) ? "contacts" : null;
        return table == null ? null : db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
