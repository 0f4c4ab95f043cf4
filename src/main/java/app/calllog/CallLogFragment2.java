/*
 * Shows the call log as a paged list backed by a database cursor, with date headers, per-row name
 * and photo lookups, and a selection mode for deleting entries. A loader fetches loaderPage × 50
 * rows, and binding the last row restarts the loader for a bigger page until a load brings no new
 * rows. Row binding posts lookup tasks to a main-thread handler and attaches click and check
 * listeners that share the fragment's selectedIds list. onCreateView must run before
 * onActivityCreated, which builds the handler, list and adapter and then posts the first loader
 * start.
 */
package app.calllog;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.mobiledialerplus.R;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.dialer.db.CallLogDatabase;
import contacts.loader.CallLogLoader;
import widget.BaseCursorAdapter;

public class CallLogFragment2 extends Fragment implements
        LoaderManager.LoaderCallbacks, View.OnClickListener {
	private ListView listView = null;
	CallLogAdapter adapter;
	private Handler handler = null;
	private int firstVisiblePosition = 0;
	private int loaderPage = 1;// used for limiting database access
	private int cursorCount = 0;// total number of records in cursor
	/**
	 * Row count from the previous finished load. onLoadFinished compares it with cursorCount to
	 * tell whether paging brought new rows.
	 */
	private int lastCursorCount = 0;
	private int firstVisibleTop = 0;
	/**
	 * Set once a load returns no more rows than the one before, which stops bindView from
	 * restarting the loader at the end of the list.
	 */
	private boolean reachedEnd = false;
	/**
	 * Call ids ticked in selection mode. It is created in onCreateView and read by bindView, the
	 * select-all box, SelectionCheckListener and the delete button.
	 */
	ArrayList<Long> selectedIds = null;
	/**
	 * Cursor from the latest background load. The select-all handler walks it and
	 * toggleSelectionMode checks its size.
	 */
	private Cursor cursor = null;
	private boolean selectionMode = false;
	private ViewGroup rootView = null;
	/**
	 * Static, so it holds the last instance state seen by any instance. newView passes it to
	 * getLayoutInflater.
	 */
	private static Bundle savedState;
	CheckBox selectAllCheckBox;
	private LinearLayout selectAllHeader;

	/**
	 * Dials through the parent of this fragment's activity. That parent must be a RootActivity, or
	 * the cast throws ClassCastException.
	 */
	static void dialFromLog(CallLogFragment2 _this, String number) {
		((RootActivity) _this.getActivity().getParent()).dialNumber(number);
	}

	/**
	 * Per-row view references, stored as the row view's tag, plus the call id of the row currently
	 * bound, which SelectionCheckListener reads.
	 */
	static final class ViewHolder {
		CheckBox checkBox;
		ImageView typeIcon, contactImage;
		TextView dateHeader, nameText, numberText, timeText, durationText;
		LinearLayout itemLayout;
		LinearLayout headerSpec;
		boolean headerVisible;
		long callId;
	}

	/**
	 * Cursor adapter for call-log rows. Its caches last as long as the adapter and map each number
	 * to the name or photo found, null included, so a number is resolved only once.
	 */
	final class CallLogAdapter extends BaseCursorAdapter {

		public CallLogAdapter() {
			super(getActivity(), null, false);
		}

		HashMap<String, String> nameCache = new HashMap<String, String>();
		HashMap<String, Bitmap> photoCache = new HashMap<String, Bitmap>();
		// outer fragment, used by the posted lookup tasks and listeners
		final CallLogFragment2 fragment = CallLogFragment2.this;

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

			holder.headerVisible = needsDateHeader(cursor);

			// Records the scroll position on every bind, so onLoadFinished can restore it after a
			// larger page replaces the cursor.
			firstVisiblePosition = listView.getFirstVisiblePosition();
			View my_view = listView.getChildAt(0);
			firstVisibleTop = my_view == null ? 0 : my_view.getTop();

			// To set check box in all the list
			if (selectionMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
				holder.checkBox.setChecked(false);
			}

			// to handle end of list reached
			if (cursor.getPosition() == cursorCount - 1) {
				if (!reachedEnd) {
					getLoaderManager().restartLoader(0, null, CallLogFragment2.this);
				}
			}

			if (holder.headerVisible) {
				holder.headerSpec.setVisibility(View.VISIBLE);
				String logSummery = "";
				String strDateForm = "dd, MMM yyyy";

				SimpleDateFormat formatter = new SimpleDateFormat(strDateForm);
				long current = cursor.getLong(cursor.getColumnIndex("date"));
				Date date = new Date(current);
				String strDate = formatter.format(date);

				// Compares formatted day strings, so calls on different calendar days get
				// different headers. The yesterday test formats the moment 24 hours before now.
				if (strDate.equals(formatter.format(new Date()))) {
					logSummery = getString(R.string.today);
				} else if (strDate.equals(formatter.format(new Date(System
						.currentTimeMillis() - 24 * 60 * 60 * 1000)))) {
					logSummery = getString(R.string.yesterday);
				} else {
					logSummery = strDate;
				}
				holder.dateHeader.setText(logSummery);
			} else {
				holder.headerSpec.setVisibility(View.GONE);
			}

			final String number = cursor.getString(cursor
					.getColumnIndex("number"));
			String duration = cursor.getString(cursor
					.getColumnIndex("duration"));
			int mininsec = cursor.getInt(cursor
					.getColumnIndex("mininsec"));
			int type = cursor.getInt(cursor
					.getColumnIndex("type"));
			long date = cursor.getLong(cursor
					.getColumnIndex("date"));
			holder.callId = cursor.getLong(cursor
					.getColumnIndex("_id"));

			// set selected and unselected
			if (selectedIds.contains(holder.callId)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			DateFormat format = DateFormat
					.getTimeInstance(DateFormat.SHORT);
			String time = format.format(new Date(date));
			holder.timeText.setText(time);

			// Type 1 is incoming, 0 is outgoing and 2 is missed. Any other value sets no icon,
			// leaving the view's background as it was.
			if (type == 1) {
				holder.typeIcon
						.setBackgroundResource(android.R.drawable.sym_call_incoming);
			} else if (type == 0) {
				holder.typeIcon
						.setBackgroundResource(android.R.drawable.sym_call_outgoing);
			} else if (type == 2) {
				holder.typeIcon
						.setBackgroundResource(android.R.drawable.sym_call_missed);
			}

			// Both tasks run later on the handler's thread, after this bind returns. They capture
			// this number and holder and fill the name, number and photo views when they run.
			handler.post(new NameLookupTask(this, number, holder));

			handler.post(new PhotoLookupTask(this, number, holder));

			// The duration column is read as text and must parse as a long, or
			// NumberFormatException is thrown.
			long duration_ = Long.parseLong(duration);
			holder.durationText.setText(DurationFormatter.format(
					mininsec, duration_).toString());

			holder.itemLayout.setOnClickListener(new CallBackClickListener(this, number, holder));

			// long clicks are not consumed here
			holder.itemLayout.setOnLongClickListener(new NoOpLongClickListener2());

			holder.checkBox.setOnCheckedChangeListener(new SelectionCheckListener(this));
		}

		@Override
		public final View newView(Context context, Cursor cursor, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			// Inflated without a parent. newView only caches view references and an initial header
			// flag, and bindView fills in the data.
			View view = getLayoutInflater(savedState).inflate(
					R.layout.calllog_items, null);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) view.findViewById(R.id.item_select);
			holder.itemLayout = (LinearLayout) view.findViewById(R.id.log_item);
			holder.headerVisible = needsDateHeader(cursor);
			holder.dateHeader = (TextView) view.findViewById(R.id.header);
			holder.nameText = (TextView) view.findViewById(R.id.pcl_name);
			holder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
			holder.numberText = (TextView) view.findViewById(R.id.pcl_number);
			holder.timeText = (TextView) view.findViewById(R.id.pcl_time);
			holder.contactImage = (ImageView) view
					.findViewById(R.id.contact_image);
			holder.headerSpec = (LinearLayout) view
					.findViewById(R.id.header_spec);
			holder.durationText = (TextView) view
					.findViewById(R.id.pcl_duration);
			view.setTag(holder);
			return view;
		}

		/**
		 * Returns true when the row starts a new day. It steps the cursor back one row to format
		 * that row's date, then restores the position. At position 0 the move fails, prevDate
		 * stays empty and a header is shown; two rows on the same day give equal strings, so the
		 * second gets no header.
		 */
		public final boolean needsDateHeader(Cursor cursor) {
			int pstn = cursor.getPosition();
			String prevDate = "";
			Format f = new SimpleDateFormat("dd, MMM yyyy");
			String strCur = f.format(cursor.getLong(cursor
					.getColumnIndex("date")));
			if (cursor.moveToPosition(pstn - 1)) {
				prevDate = f.format(cursor.getLong(cursor
						.getColumnIndex("date")));
			}
			cursor.moveToPosition(pstn);
			String strPrev = prevDate;
			return strPrev.equalsIgnoreCase("")
					|| !strCur.equalsIgnoreCase(strPrev) ? true : false;
		}

	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		savedState = savedInstanceState;
		// Created here on the main thread, so the lookup tasks and the loader start all run on it.
		handler = new Handler();
		listView = (ListView) rootView.findViewById(R.id.list_call_logs);
		adapter = new CallLogAdapter();
		listView.setAdapter(adapter);
		registerForContextMenu(listView);
		// Starting the loader is posted rather than done inline, so it runs after this callback
		// returns.
		handler.post(new LoaderStarter(this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.take_action) {
			String ids = "";
			// Joins ids with commas, for example [3, 7, 9] becomes "3,7,9". An empty selection
			// gives an empty string.
			for (int i = 0; i < selectedIds.size(); i++) {
				if (ids.length() == 0) {
					ids = "" + selectedIds.get(i);
				} else {
					ids = ids + "," + selectedIds.get(i);
				}
			}

			// With select-all ticked, the whole log is deleted rather than only the listed ids.
			if (selectAllCheckBox.isChecked()) {
				CallLogDatabase.getInstance(getActivity()).deleteAllCallLogs();
			} else {
				CallLogDatabase.getInstance(getActivity()).deleteCallLogs(ids);
			}
			selectAllHeader.setVisibility(View.GONE);
			selectAllCheckBox.setChecked(false);
			adapter.notifyDataSetChanged();
			exitSelectionMode();
		}
	}

	@Override
	public final void onLoadFinished(Loader loader, Object c) {
		Cursor cook = (Cursor) c;
		adapter.changeCursor(cook);

		// only gonna listen to end of list when new records are added
		// otherwise afterwards when active again it will go to fetch new
		// cursor
		if (cursorCount != lastCursorCount) {
			// New rows arrived, so this restores the scroll position saved in bindView and moves
			// to the next page size. Example: loads of 50 and then 73 rows leave loaderPage at 3;
			// a following request for 150 that still returns 73 sets reachedEnd.
			listView.setSelectionFromTop(firstVisiblePosition,
					firstVisibleTop);
			lastCursorCount = cursorCount;
			loaderPage = loaderPage + 1;
			reachedEnd = false;
		} else {
			reachedEnd = true;
		}
	}

	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CallLogLoader callLogLoader = new CallLogLoader(getActivity()) {
			@Override
			public final Object loadInBackground() {
				// Runs off the main thread and writes the shared cursor and cursorCount fields
				// that onLoadFinished, bindView and the select-all handler read. On SQLException
				// the field keeps the previous cursor, which is returned again.
				try {
					CallLogDatabase db = CallLogDatabase
							.getInstance(getContext());
					cursor = db.getCallLogs(loaderPage * 50);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				if (cursor != null) {
					cursorCount = cursor.getCount();
					registerObserver(cursor,
							CallLogDatabase.CALL_LOG_URI);
				}
				return cursor;
			}
		};

		return callLogLoader;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup c,
			Bundle savedInstanceState) {
		savedState = savedInstanceState;
		rootView = (ViewGroup) inflater.inflate(R.layout.calllog_main, null);
		Button takeAction = (Button) rootView.findViewById(R.id.take_action);
		takeAction.setOnClickListener(this);
		selectAllHeader = (LinearLayout) rootView
				.findViewById(R.id.select_all_header);
		selectAllCheckBox = (CheckBox) rootView
				.findViewById(R.id.edit_option_select_all);
		selectAllCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checkbox has already toggled when this runs, so isChecked reports the new
				// state.
				if (selectAllCheckBox.isChecked()) {
					selectAllCheckBox.setChecked(true);
					// Collects the _id of all cursorCount rows, then puts the cursor back on the
					// first row.
					cursor.moveToFirst();
					selectedIds.clear();
					for (int i = 0; i < cursorCount; i++) {
						selectedIds.add(cursor.getLong(cursor
								.getColumnIndex("_id")));
						cursor.moveToNext();
					}
					cursor.moveToFirst();
				} else {
					selectAllCheckBox.setChecked(false);
					selectedIds.clear();
				}
				adapter.notifyDataSetChanged();
			}
		});

		// Created here, before any row is bound, because bindView and the listeners use it without
		// a null check.
		selectedIds = new ArrayList<Long>();

		return rootView;
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		adapter.changeCursor(null);
	}

	/**
	 * Clears the ticks, hides the select-all header and restores the delete icon in the activity.
	 * It does nothing when selection mode is already off.
	 */
	public final void exitSelectionMode() {
		if (selectionMode) {
			selectionMode = false;
			selectedIds.clear();
			selectAllHeader.setVisibility(View.GONE);
			getActivity().findViewById(R.id.delete_call_log)
					.setBackgroundResource(android.R.drawable.ic_menu_delete);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Entering selection mode swaps the activity's delete icon, and exitSelectionMode swaps it
	 * back.
	 */
	public final void toggleSelectionMode() {

		if (!selectionMode) {
			// Selection mode is entered only when there are rows and a cursor has been loaded.
			if (cursor != null && cursor.getCount() != 0) {
				selectionMode = true;
				selectAllHeader.setVisibility(View.VISIBLE);
				selectAllCheckBox.setChecked(false);
				getActivity().findViewById(R.id.delete_call_log)
						.setBackgroundResource(android.R.drawable.ic_delete);
				adapter.notifyDataSetChanged();
			}
		} else {
			exitSelectionMode();
		}
	}

	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.delete_item:
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			if (info != null) {
				// The id the adapter reports for the long-pressed row, passed on as a one-item id
				// list.
				long id = info.id;
				CallLogDatabase db = CallLogDatabase
						.getInstance(getActivity());
				db.deleteCallLogs("" + id);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.context_menu_edit_options, menu);
	}

	/**
	 * A selection never survives the fragment coming back to the foreground.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		exitSelectionMode();
	}
}
