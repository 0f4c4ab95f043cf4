package common;

import android.database.Cursor;
import android.widget.BaseAdapter;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * List adapter over a log cursor sorted by its "date" column, newest first, with a date header row
 * before each day's rows. View type 0 is a cursor row, 1 a header. headers maps a header position
 * to its date text; sectionOffsets maps a row position to the number of headers above it, so
 * position - offset is the cursor row.
 */
public abstract class CursorAdapterBase extends BaseAdapter {
    protected Cursor dataCursor;
    protected final HashMap<Integer, Integer> sectionOffsets = new HashMap<Integer, Integer>();
    protected final HashMap<Integer, String> headers = new HashMap<Integer, String>();

    public CursorAdapterBase(Cursor cursor) {
        swapCursor(cursor);
    }

    public void swapCursor(Cursor cursor) {
        dataCursor = cursor;
        sectionOffsets.clear();
        headers.clear();
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        String lastDay = null;
        int position = 0;
        do {
            String day = DateFormat.getDateInstance().format(
                    new Date(cursor.getLong(cursor.getColumnIndex("date"))));
            if (!day.equals(lastDay)) {
                headers.put(position++, day);
                lastDay = day;
            }
            sectionOffsets.put(position++, headers.size());
        } while (cursor.moveToNext());
    }

    @Override
    public int getCount() {
        return dataCursor == null ? 0 : dataCursor.getCount() + headers.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return headers.containsKey(position) ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
