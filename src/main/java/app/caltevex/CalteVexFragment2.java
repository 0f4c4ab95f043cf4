/*
 * Shows the message history, one row per number or group, in a list fed by a loader cursor, with
 * text search, a selection mode for deleting conversations and a button that starts a new group
 * message. onCreate starts loader 0 and registers a local broadcast receiver. Each background load
 * reads the search box, queries the call-log database for all or matching history, and stores the
 * cursor and its row count in fields the adapter reads. The adapter binds rows with date headers,
 * caches names and pictures per number, and restarts the loader when the last row binds until a
 * reload brings no new rows. Selected numbers and group ids live in two lists shared by the row
 * checkboxes, the select-all checkbox and the delete action, and hideSelectionMode clears them.
 */
package app.caltevex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.ims.IMSPeopleSelectionActivity;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.itelmobiledialer.util.ScrollStateListener;
import com.elvalio.itelmobiledialer.util.SmileyParser;
import com.elvalio.mobiledialerplus.R;
import app.dialer.db.CallLogDatabase;
import contacts.loader.CallLogLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CalteVexFragment2 extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener{
	private ViewGroup rootView = null;
	
	private ListView historyList;
	private CursorAdapter historyAdapter;
	private EditText searchText;
	/**
	 * Resolved names keyed by number; a null or empty result is stored too, so a number with no
	 * contact is looked up only once.
	 */
	private HashMap<String, String> contactNameCache;
	/**
	 * Bitmaps keyed by number, or by the id sent with an image-update broadcast; a null bitmap is
	 * cached as well, and the map is created in the adapter constructor.
	 */
	private HashMap<String, Bitmap> contactImageCache;
	/**
	 * Null or empty means the full history is shown; written by the search watcher and again by
	 * each background load.
	 */
	String searchQuery = null;
	private Bundle savedState = null;
	/**
	 * Scroll position recorded on every bind and restored by onLoadFinished when the row count
	 * changes.
	 */
	private int firstVisiblePosition = 0;
	private int cursorCount = 0;
	/**
	 * Row count of the previous finished load; a reload that returns the same count sets
	 * allItemsLoaded.
	 */
	private int lastCursorCount = 0;
	private int firstVisibleOffset = 0;
	/**
	 * Once true, binding the last row no longer restarts the loader.
	 */
	private boolean allItemsLoaded = false;
	
	private LinearLayout selectAllHeader;
	private CheckBox selectAllCheckBox;
	/**
	 * Numbers of selected rows that have no group id; group rows go to selectedGroupIds instead.
	 */
	private ArrayList<String> selectedNumbers = null;
	private ArrayList<String> selectedGroupIds = null;
	/**
	 * Latest cursor from the background load, used by select-all and by toggleSelectionMode to
	 * check for rows.
	 */
	private Cursor historyCursor = null;
	
	private boolean selectionMode = false;
	
	public static final int DEFAULT_REQUEST = 0;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.ims_history_layout, null);		
		
		searchText = (EditText)rootView.findViewById(R.id.searchText);
		searchText.addTextChangedListener(new SearchTextWatcher());
		
		ImageButton createGroupButton = (ImageButton)rootView.findViewById(R.id.create_group_button);
		createGroupButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(getActivity(), IMSPeopleSelectionActivity.class);
				intent.putExtra("showgroupname", true);
				// Request code 1001 is the one onActivityResult handles.
				startActivityForResult(intent, 1001);
			}
		});
		
		Button actionButton = (Button)rootView.findViewById(R.id.take_action);
		actionButton.setOnClickListener(this);
		
		selectAllHeader = (LinearLayout)rootView.findViewById(R.id.select_all_header);
		selectAllCheckBox = (CheckBox)rootView.findViewById(R.id.edit_option_select_all);
		selectedNumbers = new ArrayList<String>();
		selectedGroupIds = new ArrayList<String>();
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Handler handler = new Handler();
		
		historyList = (ListView)rootView.findViewById(R.id.ims_history);
		historyAdapter = new HistoryCursorAdapter();
		ScrollStateListener scrollListener = new ScrollStateListener(historyAdapter);
		historyList.setOnScrollListener(scrollListener);
		historyList.setAdapter(historyAdapter);
		
		selectAllCheckBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The click arrives after the box has toggled, so isChecked is the new state.
				// Checking walks cursorCount rows and sorts each into the group or number list;
				// for 3 rows where only the second has groupid "g1", selectedGroupIds gets "g1"
				// and selectedNumbers gets the first and third numbers. The cursor is put back on
				// its first row afterwards.
				if(selectAllCheckBox.isChecked())
				{
					selectAllCheckBox.setChecked(true);
					historyCursor.moveToFirst();
					selectedNumbers.clear();
					selectedGroupIds.clear();
					for(int i = 0; i < cursorCount; i++)
					{
						if(historyCursor.getString(historyCursor.getColumnIndex("groupid")) != null)
							selectedGroupIds.add(historyCursor.getString(historyCursor.getColumnIndex("groupid")));
						else
							selectedNumbers.add(historyCursor.getString(historyCursor.getColumnIndex("number")));
						historyCursor.moveToNext();
					}
					historyCursor.moveToFirst();
				}
				else {
					selectAllCheckBox.setChecked(false);
					selectedNumbers.clear();
					selectedGroupIds.clear();
				}
				// Rebinding makes every visible checkbox match the updated lists.
				historyAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only the create-group request is handled; the chosen numbers and group name are
		// forwarded to SendMessageActivity with create_group set.
		if(requestCode == 1001)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				ArrayList<String> numbers = intent.getStringArrayListExtra("selectednumbers");
				String groupName = intent.getStringExtra("groupname");
				android.util.Log.d("MobileDialer", "Selected numbers " + numbers);
				Intent sendMessageIntent = new Intent(getActivity(), SendMessageActivity.class);
				// The list is passed on as a String array.
				sendMessageIntent.putExtra("selectednumbers", numbers.toArray(new String[numbers.size()]));
				sendMessageIntent.putExtra("groupname", groupName);
				sendMessageIntent.putExtra("create_group", true);
				startActivity(sendMessageIntent);
			}
			else if(resultCode == Activity.RESULT_CANCELED)
			{
				Toast.makeText(getActivity(), "Selection Canceled", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kept so newView can get a layout inflater for it.
		savedState = savedInstanceState;
		// Loader id 0 is the one restarted by search changes and by binding the last row.
		getLoaderManager().initLoader(0, null, this);
		// Unregistered in onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).
			registerReceiver(changeReceiver, new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
	}
	
	private BroadcastReceiver changeReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle bundle = intent.getExtras();
			// The extra carries an id; its picture is reloaded at 96 by 96, replaces the cache
			// entry for that id, and the list rebinds so rows keyed by it show the new image.
			if(bundle != null && bundle.containsKey("image_updated"))
			{
				String userId = bundle.getString("image_updated");
				Bitmap contactImage = ProfilePicUploader.loadProfilePic(96,96,context,userId);
				contactImageCache.put(userId, contactImage);
				historyAdapter.notifyDataSetChanged();
			}
			return;
		}
	};

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CallLogLoader loader = new CallLogLoader(getActivity()) {
			@Override
			public Object loadInBackground() {
				try {
					// The box is read here as well, so each load uses the current text; empty text
					// gives the unfiltered history.
					if (searchText != null) {
						searchQuery = searchText.getText().toString();
					}
					if (searchQuery == null
							|| searchQuery.equals("")) {
						historyCursor = CallLogDatabase
								.getInstance(getActivity())
								.getMessageHistory();
					} else {
						historyCursor = CallLogDatabase
								.getInstance(getActivity())
								.searchMessageHistory(searchQuery);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				if(historyCursor != null)
				{
					// The count is recorded here so onLoadFinished can compare it with
					// lastCursorCount.
					cursorCount = historyCursor.getCount();
					registerObserver(historyCursor,
							CallLogDatabase.MESSAGE_LOG_URI);
				}
				return historyCursor;
			}
		};
		return loader;
	}
	
	@Override
	public void onLoadFinished(Loader _loader, Object _data) {
		Cursor cursor = (Cursor)_data;
		// CursorAdapter.changeCursor closes the cursor it replaces.
		historyAdapter.changeCursor(cursor);
		// Example: the first load returns 20 rows against 0, so the scroll position is restored
		// and allItemsLoaded stays false; binding row 19 restarts the loader, and if that load
		// again returns 20, allItemsLoaded becomes true and reloading stops.
		if (cursorCount != lastCursorCount) {
			historyList.setSelectionFromTop(firstVisiblePosition, firstVisibleOffset);
			lastCursorCount = cursorCount;
			allItemsLoaded = false;
		} else {
			allItemsLoaded = true;
		}
	}

	@Override
	public void onLoaderReset(Loader _loader) {
		// Drops the adapter's cursor when the loader's data goes away.
		historyAdapter.changeCursor(null);
	}

	@Override
	public void onClick(View view)
	{
		switch(view.getId()){
			case R.id.take_action:
				// Builds a comma-separated list, for example "111,222" from two selected numbers;
				// the empty-string branch leaves the first entry without a leading comma.
				String numberList = "";
				for(int i=0; i<selectedNumbers.size(); i++)
				{
					if(numberList.length() == 0)
						numberList = "";
					else
						numberList += ",";
					numberList += selectedNumbers.get(i);
				}
				String groupList = "";
				for(int i=0; i<selectedGroupIds.size(); i++)
				{
					if(groupList.length() == 0)
						groupList = "";
					else
						groupList += ",";
					groupList += selectedGroupIds.get(i);
				}
				// With select-all checked and no search text, every message and group message is
				// deleted. A search-filtered list deletes only the listed selections.
				if(selectAllCheckBox.isChecked() && TextUtils.isEmpty(searchQuery))
				{
					CallLogDatabase.getInstance(getActivity()).deleteAllMessages();
					CallLogDatabase.getInstance(getActivity()).deleteAllGroupMessages();
				}
				else{
					CallLogDatabase.getInstance(getActivity()).deleteMessagesOfNumbers(numberList);
					CallLogDatabase.getInstance(getActivity()).deleteMessagesOfGroups(groupList);
				}
				// Refreshes the unread badge on the parent activity when that parent is a
				// RootActivity.
				if (getActivity().getParent() instanceof RootActivity) ((RootActivity)((IMSFragmentActivity) getActivity()).getParent()).updateNotificationBadge();
				// Leaving selection mode also clears both selection lists.
				hideSelectionMode();

				break;
		}
	}


	private final class HistoryCursorAdapter extends CursorAdapter
	{
		public HistoryCursorAdapter()
		{
			// No cursor yet and no auto-requery; the cursor arrives through changeCursor in
			// onLoadFinished. The shared caches are created here, before any row binds.
			super(getActivity(), null, false);
			contactNameCache = new HashMap<>();
			contactImageCache = new HashMap<>();
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			// Child views are found once and kept in the tagged holder, so bindView can reuse
			// recycled rows without searching again.
			View root = getLayoutInflater(savedState).inflate(R.layout.ims_history_items, null);
			HistoryViewHolder viewHolder = new HistoryViewHolder();
			viewHolder.headerText = (TextView)root.findViewById(R.id.pcl_header);
			viewHolder.selectCheckBox = (CheckBox)root.findViewById(R.id.item_select);
			viewHolder.nameText = (TextView)root.findViewById(R.id.pcl_name);
			viewHolder.typeIcon =(ImageView)root.findViewById(R.id.pcl_type);
			viewHolder.numberText = (TextView)root.findViewById(R.id.pcl_number);
			viewHolder.timeText = (TextView)root.findViewById(R.id.pcl_time);
			viewHolder.contactImage = (ImageView) root.findViewById(R.id.contact_image);
			viewHolder.durationText = (TextView)root.findViewById(R.id.pcl_duration);
			viewHolder.badgeText = (TextView)root.findViewById(R.id.notification);
			viewHolder.contentLayout = (LinearLayout)root.findViewById(R.id.pcl_content);
			viewHolder.headerLayout = (LinearLayout)root.findViewById(R.id.header);
			root.setTag(viewHolder);
			return root;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			HistoryViewHolder viewHolder = (HistoryViewHolder)view.getTag();

			// The position and offset of the top row are captured on every bind so a later reload
			// can scroll back to them.
			firstVisiblePosition = historyList.getFirstVisiblePosition();
			View v = historyList.getChildAt(0);
			firstVisibleOffset = (v == null) ? 0 : v.getTop();
			// Outside selection mode the checkbox is hidden and cleared.
			if(selectionMode)
				viewHolder.selectCheckBox.setVisibility(View.VISIBLE);
			else{
				viewHolder.selectCheckBox.setVisibility(View.GONE);
				viewHolder.selectCheckBox.setChecked(false);
			}

			// Binding the last row, before a reload has shown the list to be complete, starts
			// another load.
			if (cursor.getPosition() == (cursorCount - 1) && !allItemsLoaded) {
				getLoaderManager().restartLoader(0, null, CalteVexFragment2.this);
			}

			final String number = cursor.getString(cursor.getColumnIndex("number"));
			final String messageContent = cursor.getString(cursor.getColumnIndex("messagecontent"));
			final int messageType = cursor.getInt(cursor.getColumnIndex("messagetype"));
			final long date =
				cursor.getLong(cursor.getColumnIndex("date"));
			final long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
			final String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
			
			// A header shows when this row's day differs from the previous row's. Row 0 always
			// gets one, since moving to position -1 fails and leaves the previous date empty; the
			// cursor is then moved back to this row.
			int index = cursor.getPosition();
			boolean byDate = true;

			DateFormat simple1 = new SimpleDateFormat("dd, MMM yyyy");
			String currentItemDate = simple1.format(cursor.getLong(cursor.getColumnIndex("date")));
			String previousItemDate = "";
			if (cursor.moveToPosition(index - 1)) {
				previousItemDate = simple1.format(cursor.getLong(cursor.getColumnIndex("date")));
			}
			cursor.moveToPosition(index);

			if (!previousItemDate.equalsIgnoreCase("")) {
				if (currentItemDate.equalsIgnoreCase(previousItemDate)) {
					byDate = false;
				}
			} 

			if (byDate) {
				viewHolder.headerLayout.setVisibility(View.VISIBLE);
				SimpleDateFormat sdf = new SimpleDateFormat("dd, MMM yyyy");
				String itemDate = sdf.format(date);
				String datePart;
				// The header reads today or yesterday when the formatted day matches now or now
				// minus 86400000 ms, one day; otherwise it shows the date itself.
				if (itemDate.equals(sdf.format(new Date()))) {
					datePart = getString(R.string.today);
				} else if (itemDate.equals(sdf.format(new Date(System
							.currentTimeMillis() - 86400000)))) {
					datePart = getString(R.string.yesterday);
				} else
					datePart = sdf.format(date);
				viewHolder.headerText.setText(datePart);

			} else {
				viewHolder.headerLayout.setVisibility(View.GONE);
			}
			
			viewHolder.contactNumber = number;
			viewHolder.groupId = groupId;
			// The checkbox follows the selection lists, so a recycled row never keeps another
			// row's state.
			if(!selectedNumbers.contains(number) && !selectedGroupIds.contains(groupId))
				viewHolder.selectCheckBox.setChecked(false);
			else
				viewHolder.selectCheckBox.setChecked(true);
			viewHolder.timeText.setText(DateFormat
									.getTimeInstance(DateFormat.SHORT)
									.format(new Date(date)));

			
			// Types 1 and 2 get the incoming icon and 0 the outgoing one; any other value leaves
			// the icon from the row's previous bind.
			if(messageType == 1){
				viewHolder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
			}
			else if(messageType == 0){
				viewHolder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
			}
			else if(messageType == 2){
				viewHolder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
			}
			
			String name;
			if(!contactNameCache.containsKey(number))
			{
				name = ContactNameResolver.getContactName(getActivity(), number);
				contactNameCache.put(number, name);
			}
			else
				name = contactNameCache.get(number);
			
			// Group rows show the stored group name and a member count, e.g. "3 Participants";
			// other rows show the contact name, or the number with an unknown label when no name
			// is found.
			if(groupId != null)
			{
				viewHolder.nameText.setText(CallLogDatabase.getInstance(getActivity()).getGroupName(groupId));
				viewHolder.numberText.setText(CallLogDatabase.getInstance(getActivity()).getGroupMembers(groupId).length + " Participants");
			}
			else
			{
				if(name == null || name.equals(""))
				{
					viewHolder.nameText.setText(number);
					viewHolder.numberText.setText(getString(R.string.unknown));
				}
				else
				{
					viewHolder.nameText.setText(name);
					viewHolder.numberText.setText(number);
				}
			}
			
			Bitmap contactImage;
			// A picture is fetched for every number, even on group rows, which show the group icon
			// instead.
			if(!contactImageCache.containsKey(number))
			{
				contactImage = ProfilePicUploader.loadProfilePic(96,96,context,number);
				contactImageCache.put(number, contactImage);
			}
			else
				contactImage = contactImageCache.get(number);
			
			if(groupId != null)
				viewHolder.contactImage.setImageResource(R.drawable.ic_action_group);
			else if(contactImage != null)
				viewHolder.contactImage.setImageBitmap(contactImage);
			else
				viewHolder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
			// The message text, with smileys replaced, is shown in the view named for duration.
			viewHolder.durationText.setText(SmileyParser.replaceSmileys(context, messageContent));
			
			// Unread count comes from the number or the group; the badge is hidden when it is 0 or
			// less.
			int messageNotificationCount;
			if(groupId == null)
			{
				messageNotificationCount = CallLogDatabase.getInstance(getActivity())
					.getUnreadCountForNumber(number);
			}
			else
			{
				messageNotificationCount = CallLogDatabase.getInstance(getActivity())
					.getUnreadCountForGroup(groupId);
			}
			if(messageNotificationCount > 0){
				viewHolder.badgeText.setVisibility(View.VISIBLE);
				viewHolder.badgeText.setText(messageNotificationCount + "");
			}
			else{
				viewHolder.badgeText.setVisibility(View.GONE);
			}
			
			// Tapping opens the conversation by row id and number or group, reordering an existing
			// instance to the front, then marks it read and refreshes the parent badge.
			viewHolder.contentLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View clickedView){
					Intent intent = new Intent(getOuterFragment().getActivity(),SendMessageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("_id", rowId);
					if(groupId != null)
					{
						intent.putExtra("groupid", groupId);
						intent.putExtra("selectednumbers", CallLogDatabase.getInstance(getActivity()).getGroupMembers(groupId));
					}
					else
						intent.putExtra("number", number);
					getOuterFragment().startActivity(intent);
					if(groupId == null)
						CallLogDatabase.getInstance(getOuterFragment().getActivity()).markNumberAsRead(number);
					else
						CallLogDatabase.getInstance(getOuterFragment().getActivity()).markGroupAsRead(groupId);
					if (getActivity().getParent() instanceof RootActivity) ((RootActivity)((IMSFragmentActivity) getActivity()).getParent()).updateNotificationBadge();
				}
			});
			
			// A new listener replaces the old one on every bind. The holder is read from the
			// checkbox's grandparent view's tag. Unchecking removes the entry and clears
			// select-all; checking adds it only when absent, so the lists hold no duplicates.
			viewHolder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					HistoryViewHolder viewHolder = (HistoryViewHolder)(((View)buttonView.getParent().getParent()).getTag());
					if(groupId == null)
					{
						if(getOuterFragment().selectedNumbers.contains(viewHolder.contactNumber) && !isChecked)
						{
							getOuterFragment().selectedNumbers.remove(viewHolder.contactNumber);
							if(!getOuterFragment().selectAllCheckBox.isChecked())
								return;
							getOuterFragment().selectAllCheckBox.setChecked(false);
							return;
						}
						if(!getOuterFragment().selectedNumbers.contains(viewHolder.contactNumber) && isChecked)
						{
							getOuterFragment().selectedNumbers.add(viewHolder.contactNumber);
						}
					}
					else {
						if(getOuterFragment().selectedGroupIds.contains(viewHolder.groupId) && !isChecked)
						{
							getOuterFragment().selectedGroupIds.remove(viewHolder.groupId);
							if(!getOuterFragment().selectAllCheckBox.isChecked())
								return;
							getOuterFragment().selectAllCheckBox.setChecked(false);
							return;
						}
						if(!getOuterFragment().selectedGroupIds.contains(viewHolder.groupId) && isChecked)
						{
							getOuterFragment().selectedGroupIds.add(viewHolder.groupId);
						}
					}
				}
			});
		}

		@Override
		public boolean areAllItemsEnabled()
		{
			// Reports that list items are not all enabled.
			return false;
		}

		//Returns outer fragment's this
		final CalteVexFragment2 getOuterFragment() { return CalteVexFragment2.this; }
	}
	
	static final class HistoryViewHolder
	{
		TextView headerText;
		CheckBox selectCheckBox;
		TextView nameText;
		ImageView typeIcon;
		TextView numberText;
		TextView timeText;
		ImageView contactImage;
		TextView durationText;
		TextView badgeText;
		LinearLayout contentLayout;
		LinearLayout headerLayout;
		/**
		 * Set in bindView and read by the checkbox listener to know which entry to add or remove.
		 */
		String contactNumber;
		String groupId;
	}
	
	private final class SearchTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable editable) {
		}

		@Override
		public void beforeTextChanged(CharSequence text, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count) {
			// Empty text becomes null, so a reload happens only when the query really changes:
			// typing "a" moves null to "a" and reloads, and clearing it moves "a" to null and
			// reloads.
			String searchTerm = searchText.getText().toString();
			if (TextUtils.isEmpty(searchTerm)) {
				searchTerm = null;
			}
			if ((searchQuery == null && searchTerm != null)
					|| (searchQuery != null && !searchQuery.equals(searchTerm))) {
				searchQuery = searchTerm;
				getLoaderManager().restartLoader(0, null, CalteVexFragment2.this);
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Returning to the screen always leaves selection mode and hides the keyboard.
		hideSelectionMode();
		InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(getActivity()).
			unregisterReceiver(changeReceiver);
	}
	
	public void hideSelectionMode()
	{
		// Does nothing when selection mode is already off.
		if(selectionMode)
		{
			selectionMode = false;
			selectedNumbers.clear();
			selectedGroupIds.clear();
			selectAllHeader.setVisibility(View.GONE);
			// The delete button lives in the hosting activity's layout; its icon is switched back
			// to the menu delete image.
			getActivity().findViewById(R.id.delete_ims_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
			historyAdapter.notifyDataSetChanged();
		}
	}
	
	public void toggleSelectionMode()
	{
		if(!selectionMode)
		{
			// Selection mode is refused when there are no rows or no cursor has been loaded yet.
			if(historyCursor == null || historyCursor.getCount() == 0)
				return;
			selectionMode = true;
			selectAllHeader.setVisibility(View.VISIBLE);
			// Selection mode always starts with select-all unchecked.
			selectAllCheckBox.setChecked(false);
			getActivity().findViewById(R.id.delete_ims_log).setBackgroundResource(android.R.drawable.ic_delete);
			historyAdapter.notifyDataSetChanged();
		}
		else
			hideSelectionMode();
	}

}
