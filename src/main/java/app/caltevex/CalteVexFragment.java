/*
 * Shows a searchable list of message conversations, both single numbers and groups, read from
 * CallLogDatabase, and lets the user select group rows and delete their messages. onCreate starts
 * loader 0. Its loadInBackground reads the search text, queries the database, and stores the
 * cursor and its row count in fragment fields. onLoadFinished hands that cursor to HistoryAdapter.
 * bindView records the scroll position and restarts the loader when the last row is bound, until
 * two loads in a row return the same count. The select-all box, the row checkboxes and the
 * take_action button share the selectedIds list, which onCreateView creates, so onCreateView must
 * run before onActivityCreated and any click.
 */
package app.caltevex;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.dialer.db.CallLogDatabase;
import contacts.loader.CallLogLoader;
import androidx.cursoradapter.widget.CursorAdapter;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.ims.IMSPeopleSelectionActivity;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.itelmobiledialer.util.ScrollStateListener;
import com.elvalio.itelmobiledialer.util.SmileyParser;
import com.elvalio.mobiledialerplus.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Handles the take_action button itself, and receives loader callbacks through the raw
 * LoaderCallbacks type, so the loaded data arrives as an Object and is cast to Cursor.
 */
public class CalteVexFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {
   private CursorAdapter adapter;
   /**
    * Written on the loader's background thread in loadInBackground, and read by the select-all box
    * and by toggleSelectionMode; null until the first load returns a cursor.
    */
   private Cursor cursor = null;
   private CheckBox selectAllBox;
   private LinearLayout selectAllHeader;
   /**
    * Controls whether bindView shows each row's checkbox.
    */
   private boolean selectionMode = false;
   /**
    * Kept from onCreate only so newView can pass it to getLayoutInflater.
    */
   private Bundle savedState = null;
   /**
    * Index of the first visible row, recorded on every bind and restored in onLoadFinished
    * together with scrollOffset.
    */
   private int savedScrollPosition = 0;
   /**
    * Row count of the latest cursor, set in loadInBackground; bindView compares it with the bound
    * position to detect the last row.
    */
   private int itemCount = 0;
   /**
    * Row count at the previous load; onLoadFinished compares it with itemCount to decide whether
    * loading has settled.
    */
   private int lastItemCount = 0;
   private int scrollOffset = 0;
   /**
    * Set by SearchWatcher, which uses null for empty text, and by loadInBackground, which copies
    * the raw EditText text, possibly "".
    */
   String searchQuery;
   private EditText searchText;
   private ListView listView;
   /**
    * True once a reload returned the same count as the one before it; this stops bindView from
    * restarting the loader again.
    */
   private boolean finishedLoading = false;
   private ViewGroup rootView = null;
   /**
    * Group ids checked by the user; the delete action joins them into one comma-separated string.
    */
   private ArrayList<String> selectedIds = null;

   @Override
   public void onClick(View v) {
      if (v.getId() == R.id.take_action) {
         // Comma-separated list of the selected group ids
         String selectedgroupids = "";
         // Joins the ids without a trailing comma, e.g. ["g1","g2"] gives "g1" after the first
         // pass and "g1,g2" after the second; an empty selection leaves "".
         for (int i = 0; i < this.selectedIds.size(); i++) {
            StringBuilder builder;
            if (selectedgroupids.length() == 0) {
               builder = new StringBuilder();
            } else {
               builder = new StringBuilder(selectedgroupids).append(",");
            }

            selectedgroupids = builder.append(this.selectedIds.get(i)).toString();
         }

         // With select-all checked and no search text, every group message is deleted. A
         // search-filtered list deletes only the listed selections.
         if (this.selectAllBox.isChecked() && TextUtils.isEmpty(this.searchQuery)) {
            CallLogDatabase db = CallLogDatabase.getInstance(this.getActivity());
            db.deleteAllGroupMessages();
         } else {
            CallLogDatabase db = CallLogDatabase.getInstance(this.getActivity());
            db.deleteMessagesOfGroups(selectedgroupids);
         }

         // The badge refresh runs only when the hosting activity sits inside a RootActivity,
         // reached through an IMSFragmentActivity cast.
         if (this.getActivity().getParent() instanceof RootActivity) ((RootActivity)((IMSFragmentActivity)this.getActivity()).getParent()).updateNotificationBadge();
         // Leaves selection mode after deleting, which clears selectedIds and hides the select-all
         // header.
         this.exitSelectionMode();
      }

   }

