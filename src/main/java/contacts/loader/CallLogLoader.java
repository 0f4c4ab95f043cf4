package contacts.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Base of the app's cursor loaders: a subclass queries in loadInBackground and passes the cursor to
 * registerObserver, so a change notified on the URI (CallLogDatabase writes) loads it again. Raw,
 * because subclasses return the cursor as Object.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class CallLogLoader extends AsyncTaskLoader {
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private Cursor cursor;

    public CallLogLoader(Context context) {
        super(context);
    }

    public void registerObserver(Cursor cursor, Uri uri) {
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        cursor.registerContentObserver(observer);
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) deliverResult(cursor);
        if (takeContentChanged() || cursor == null) forceLoad();
    }

    // Keeps the new cursor and closes the one it replaces.
    @Override
    public void deliverResult(Object data) {
        if (isReset()) {
            if (data != null) ((Cursor) data).close();
            return;
        }
        Cursor old = cursor;
        cursor = (Cursor) data;
        if (isStarted()) super.deliverResult(data);
        if (old != null && old != data) old.close();
    }

    @Override
    protected void onReset() {
        cancelLoad();
        if (cursor != null) cursor.close();
        cursor = null;
    }
}
