package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the platform's Contacts provider (authority com.android.contacts), which the host registers: it
 * answers queries of the phone numbers (ContactsContract.CommonDataKinds.Phone) from its data file, one
 * "name;number" per line, sorted by name. Columns: _id, contact_id, display_name, data1 (the number). Other
 * queries get no cursor, as from a platform without contacts.
 */
public final class StandInContacts extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "contact_id", "display_name", "data1"};
    private List<String> lines;

    @Override
    public boolean onCreate() {
        try {
            lines = Files.readAllLines(Paths.get("stubs/standin/contacts.txt"));
            lines.removeIf(line -> line.startsWith("#"));
            lines.sort(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.equals(Phone.CONTENT_URI)) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(projection == null ? COLUMNS : projection);
        for (int i = 0; i < lines.size(); i++) {
            String[] contact = lines.get(i).split(";");
            Object[] values = {i + 1, i + 1, contact[0], contact[1]};
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : cursor.getColumnNames()) {
                int index = Arrays.asList(COLUMNS).indexOf(column);
                row.add(index < 0 ? null : values[index]);
            }
        }
        return cursor;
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
