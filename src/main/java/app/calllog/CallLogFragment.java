/*
 * Shows the call log from CallLogDatabase in a ListView that grows 50 rows at a time, with day
 * headers, tap-to-dial rows and a multi-select delete mode. onActivityCreated attaches a
 * CallLogAdapter and posts InitLoaderTask to start the loader. The loader's loadInBackground
 * queries page*50 rows into the shared cursor and rowCount, and onLoadFinished hands the cursor to
 * the adapter, then either advances page or sets allLoaded. bindView restarts the loader when the
 * last loaded row is bound, so scrolling to the end asks for the next page. selectionMode and
 * selectedIds are shared with the row listeners, the select-all box and the delete button.
 */
package app.calllog;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.phonebook.MobileAdsInitListener;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.itelmobiledialer.util.ImageUtil;
import com.elvalio.mobiledialerplus.R;

import contacts.ContactLookup;
import app.dialer.db.CallLogDatabase;
import contacts.loader.CallLogLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements the raw LoaderCallbacks type, so onLoadFinished receives an Object and casts it to
 * Cursor.
 */
public class CallLogFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Static, so the last bundle passed to onCreateView or onActivityCreated is shared by all
     * instances; newView passes it to getLayoutInflater.
     */
    private static Bundle savedState;
    private LinearLayout adContainer;
    CallLogAdapter adapter;
    private AdView adView;
    /**
     * Set when a load returns the same row count as the previous one; while true, bindView stops
     * asking for more pages.
     */
    private boolean allLoaded = false;
    /**
     * Written by the loader's loadInBackground and read by select-all, toggleSelectionMode and
     * EmptyViewTask; the adapter gets the same cursor through changeCursor.
     */
    Cursor cursor = null;

    /**
     * Per-row view references, stored as the row view's tag; id holds the _id of the bound row and
     * is what SelectionChangeListener adds to or removes from selectedIds.
     */
    static final class ViewHolder {
        ImageView contactImage;
        ImageView typeIcon;
        LinearLayout logItem;
        TextView headerText;
        CheckBox selectBox;
        TextView nameView;
        boolean showHeader;
        TextView numberView;
        long id;
        TextView durationView;
        TextView timeView;
        LinearLayout headerSpec;

        ViewHolder() {
        }
    }

    final class CallLogAdapter extends CursorAdapter {
        // outer fragment, used by the row listeners
        final CallLogFragment fragment = CallLogFragment.this;

        public CallLogAdapter() {
            // Starts with no cursor and with auto-requery off; rows appear only after
            // onLoadFinished calls changeCursor.
            super(CallLogFragment.this.getActivity(), null, false);
            new HashMap();
            new HashMap();
        }

        @Override
        public final void bindView(View view, Context context, Cursor cursor) {
            long callTime;
            int minInSec;
            int callType;
            String number;
            String duration;

            Date date;
            TextView textView;
            int color;

            if (cursor != null) {
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                // Recomputed on every bind because a recycled row view can be bound to a different
                // position than the one it was created for.
                viewHolder.showHeader = isFirstOfDay(cursor);

                // remember the scroll position so it can be restored after the next page is loaded
                savedFirstPosition = listView.getFirstVisiblePosition();
                View childAt = listView.getChildAt(0);
                // Offset of the first visible child, or 0 when the list has no children yet;
                // onLoadFinished uses both values to keep the scroll position.
                savedTop = childAt == null ? 0 : childAt.getTop();

                // Out of selection mode, the box is hidden and also unchecked, so a recycled row
                // never shows a stale check.
                if (selectionMode) {
                    viewHolder.selectBox.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.selectBox.setVisibility(View.GONE);
                    viewHolder.selectBox.setChecked(false);
                }

                // the last loaded row is shown: load the next page
                if (cursor.getPosition() == rowCount - 1 && !allLoaded) {
                    // Example: the first load asks for 50 rows and onLoadFinished raises page to
                    // 2; binding row 49 restarts the loader, which asks for 100. With only 30
                    // rows, binding row 29 triggers a load that still returns 30, so allLoaded
                    // turns true.
                    getLoaderManager().restartLoader(DEFAULT_VALUE, null, CallLogFragment.this);
                }
                if (viewHolder.showHeader) {
                    viewHolder.headerSpec.setVisibility(View.VISIBLE);

                    // The header shows the row's day; it is replaced by the today string when it
                    // matches the current date, or by the yesterday string when it matches the
                    // current time minus 86400000 ms (24 hours).
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd, MMM yyyy");
                    date = new Date(cursor.getLong(cursor.getColumnIndex("date")));
                    String format = simpleDateFormat.format(date);
                    Date date2 = new Date();
                    if (format.equals(simpleDateFormat.format(date2))) {
                        format = getString(R.string.today);
                    } else if (format.equals(simpleDateFormat.format(new Date(System.currentTimeMillis() - 86400000L)))) {
                        format = getString(R.string.yesterday);
                    }
                    viewHolder.headerText.setText(format);
                } else {
                    viewHolder.headerSpec.setVisibility(View.GONE);
                }

                // duration must hold a decimal integer string, because the duration text below
                // parses it with Long.parseLong.
                number = cursor.getString(cursor.getColumnIndex("number"));
                duration = cursor.getString(cursor.getColumnIndex("duration"));
                minInSec = cursor.getInt(cursor.getColumnIndex("mininsec"));
                callType = cursor.getInt(cursor.getColumnIndex("type"));
                callTime = cursor.getLong(cursor.getColumnIndex("date"));
                viewHolder.id = cursor.getLong(cursor.getColumnIndex("_id"));

                // The check state follows selectedIds rather than the recycled view, so a
                // scrolled-in row shows whether its own id is selected.
                if (selectedIds.contains(viewHolder.id)) {
                    viewHolder.selectBox.setChecked(true);
                } else {
                    viewHolder.selectBox.setChecked(false);
                }

                // Style 3 is DateFormat.SHORT, giving only the time of day; the day itself is
                // shown by the header.
                viewHolder.timeView.setText(DateFormat.getTimeInstance(3).format(new Date(callTime)));

                // Type codes: 1 incoming, 0 outgoing, 2 missed, 3 callthrough; any other value
                // sets no icon.
                if (callType == 1) {
                    viewHolder.typeIcon.setBackgroundResource(R.drawable.sym_call_incoming);
                } else if (callType == 0) {
                    viewHolder.typeIcon.setBackgroundResource(R.drawable.sym_call_outgoing);
                } else if (callType == 2) {
                    viewHolder.typeIcon.setBackgroundResource(R.drawable.sym_call_missed);
                } else if (callType == 3) {
                    viewHolder.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);
                }

                // Missed calls (type 2) draw name, number and duration in red; every other type
                // uses black.
                if (callType == 2) {
                    textView = viewHolder.nameView;
                    color = R.color.red;
                } else {
                    textView = viewHolder.nameView;
                    color = R.color.black;
                }
                textView.setTextColor(CallLogFragment.this.getResources().getColor(color));
                viewHolder.numberView.setTextColor(CallLogFragment.this.getResources().getColor(color));
                viewHolder.durationView.setTextColor(CallLogFragment.this.getResources().getColor(color));

                // Names come from ContactLookup.contactNamesMap keyed by the raw number; lastName
                // keeps the text used for the avatar below.
                String contactName1 = ContactLookup.contactNamesMap.get(number);
                lastName = contactName1;

                if (contactName1 != null && !contactName1.equals("")) {
                    viewHolder.nameView.setText(lastName);
                    viewHolder.numberView.setText(number);

                } else {
                    // With no name on record, the number moves into the name slot and the number
                    // slot shows the unknown string.
                    lastName = number;
                    viewHolder.nameView.setText(number);
                    viewHolder.numberView.setText(getString(R.string.unknown));
                }
                String contactImagePath = ContactLookup.contactPhotoUrisMap.get(number);

                // An empty or null photo path is passed on as null, together with the display
                // text.
                if (TextUtils.isEmpty(contactImagePath)) {
                    ImageUtil.loadImage(CallLogFragment.this.getActivity(), null, viewHolder.contactImage, lastName);
                } else {
                    ImageUtil.loadImage(CallLogFragment.this.getActivity(), contactImagePath, viewHolder.contactImage, lastName);
                }
                // Callthrough calls (type 3) format only the duration; the other types also pass
                // the mininsec column to formatDuration.
                viewHolder.durationView.setText((callType == 3 ? DurationFormatter.formatCallthroughDuration(Long.parseLong(duration)) : DurationFormatter.formatDuration(minInSec, Long.parseLong(duration))).toString());
                // Listeners are recreated on each bind so they hold this row's number and holder,
                // not those of the row the view showed before.
                viewHolder.logItem.setOnClickListener(new NumberClickListener(this, number, viewHolder));

                viewHolder.logItem.setOnLongClickListener(new NoOpLongClickListener());
                viewHolder.selectBox.setOnCheckedChangeListener(new SelectionChangeListener(this));
            }
        }

        @Override
        public final boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            new ViewHolder();
            // Inflated with no parent; the ViewHolder is attached as the tag that bindView and
            // SelectionChangeListener read back.
            View inflate = CallLogFragment.this.getLayoutInflater(CallLogFragment.savedState).inflate(R.layout.calllog_items, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.selectBox = (CheckBox) inflate.findViewById(R.id.item_select);
            viewHolder.logItem = (LinearLayout) inflate.findViewById(R.id.log_item);
            // Only an initial value; bindView recomputes it for whatever row the view ends up
            // showing.
            viewHolder.showHeader = isFirstOfDay(cursor);
            viewHolder.headerText = (TextView) inflate.findViewById(R.id.header);
            viewHolder.nameView = (TextView) inflate.findViewById(R.id.pcl_name);
            viewHolder.typeIcon = (ImageView) inflate.findViewById(R.id.pcl_type);
            viewHolder.numberView = (TextView) inflate.findViewById(R.id.pcl_number);
            viewHolder.timeView = (TextView) inflate.findViewById(R.id.pcl_time);
            viewHolder.contactImage = (ImageView) inflate.findViewById(R.id.contact_image);
            viewHolder.headerSpec = (LinearLayout) inflate.findViewById(R.id.header_spec);
            viewHolder.durationView = (TextView) inflate.findViewById(R.id.pcl_duration);
            inflate.setTag(viewHolder);
            return inflate;
        }

        // true when the row starts a new day compared to the previous row
        public final boolean isFirstOfDay(Cursor cursor) {
            String str;
            // Compares this row's day with the previous row's day; at position 0,
            // moveToPosition(-1) returns false, str stays empty and the row gets a header. Two
            // rows on the same calendar day give equal strings, so the second row gets no header.
            int position = cursor.getPosition();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd, MMM yyyy");
            String format = simpleDateFormat.format(cursor.getLong(cursor.getColumnIndex("date")));
            if (cursor.moveToPosition(position - 1)) {
                str = simpleDateFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
            } else {
                str = "";
            }
            // Moving back is required because bindView keeps reading columns from this cursor
            // after calling this method.
            cursor.moveToPosition(position);
            return str.equalsIgnoreCase("") || !format.equalsIgnoreCase(str);
        }

        /**
         * Display text of the row bound last (contact name or number), handed to
         * ImageUtil.loadImage for the avatar.
         */
        String lastName;
    }

    /**
     * Row count of the latest query, set in loadInBackground; lastRowCount is the count at the
     * previous finished load, and the two are compared to detect a new page.
     */
    int rowCount = 0;
    private int lastRowCount = 0;

    /**
     * _id values of the checked rows; created in onCreateView and emptied by select-all,
     * toggleSelectionMode and unchecking select-all.
     */
    ArrayList<Long> selectedIds = null;
    private boolean selectionMode = false;

    private Handler handler = null;
    private int savedFirstPosition = 0;
    private int savedTop = 0;
    /**
     * Number of 50-row pages the next query asks for; starts at 1 and grows in onLoadFinished.
     */
    private int page = 1;
    private ListView listView = null;
    View emptyView;
    CheckBox selectAllBox;
    private ViewGroup rootView = null;
    private LinearLayout selectHeader;

    /**
     * The hosting activity must have a parent that is a RootActivity; the cast fails otherwise.
     */
    static void callNumber(CallLogFragment callLogFragment, String str) {
        ((RootActivity) callLogFragment.getActivity().getParent()).dialNumber(str);
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        savedState = bundle;
        this.handler = new Handler();
        this.listView = (ListView) this.rootView.findViewById(R.id.list_call_logs);
        CallLogAdapter callLogAdapter = new CallLogAdapter();
        this.adapter = callLogAdapter;
        this.listView.setAdapter(callLogAdapter);
        registerForContextMenu(this.listView);
        // Posting defers initLoader until onActivityCreated has returned and the adapter is
        // attached.
        this.handler.post(new InitLoaderTask(this));
    }


    @Override
    public void onClick(View view) {
        // Builds the id list used by deleteCallLogs; for ids 7 and 9 the loop gives "7" and then
        // "7,9". When select-all is checked, the overridable deleteAllCallLogs runs instead of the
        // id list.
        if (view.getId() == R.id.take_action) {
            // comma-separated ids of the selected rows
            String str = "";
            for (int i = 0; i < selectedIds.size(); i++) {
                if (str.length() == 0) {
                    str = "";
                } else {
                    str = str + ",";
                }
                str = str + selectedIds.get(i);
            }
            if (selectAllBox.isChecked()) {
                deleteAllCallLogs(getActivity());
            } else {
                CallLogDatabase.getInstance(getActivity()).deleteCallLogs(str);
            }
            selectHeader.setVisibility(View.GONE);
            selectAllBox.setChecked(false);
            adapter.notifyDataSetChanged();
            exitSelectionMode();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        savedState = bundle;
        // The root view is kept in rootView because onActivityCreated looks up the list in it
        // later.
        this.rootView = (ViewGroup) layoutInflater.inflate(R.layout.calllog_main, null);

        Button button = (Button) this.rootView.findViewById(R.id.take_action);

        this.emptyView = this.rootView.findViewById(R.id.empty_call_log_layout);
        button.setOnClickListener(this);

        selectHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
        selectAllBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking select-all walks rowCount rows from the first one, collecting every
                // _id, and then returns the cursor to the first row; unchecking empties the
                // selection.
                if (selectAllBox.isChecked()) {
                    selectAllBox.setChecked(true);
                    cursor.moveToFirst();
                    selectedIds.clear();
                    for (int i = 0; i < rowCount; i++) {
                        selectedIds.add(Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id"))));
                        cursor.moveToNext();
                    }
                    cursor.moveToFirst();

                } else {
                    selectAllBox.setChecked(false);
                    selectedIds.clear();
                }

                adapter.notifyDataSetChanged();
            }
        });

        selectedIds = new ArrayList<>();

        // The banner is built only when SIPProvider's enableAdMobAd flag is set.
        if (SIPProvider.getInstance().enableAdMobAd) {
            MobileAds.initialize(getActivity(), new MobileAdsInitListener());
            adContainer = rootView.findViewById(R.id.adContainer);
            adView = new AdView(getActivity());
            adView.setAdUnitId(getString(R.string.admob_ad_unit_banner_calllog));
            adContainer.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();

            // banner width in dp, taken from the screen width
            Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            defaultDisplay.getMetrics(metrics);
            // Width in dp, for example 1080 pixels at density 3.0 gives 360.
            int adWidth = (int) (metrics.widthPixels / metrics.density);
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
        }

        return this.rootView;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object obj) {
        Cursor cursor = (Cursor) obj;
        adapter.changeCursor(cursor);
        // a new page brought more rows: restore the scroll position, otherwise everything is loaded
        if (rowCount != lastRowCount) {
            listView.setSelectionFromTop(savedFirstPosition, savedTop);
            lastRowCount = rowCount;
            // Raising page makes the next restart ask for 50 more rows than this load did.
            page++;
            allLoaded = false;
        } else {
            allLoaded = true;

        }
    }

    /**
     * Leaves selectedIds as it is; the refresh hides the row boxes through bindView.
     */
    public final void exitSelectionMode() {
        if (selectionMode) {
            selectionMode = false;
            selectHeader.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Enters selection mode only when the loaded cursor has at least one row, and starts with an
     * empty selection and select-all unchecked.
     */
    public final void toggleSelectionMode() {
        if (!selectionMode) {
            if (cursor != null && cursor.getCount() != 0) {
                selectionMode = true;
                selectHeader.setVisibility(View.VISIBLE);
                selectAllBox.setChecked(false);
                selectedIds.clear();
                adapter.notifyDataSetChanged();
            }
        } else {
            exitSelectionMode();
        }
    }

    @Override
    public final boolean onContextItemSelected(MenuItem menuItem) {
        // Only delete_item is handled here; the menu info id is the row id, which CursorAdapter
        // takes from the _id column, passed as a single-id string in the same form onClick builds.
        if (menuItem.getItemId() != R.id.delete_item) {
            return super.onContextItemSelected(menuItem);
        }
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        if (adapterContextMenuInfo != null) {
            CallLogDatabase.getInstance(getActivity()).deleteCallLogs(adapterContextMenuInfo.id + "");
        }
        return true;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {

        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        getActivity().getMenuInflater().inflate(R.menu.context_menu_edit_options, contextMenu);
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        CallLogLoader loader = new CallLogLoader(getActivity()) {
            @Override
            public final Object loadInBackground() {

                // On SQLException the cursor field keeps the previous load's value, and that
                // cursor is returned again.
                try {
                    // each page adds 50 rows
                    cursor = queryCallLogs(getContext(), page * 50);

                } catch (SQLException e) {
                    e.printStackTrace();
                }

                if (cursor != null) {
                    // rowCount is set here so onLoadFinished can compare it with lastRowCount.
                    rowCount = cursor.getCount();

                    registerObserver(cursor, CallLogDatabase.CALL_LOG_URI);
                }

                // getActivity returns null once the fragment is detached; the empty-view update is
                // sent to the UI thread because it changes a view.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new EmptyViewTask(CallLogFragment.this));
                }
                return cursor;
            }
        };

        return loader;
    }

    /**
     * The rows this list shows; MissedCallLogFragment narrows them to missed calls.
     */
    protected Cursor queryCallLogs(Context context, int limit) {
        // limit is page*50, the most rows this query returns.
        return CallLogDatabase.getInstance(context).getCallLogs(limit);
    }

    // Select-all delete; MissedCallLogFragment deletes only the missed calls.
    protected void deleteAllCallLogs(Context context) {
        CallLogDatabase.getInstance(context).deleteAllCallLogs();
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // The adapter stops holding the old cursor once the loader is reset.
        adapter.changeCursor(null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Returning to the screen always leaves selection mode.
        exitSelectionMode();


    }
}