   @Override
   public final void onLoadFinished(Loader loader, Object data) {
      // changeCursor also closes the cursor it replaces.
      this.adapter.changeCursor((Cursor)data);
      // Example: the first load gives itemCount 20 with lastItemCount 0, so the scroll is
      // restored, lastItemCount becomes 20 and binding row 19 reloads. The second load again gives
      // 20, which sets finishedLoading and ends the chain.
      if (this.itemCount == this.lastItemCount) {
         this.finishedLoading = true;
      } else {
         this.listView.setSelectionFromTop(this.savedScrollPosition, this.scrollOffset);
         this.lastItemCount = this.itemCount;
         this.finishedLoading = false;
      }
   }

   @Override
   public final void onPause() {
      super.onPause();
      ((InputMethodManager)this.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(this.searchText.getWindowToken(), 0);
   }

   @Override
   public final void onResume() {
      super.onResume();
      // Resuming always shows the list outside selection mode.
      this.exitSelectionMode();
      ((InputMethodManager)this.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(this.searchText.getWindowToken(), 0);
   }

   /**
    * Does nothing unless selection mode is on; otherwise it hides the header, empties the
    * selection and restores the normal delete icon on the activity's delete_ims_log view.
    */
   public final void exitSelectionMode() {
      if (this.selectionMode) {
         this.selectionMode = false;
         this.selectAllHeader.setVisibility(View.GONE);
         this.selectedIds.clear();
         this.getActivity().findViewById(R.id.delete_ims_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
         this.adapter.notifyDataSetChanged();
      }

   }

   /**
    * Flips selection mode. Entering it needs a loaded, non-empty cursor; otherwise nothing changes
    * and the icon stays as it was.
    */
   public final void toggleSelectionMode() {
      if (!this.selectionMode) {
         // Selection mode is only entered when there are rows and a cursor has been loaded.
         if (this.cursor != null && this.cursor.getCount() != 0) {
            this.selectionMode = true;
            this.selectAllHeader.setVisibility(View.VISIBLE);
            this.selectAllBox.setChecked(false);
            this.getActivity().findViewById(R.id.delete_ims_log).setBackgroundResource(android.R.drawable.ic_delete);
            this.adapter.notifyDataSetChanged();
         }
      } else {
         this.exitSelectionMode();
      }

   }

   @Override
   public final void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      new Handler();
      // rootView was inflated in onCreateView, which runs before this callback.
      this.listView = (ListView)this.rootView.findViewById(R.id.ims_history);
      HistoryAdapter listAdapter = new HistoryAdapter();
      this.adapter = listAdapter;
      ScrollStateListener scrollListener = new ScrollStateListener(listAdapter);
      this.listView.setOnScrollListener(scrollListener);
      this.listView.setAdapter(this.adapter);
      // The select-all box fills or empties selectedIds from the shared cursor, then rebinds so
      // the row checkboxes follow.
      this.selectAllBox.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Select every group id of the loaded cursor, or clear the selection
            if (CalteVexFragment.this.selectAllBox.isChecked()) {
               CalteVexFragment.this.selectAllBox.setChecked(true);
               // Walks itemCount rows from the first one, collecting each groupid, then rewinds
               // the cursor; with itemCount 0 the loop is skipped and the selection stays empty.
               CalteVexFragment.this.cursor.moveToFirst();
               CalteVexFragment.this.selectedIds.clear();
               for (int i = 0; i < CalteVexFragment.this.itemCount; i++) {
                  CalteVexFragment.this.selectedIds.add(CalteVexFragment.this.cursor.getString(CalteVexFragment.this.cursor.getColumnIndex("groupid")));
                  CalteVexFragment.this.cursor.moveToNext();
               }
               CalteVexFragment.this.cursor.moveToFirst();
            } else {
               CalteVexFragment.this.selectAllBox.setChecked(false);
               CalteVexFragment.this.selectedIds.clear();
            }

            CalteVexFragment.this.adapter.notifyDataSetChanged();
         }
      });
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      // 1001 is the request code used by the create-group button in onCreateView.
      if (requestCode == 1001) {
         // -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED; an OK result forwards the picked
         // numbers and group name to SendMessageActivity with create_group set.
         if (resultCode == -1) {
            ArrayList<String> selectedNumbers = data.getStringArrayListExtra("selectednumbers");
            String groupName = data.getStringExtra("groupname");
            StringBuilder logMessage = new StringBuilder();
            logMessage.append("Selected numbers ");
            logMessage.append(selectedNumbers);
            Log.d("MobileDialer", logMessage.toString());
            Intent intent = new Intent(this.getActivity(), SendMessageActivity.class);
            // The list is converted to a String array because that is the extra type passed on to
            // SendMessageActivity.
            intent.putExtra("selectednumbers", (String[])selectedNumbers.toArray(new String[selectedNumbers.size()]));
            intent.putExtra("groupname", groupName);
            intent.putExtra("create_group", true);
            this.startActivity(intent);
         } else if (resultCode == 0) {
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this.getActivity(), "Selection Canceled", 0).show();
         }
      }

   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.savedState = savedInstanceState;
      // Loader id 0 is the only loader; bindView and SearchWatcher restart the same id.
      this.getLoaderManager().initLoader(0, null, this);
   }

   @Override
   public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
      return new CallLogLoader(this.getActivity()) {
         @Override
         public final Object loadInBackground() {
            try {
               // Before onCreateView, searchText is null and searchQuery keeps whatever value it
               // already had.
               if (CalteVexFragment.this.searchText != null) {
                  CalteVexFragment.this.searchQuery = CalteVexFragment.this.searchText.getText().toString();
               }

               // A null or empty query loads all messages; any other text goes to searchMessages.
               if (CalteVexFragment.this.searchQuery != null && !CalteVexFragment.this.searchQuery.equals("")) {
                  CalteVexFragment.this.cursor = CallLogDatabase.getInstance(CalteVexFragment.this.getActivity()).searchMessages(CalteVexFragment.this.searchQuery);
               } else {
                  CalteVexFragment.this.cursor = CallLogDatabase.getInstance(CalteVexFragment.this.getActivity()).getMessages();
               }
            } catch (SQLException e) {
               // After an SQLException the cursor field is not reset, so the cursor from the
               // previous load is returned again.
               e.printStackTrace();
            }

            if (CalteVexFragment.this.cursor != null) {
               CalteVexFragment.this.itemCount = CalteVexFragment.this.cursor.getCount();
               this.registerObserver(CalteVexFragment.this.cursor, CallLogDatabase.MESSAGE_LOG_URI);
            }

            return CalteVexFragment.this.cursor;
         }
      };
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflated with no parent, so the returned view is attached by the fragment machinery.
      this.rootView = (ViewGroup)inflater.inflate(R.layout.ims_history_layout, (ViewGroup)null);
      this.searchText = (EditText)this.rootView.findViewById(R.id.searchText);
      // Each text change that alters the normalized query restarts the loader.
      this.searchText.addTextChangedListener(new CalteVexFragment.SearchWatcher());

      ((ImageButton)this.rootView.findViewById(R.id.create_group_button)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(CalteVexFragment.this.getActivity(), IMSPeopleSelectionActivity.class);
            intent.putExtra("showgroupname", true);
            // The result comes back to onActivityResult with code 1001.
            CalteVexFragment.this.startActivityForResult(intent, 1001);
         }
      });
      ((Button)this.rootView.findViewById(R.id.take_action)).setOnClickListener(this);
      this.selectAllHeader = (LinearLayout)this.rootView.findViewById(R.id.select_all_header);
      this.selectAllBox = (CheckBox)this.rootView.findViewById(R.id.edit_option_select_all);
      // Created here, so every selection path depends on onCreateView having run.
      this.selectedIds = new ArrayList<>();
      return this.rootView;
   }

   @Override
   public final void onLoaderReset(Loader loader) {
      // Drops the adapter's cursor when the loader resets, so rows no longer read from it.
      this.adapter.changeCursor((Cursor)null);
   }

   /**
    * Binds one conversation row per cursor row. Contact names and photos are cached per phone
    * number for the adapter's lifetime.
    */
   private final class HistoryAdapter extends CursorAdapter {
      private HashMap<String, String> nameCache = new HashMap<>();
      private HashMap<String, Bitmap> photoCache = new HashMap<>();

      public HistoryAdapter() {
         // Starts with no cursor and without auto-requery; onLoadFinished supplies each cursor.
         super(CalteVexFragment.this.getActivity(), null, false);
      }

      @Override
      public final void bindView(View view, Context context, Cursor cursor) {
         CalteVexFragment.ViewHolder viewholder = (CalteVexFragment.ViewHolder)view.getTag();
         // Scroll state is captured on every bind, so onLoadFinished can put the list back after a
         // reload; the offset is 0 when no child is laid out.
         CalteVexFragment.this.savedScrollPosition = CalteVexFragment.this.listView.getFirstVisiblePosition();
         View childAt = CalteVexFragment.this.listView.getChildAt(0);
         CalteVexFragment.this.scrollOffset = childAt == null ? 0 : childAt.getTop();
         if (CalteVexFragment.this.selectionMode) {
            viewholder.selectBox.setVisibility(View.VISIBLE);
         } else {
            viewholder.selectBox.setVisibility(View.GONE);
            viewholder.selectBox.setChecked(false);
         }

         // Binding the last row reloads the data until onLoadFinished sets finishedLoading.
         if (cursor.getPosition() == CalteVexFragment.this.itemCount - 1 && !CalteVexFragment.this.finishedLoading) {
            CalteVexFragment.this.getLoaderManager().restartLoader(0, null, CalteVexFragment.this);
         }

         String phoneNumber = cursor.getString(cursor.getColumnIndex("number"));
         String message = cursor.getString(cursor.getColumnIndex("messagecontent"));
         int messageType = cursor.getInt(cursor.getColumnIndex("messagetype"));
         long date = cursor.getLong(cursor.getColumnIndex("date"));
         long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
         String groupid = cursor.getString(cursor.getColumnIndex("groupid"));
         // The position is saved because reading the previous row's date moves the shared cursor.
         int position = cursor.getPosition();
         String currenttime = (new SimpleDateFormat("dd, MMM yyyy")).format(cursor.getLong(cursor.getColumnIndex("date")));
         String prevtime = "";
         // For the first row moveToPosition(-1) fails, prevtime stays "" and a header is always
         // shown.
         if (cursor.moveToPosition(position - 1)) {
            SimpleDateFormat sdformat = new SimpleDateFormat("dd, MMM yyyy");
            prevtime = sdformat.format(cursor.getLong(cursor.getColumnIndex("date")));
         }

         // Moves the cursor back to this row after peeking at the previous one.
         cursor.moveToPosition(position);
         // A date header is shown when this row starts a new day
         boolean dateChanged;
         if (!prevtime.equalsIgnoreCase("") && currenttime.equalsIgnoreCase(prevtime)) {
            dateChanged = false;
         } else {
            dateChanged = true;
         }

         if (dateChanged) {
            viewholder.headerLayout.setVisibility(View.VISIBLE);
            SimpleDateFormat sdformat1 = new SimpleDateFormat("dd, MMM yyyy");
            prevtime = sdformat1.format(date);
            // Days matching today, or the same moment 86400000 ms (24 hours) earlier, are labelled
            // with the today or yesterday string; other days keep the formatted date.
            if (prevtime.equals(sdformat1.format(new Date()))) {
               prevtime = CalteVexFragment.this.getString(R.string.today);
            } else if (prevtime.equals(sdformat1.format(new Date(System.currentTimeMillis() - 86400000)))) {
               prevtime = CalteVexFragment.this.getString(R.string.yesterday);
            }

            viewholder.headerView.setText(prevtime);
         } else {
            viewholder.headerLayout.setVisibility(View.GONE);
         }

         if (groupid != null) {
            viewholder.groupId = groupid;
         } else {
            viewholder.groupId = null;
         }

         // Check state is taken from selectedIds because row views are recycled across positions.
         if (CalteVexFragment.this.selectedIds.contains(groupid)) {
            viewholder.selectBox.setChecked(true);
         } else {
            viewholder.selectBox.setChecked(false);
         }

         // Style 3 is DateFormat.SHORT, giving only hours and minutes.
         viewholder.timeText.setText(DateFormat.getTimeInstance(3).format(new Date(date)));
         // Types 1 and 2 share the incoming icon and 0 is outgoing; any other value leaves the
         // icon the recycled view already had.
         if (messageType == 1) {
            viewholder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
         } else if (messageType == 0) {
            viewholder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
         } else if (messageType == 2) {
            viewholder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
         }

         String contactName;
         // containsKey is used so that a null name is cached too and not looked up again.
         if (!this.nameCache.containsKey(phoneNumber)) {
            contactName = ContactNameResolver.getContactName(CalteVexFragment.this.getActivity(), phoneNumber);
            this.nameCache.put(phoneNumber, contactName);
         } else {
            contactName = this.nameCache.get(phoneNumber);
         }

         // Group rows show the group name and an "N Participants" count from the database; single
         // rows show the contact name above the number, or the number above the unknown label.
         if (groupid != null) {
            viewholder.nameText.setText(CallLogDatabase.getInstance(CalteVexFragment.this.getActivity()).getGroupName(groupid));
            StringBuilder builderparti = new StringBuilder();
            builderparti.append(CallLogDatabase.getInstance(CalteVexFragment.this.getActivity()).getGroupMembers(groupid).length);
            builderparti.append(" Participants");
            viewholder.participantsText.setText(builderparti.toString());
         } else if (contactName != null && !contactName.equals("")) {
            viewholder.nameText.setText(contactName);
            viewholder.participantsText.setText(phoneNumber);
         } else {
            viewholder.nameText.setText(phoneNumber);
            viewholder.participantsText.setText(CalteVexFragment.this.getString(R.string.unknown));
         }

         Bitmap img;
         // Photos are cached like names, including null results.
         if (!this.photoCache.containsKey(phoneNumber)) {
            img = ContactNameResolver.getContactPhoto(CalteVexFragment.this.getActivity(), phoneNumber);
            this.photoCache.put(phoneNumber, img);
         } else {
            img = this.photoCache.get(phoneNumber);
         }

         // Group rows always get the group icon, whatever photo was found for the number.
         if (groupid != null) {
            viewholder.contactImage.setImageResource(R.drawable.ic_action_group);
         } else if(img != null) {
            viewholder.contactImage.setImageBitmap(img);
         } else {
            viewholder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
         }

         viewholder.notificationText.setText(SmileyParser.replaceSmileys(context, message));

         int unreadCount;
         // The unread count is per number for single rows and per group otherwise; it is shown in
         // durationText only when above 0.
         if (groupid == null) {
            CallLogDatabase db = CallLogDatabase.getInstance(CalteVexFragment.this.getActivity());
            unreadCount = db.getUnreadCountForNumber(phoneNumber);
         } else {
            CallLogDatabase db = CallLogDatabase.getInstance(CalteVexFragment.this.getActivity());
            unreadCount = db.getUnreadCountForGroup(groupid);
         }

         if (unreadCount > 0) {
            viewholder.durationText.setVisibility(View.VISIBLE);
            TextView countView = viewholder.durationText;
            StringBuilder countText = new StringBuilder();
            countText.append("");
            countText.append(unreadCount);
            countView.setText(countText.toString());
         } else {
            viewholder.durationText.setVisibility(View.GONE);
         }

         // Final copies let the click listener keep this row's values after the view holder is
         // rebound to another row.
         final String number = phoneNumber;
         final String groupId = groupid;
         final long id = rowId;

         // Opening a row starts SendMessageActivity with the row id plus either the group and its
         // members or the number. It then marks that conversation read and refreshes the badge.
         viewholder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Intent intent = new Intent(CalteVexFragment.HistoryAdapter.this.getOwner().getActivity(), SendMessageActivity.class);
               intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
               intent.putExtra("_id", id);
               if (groupId != null) {
                  intent.putExtra("groupid", groupId);
                  intent.putExtra("selectednumbers", CallLogDatabase.getInstance(HistoryAdapter.this.getOwner().getActivity()).getGroupMembers(groupId));
               } else {
                  intent.putExtra("number", number);
               }
               HistoryAdapter.this.getOwner().startActivity(intent);
               if (groupId == null) {
                  CallLogDatabase db = CallLogDatabase.getInstance(HistoryAdapter.this.getOwner().getActivity());
                  db.markNumberAsRead(number);
               } else {
                  CallLogDatabase db = CallLogDatabase.getInstance(HistoryAdapter.this.getOwner().getActivity());
                  db.markGroupAsRead(groupId);
               }

               if (HistoryAdapter.this.getOwner().getActivity().getParent() instanceof RootActivity) ((RootActivity)((IMSFragmentActivity)HistoryAdapter.this.getOwner().getActivity()).getParent()).updateNotificationBadge();
            }
         });
         // Replaced on every bind. Checking a row adds its group id once, and unchecking removes
         // it and clears the select-all box.
         viewholder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton btnView, boolean isChecked) {
               // The holder is found through the checkbox's grandparent, so the row layout must
               // keep the checkbox two levels below the tagged row view.
               CalteVexFragment.ViewHolder holder = (CalteVexFragment.ViewHolder)((View)btnView.getParent().getParent()).getTag();
               if (HistoryAdapter.this.getOwner().selectedIds.contains(holder.groupId) && !isChecked) {
                  HistoryAdapter.this.getOwner().selectedIds.remove(holder.groupId);
                  if (HistoryAdapter.this.getOwner().selectAllBox.isChecked()) {
                     HistoryAdapter.this.getOwner().selectAllBox.setChecked(false);
                  }
               } else if (!HistoryAdapter.this.getOwner().selectedIds.contains(holder.groupId) && isChecked) {
                  HistoryAdapter.this.getOwner().selectedIds.add(holder.groupId);
               }

            }
         });
      }

      @Override
      public final View newView(Context context, Cursor cursor, ViewGroup viewgroup) {
         // Rows are inflated without a parent and given a ViewHolder tag, so bindView can skip
         // repeated findViewById calls.
         LayoutInflater inflater = CalteVexFragment.this.getLayoutInflater(CalteVexFragment.this.savedState);
         View view = inflater.inflate(R.layout.ims_history_items, (ViewGroup)null);
         CalteVexFragment.ViewHolder viewholder = new CalteVexFragment.ViewHolder();
         viewholder.headerView = (TextView)view.findViewById(R.id.pcl_header);
         viewholder.selectBox = (CheckBox)view.findViewById(R.id.item_select);
         viewholder.nameText = (TextView)view.findViewById(R.id.pcl_name);
         viewholder.typeIcon = (ImageView)view.findViewById(R.id.pcl_type);
         viewholder.participantsText = (TextView)view.findViewById(R.id.pcl_number);
         viewholder.timeText = (TextView)view.findViewById(R.id.pcl_time);
         viewholder.contactImage = (ImageView)view.findViewById(R.id.contact_image);
         viewholder.durationText = (TextView)view.findViewById(R.id.pcl_duration);
         viewholder.notificationText = (TextView)view.findViewById(R.id.notification);
         viewholder.contentLayout = (LinearLayout)view.findViewById(R.id.pcl_content);
         viewholder.headerLayout = (LinearLayout)view.findViewById(R.id.header);
         view.setTag(viewholder);
         return view;
      }

      @Override
      public final boolean areAllItemsEnabled() {
         return false;
      }

      /**
       * Gives the listeners created in bindView access to the enclosing fragment.
       */
      final CalteVexFragment getOwner() {
         return CalteVexFragment.this;
      }
   }

    /**
     * Restarts loading only when the search text really changes, treating empty text and null as
     * the same query.
     */
    private final class SearchWatcher implements TextWatcher {

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the EditText directly instead of the callback's CharSequence; empty text
            // becomes null. For example, clearing "a" compares "a" with null and reloads, while
            // retyping the same text returns early.
            String query = CalteVexFragment.this.searchText.getText().toString();
            if (TextUtils.isEmpty(query)) {
                query = null;
            }
            if ((CalteVexFragment.this.searchQuery == null && query == null) || (CalteVexFragment.this.searchQuery != null && CalteVexFragment.this.searchQuery.equals(query))) {
                return;
            }
            CalteVexFragment.this.searchQuery = query;
            CalteVexFragment.this.getLoaderManager().restartLoader(0, null, CalteVexFragment.this);
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }
    }

   /**
    * Stored as each row view's tag; groupId is rewritten on every bind and read by the checkbox
    * listener.
    */
   static final class ViewHolder {
      String groupId;
      public TextView headerView;
      public CheckBox selectBox;
      public TextView nameText;
      public ImageView typeIcon;
      public TextView participantsText;
      public TextView timeText;
      public ImageView contactImage;
      public TextView durationText;
      public TextView notificationText;
      public LinearLayout contentLayout;
      public LinearLayout headerLayout;
   }
}
