/*
 * Shows the call history of one number, taken with its name and photo from the launching intent,
 * as a day-grouped list that grows 50 rows at a time. onCreate fills the contact header, attaches
 * the adapter and posts LoaderStartRunnable, which starts the loader; the loader queries page
 * times 50 rows, onLoadFinished swaps the cursor in and advances page, and binding the last loaded
 * row restarts the loader for the next page. The fields count, lastCount, page and endReached are
 * shared between these steps and decide when paging stops. A long press offers a delete for the
 * row's call log entry.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.dialer.db.CallLogDatabase;
import contacts.loader.CallLogLoader;

import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.mobiledialerplus.R;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class CallLogDetailsActivity extends FragmentActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks {
    TextView displayName;
    TextView displayNumber;
    CallLogAdapter adapter;
    private Cursor cursor = null;
    private ListView listView = null;
    private Handler handler = null;
    /**
     * Scroll position captured on each bind (first visible row and its top offset) and restored
     * after a larger cursor arrives, so swapping the cursor keeps the user where they were.
     */
    private int savedFirstPosition = 0;
    /**
     * Page number, starting at 1; the loader asks for page * 50 rows, so page 1 means 50.
     */
    private int page = 1;
    /**
     * Row count of the latest loaded cursor, written in loadInBackground; lastCount is the count
     * seen by the previous onLoadFinished.
     */
    private int count = 0;
    private int lastCount = 0;
    private int savedTop = 0;
    /**
     * Set when a reload returned no more rows than before, and it stops bindView from restarting
     * the loader.
     */
    private boolean endReached = false;
    private String number = null;
    private String name = null;
    private Bitmap photo = null;
    private ImageView contactImage;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.calllog_details_new);
        number = getIntent().getStringExtra("number");
        name = getIntent().getStringExtra("name");
        photo = (Bitmap) getIntent().getParcelableExtra("photoURI");
        displayName = (TextView) findViewById(R.id.display_name);
        displayNumber = (TextView) findViewById(R.id.display_number);
        contactImage = (ImageView) findViewById(R.id.contact_image);
        findViewById(R.id.ImageViewBack).setOnClickListener(new BackClickListener(CallLogDetailsActivity.this));
        displayNumber.setText(number);
        displayName.setText(name);
        Bitmap bitmap = photo;
        if (bitmap == null) {
            contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            contactImage.setImageBitmap(bitmap);
        }
        handler = new Handler();
        listView = (ListView) findViewById(R.id.list_call_logs);
        adapter = new CallLogAdapter();
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        // Starting the loader is posted to the handler, so it runs on a later turn of the main
        // loop, after onCreate has returned.
        handler.post(new LoaderStartRunnable(CallLogDetailsActivity.this));
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        adapter.changeCursor(cursor);
        // Paging trace with 120 stored calls: the first load returns 50 (lastCount 0), so page
        // becomes 2; binding row 49 reloads 100, page 3; binding row 99 asks for 150 and gets 120,
        // page 4; binding row 119 reloads, gets 120 again, equal to lastCount, so endReached is
        // set and no further reload is made.
        if (count != lastCount) {
            listView.setSelectionFromTop(savedFirstPosition, savedTop);
            lastCount = count;
            page++;
            endReached = false;
        } else {
            endReached = true;
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public final boolean onContextItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.delete_item) {
            return super.onContextItemSelected(menuItem);
        }
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        if (menuInfo != null) {
            // The menu info id is the adapter's item id, which CursorAdapter takes from the _id
            // column, passed as a string to the delete call; a missing menu info still consumes
            // the item.
            CallLogDatabase.getInstance(this).deleteCallLogs("" + menuInfo.id);
        }
        return true;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        getMenuInflater().inflate(R.menu.context_menu_edit_options, contextMenu);
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The loader stores the cursor and its count in activity fields, which onLoadFinished and
        // bindView then read.
        return new CallLogLoader(this) {
            @Override
            public final Object loadInBackground() {
                try {
                    // Each page loads 50 more entries.
                    cursor = CallLogDatabase.getInstance(getContext()).getCallLogsForNumber((page * 50), number);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // count and the observer are updated only when a cursor is present.
                if (cursor != null) {
                    count = cursor.getCount();
                    registerObserver(cursor, CallLogDatabase.CALL_LOG_URI);
                }
                return cursor;
            }
        };
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // changeCursor closes the adapter's old cursor, so the released loader data is no longer
        // held.
        adapter.changeCursor(null);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Child views looked up once in newView and stored as the row's tag, so bindView avoids
     * repeated findViewById calls.
     */
    static final class ViewHolder {
        ImageView contactImage;
        TextView durationView;
        LinearLayout headerSpec;
        CheckBox selectBox;
        TextView typeView;
        TextView headerView;
        boolean showHeader;
        TextView numberView;
        TextView nameView;
        TextView timeView;

        ViewHolder() {
        }
    }

    final class CallLogAdapter extends CursorAdapter {
        final CallLogDetailsActivity activity = CallLogDetailsActivity.this;
        String cachedName;
        Bitmap defaultPhoto;
        HashMap<String, String> nameCache = new HashMap();
        HashMap<String, Bitmap> photoCache = new HashMap();

        @Override
        public final boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public final void bindView(View view, Context context, Cursor cursor) {
            if (cursor == null) {
                return;
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.showHeader = shouldShowHeader(cursor);
            // Every bind records the scroll position, so the values restored in onLoadFinished are
            // those from just before the reload.
            savedFirstPosition = listView.getFirstVisiblePosition();
            View childAt = listView.getChildAt(0);
            int top;
            if (childAt == null) {
                top = 0;
            } else {
                top = childAt.getTop();
            }
            savedTop = top;
            holder.selectBox.setVisibility(View.GONE);
            holder.selectBox.setChecked(false);
            // Reaching the last loaded row loads the next page.
            if (cursor.getPosition() == count - 1 && !endReached) {
                LoaderManager.getInstance(CallLogDetailsActivity.this).restartLoader(0, null, CallLogDetailsActivity.this);
            }
            if (holder.showHeader) {
                holder.headerSpec.setVisibility(View.VISIBLE);
                DateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
                String dateText = dateFormat.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
                // Days are matched by their formatted string: equal to today's gives the today
                // label, equal to the day 86400000 ms (24 hours) before now gives yesterday,
                // otherwise the formatted date stays.
                if (dateText.equals(dateFormat.format(new Date()))) {
                    dateText = getString(R.string.today);
                } else if (dateText.equals(dateFormat.format(new Date(System.currentTimeMillis() - 86400000)))) {
                    dateText = getString(R.string.yesterday);
                }
                holder.headerView.setText(dateText);
            } else {
                holder.headerSpec.setVisibility(View.GONE);
            }
            String string = cursor.getString(cursor.getColumnIndex("number"));
            String string2 = cursor.getString(cursor.getColumnIndex("duration"));
            int minInSec = cursor.getInt(cursor.getColumnIndex("mininsec"));
            int i = cursor.getInt(cursor.getColumnIndex("type"));
            long j = cursor.getLong(cursor.getColumnIndex("date"));
            cursor.getLong(cursor.getColumnIndex("_id"));
            DateFormat timeFormat = new SimpleDateFormat("hh:mm aa");
            holder.timeView.setText(timeFormat.format(new Date(j)));
            // Type codes: 1 incoming, 0 outgoing, 2 missed, 3 paid; any other value leaves the
            // text from the view's previous binding.
            if (i == 1) {
                holder.typeView.setText(R.string.incoming_call);
            } else if (i == 0) {
                holder.typeView.setText(R.string.outgoing_call);
            } else if (i == 2) {
                holder.typeView.setText(R.string.missed_call);
            } else if (i == 3) {
                holder.typeView.setText(R.string.paid_call);
            }
            // Name and photo lookups are posted to the handler, so they fill the row after this
            // bind returns.
            handler.post(new ContactNameRunnable(this, string, holder));
            handler.post(new ContactPhotoTask(this, string, holder));
            // The duration column must hold a decimal integer, since Long.parseLong throws on
            // anything else; paid calls format it alone, other types pass mininsec along with it.
            long duration = Long.parseLong(string2);
            holder.durationView.setText((i == 3 ? DurationFormatter.formatPaidDuration(duration) : DurationFormatter.formatDuration(minInSec, duration)).toString());
        }

        @Override
        public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            new ViewHolder();
            View view = getLayoutInflater().inflate(R.layout.calllog_details_items, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.selectBox = (CheckBox) view.findViewById(R.id.item_select);
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.log_item);
            viewHolder.showHeader = shouldShowHeader(cursor);
            viewHolder.headerView = (TextView) view.findViewById(R.id.header);
            viewHolder.nameView = (TextView) view.findViewById(R.id.pcl_name);
            viewHolder.typeView = (TextView) view.findViewById(R.id.pcl_type);
            viewHolder.numberView = (TextView) view.findViewById(R.id.pcl_number);
            viewHolder.timeView = (TextView) view.findViewById(R.id.pcl_time);
            viewHolder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
            viewHolder.headerSpec = (LinearLayout) view.findViewById(R.id.header_spec);
            viewHolder.durationView = (TextView) view.findViewById(R.id.pcl_duration);
            view.setTag(viewHolder);
            return view;
        }

        // A header is shown when the row's day differs from the previous row's day.
        public final boolean shouldShowHeader(Cursor cursor) {
            // The cursor is moved to the previous row and then back, and restoring the position
            // matters because bindView keeps reading the current row afterwards. For position 0,
            // moveToPosition(-1) returns false, the previous day stays empty, and the first row
            // always gets a header.
            int position = cursor.getPosition();
            Format simpleDateFormat = new SimpleDateFormat("dd, MMM yyyy");
            String format = simpleDateFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
            boolean moveToPosition = cursor.moveToPosition(position - 1);
            String format2 = "";
            if (moveToPosition) {
                format2 = simpleDateFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
            }
            cursor.moveToPosition(position);
            if (format2.equalsIgnoreCase("")) {
                return true;
            }
            return !format.equalsIgnoreCase(format2);
        }

        public CallLogAdapter() {
            // Created without a cursor and without auto-requery, so rows appear only once
            // onLoadFinished calls changeCursor.
            super(CallLogDetailsActivity.this, null, false);
        }
    }
}
