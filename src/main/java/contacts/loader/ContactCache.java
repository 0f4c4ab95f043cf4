package contacts.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.HashMap;

import app.dialer.db.CallLogDatabase;
import app.dialer.db.CallerEntry;

public final class ContactCache {
    private static ContactCache instance = null;

    private CallLogDatabase database;

    private Context context;
    private LoaderManager loaderManager;
    private ContactLoaderCallbacks loaderCallbacks;
    private HashMap<Long, CallerEntry> contactsById = null;
    private HashMap<String, CallerEntry> contactsByNumber = null;
    /**
     * Load state: -1 idle or reset, 1 loading, 0 finished.
     */
    private int loadState = -1;

    private ContactCache(Context context, LoaderManager lm) {
        this.context = context;
        loaderManager = lm;
        database = CallLogDatabase.getInstance(context);
        contactsById = new HashMap<>();
        contactsByNumber = new HashMap<>();

        this.loaderCallbacks = new ContactLoaderCallbacks();
        // Loader id 6276 must match the id checked in the callbacks, or finished results are
        // ignored.
        loaderManager.initLoader(6276, null, loaderCallbacks);
    }

    public static void initialize(Context context, LoaderManager lm) {
        // Only the first call builds the cache; later calls reuse the first context and loader
        // manager.
        if (instance == null) instance = new ContactCache(context, lm);
        else {
            // reinitialize here
            if (instance.loadState == -1) instance.loaderManager.restartLoader(6276, null, instance.loaderCallbacks);
        }
    }

    private final class ContactLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle args) {
            loadState = 1;
            return new CallLogLoader(context) {

                @Override
                public Cursor loadInBackground() {

                    Cursor cursor = null;
                    try {
                        cursor = database.getImsFriends();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    if (cursor == null) {
                        // A failed or empty query yields null, which the finish callback treats as
                        // no rows.
                        return null;
                    }

                    // Touching the count fills the cursor window on the loader thread rather than
                    // on first access in the callback.
                    cursor.getCount();
                    registerObserver(cursor, CallLogDatabase.CONTACTS_URI);
                    return cursor;
                }
            };
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            Cursor cursor = (Cursor) data;
            int id = loader.getId();
            if (6276 == id) {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        CallerEntry entry = new CallerEntry();
                        entry.type = cursor.getInt(cursor.getColumnIndex("_id"));
                        entry.number = cursor.getString(cursor.getColumnIndex("number"));
                        cursor.getInt(cursor.getColumnIndex("presencestate"));
                        cursor.getString(cursor.getColumnIndex("presencenote"));

                        // Each map is locked separately, so a reader may briefly see an entry in
                        // one map but not the other.
                        synchronized (contactsById) {
                            contactsById.put((long) entry.type, entry);
                        }

                        synchronized (contactsByNumber) {
                            // Duplicate numbers keep the last row read, while ids stay unique.
                            contactsByNumber.put(entry.number, entry);
                        }
                    } while (cursor.moveToNext());
                }
                // Marks loading finished even when the cursor was null or empty.
                loadState = 0;
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
            int id = loader.getId();
            if (6276 == id) {
                loadState = -1;
                contactsById.clear();
                contactsByNumber.clear();
            }
        }
    }

}
