/*
 * Shows the SMS log as a paged list grouped by day and lets the user select entries by number and
 * delete them. A loader queries the newest page*50 rows in the background. onLoadFinished compares
 * the row count with the previous one to decide whether to advance page, and bindView restarts the
 * loader when the last loaded row is bound and more may exist. Between reloads, bindView records
 * the scroll position that onLoadFinished restores. Selection mode is toggled by the delete button
 * and ended by exitSelectionMode; it shows checkboxes whose state comes from selectedNumbers, and
 * a local broadcast receiver keeps the balance text and registration icon current.
 */
package com.elvalio.itelmobiledialer.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.dialer.db.CallLogDatabase;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.SmileyParser;
import com.elvalio.mobiledialerplus.R;
import contacts.loader.CallLogLoader;
import androidx.cursoradapter.widget.CursorAdapter;
import broadcast.LocalBroadcaster;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SMSHistoryFragmentActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
  ListView historyList;
  HistoryAdapter adapter;
  private LinearLayout selectAllHeader;
  CheckBox selectAllCheckBox;
  private Handler handler = null;
  /**
   * firstVisiblePosition and firstItemOffset are the scroll position saved in bindView, page times
   * 50 is the row limit of the next query, and lastCount is the row count of the previous load.
   */
  private int firstVisiblePosition = 0, page = 1, lastCount = 0, firstItemOffset = 0;
  /**
   * Written on the loader's background thread and read in onLoadFinished and bindView to find the
   * last row.
   */
  int count = 0;
  /**
   * True once a reload returned no more rows than the one before; it stops bindView from
   * requesting more.
   */
  private boolean allLoaded = false;
  /**
   * Numbers are selected, not rows, so every row with a selected number shows as checked.
   */
  ArrayList<String> selectedNumbers = null;
  /**
   * Latest cursor from the loader, also used by onClick to check that there is something to
   * delete.
   */
  Cursor cursor = null;

  /**
   * Child views of one list row, looked up once in newView and reused by bindView.
   */
  static final class ViewHolder {
    boolean showHeader;
    LinearLayout headerLayout;
    TextView headerText, nameText, numberText, contentText, timeText;
    ImageView typeIcon, contactImage;
    String number;
    CheckBox selectBox;
  }

  /**
   * While true, bindView shows a checkbox on every row.
   */
  private boolean selectionMode = false;

  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.sms_history_layout);
    handler = new Handler();

    historyList = findViewById(R.id.sms_history);
    adapter = new HistoryAdapter();

    historyList.setAdapter(adapter);
    historyList.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    historyList.setFastScrollEnabled(true);

    LoaderManager.getInstance(this).initLoader(0, null, this);

    findViewById(R.id.delete_sms_log).setOnClickListener(this);
    findViewById(R.id.take_action).setOnClickListener(this);
    selectAllHeader = findViewById(R.id.select_all_header);
    selectAllCheckBox = findViewById(R.id.edit_option_select_all);
    selectAllCheckBox.setOnClickListener(new SelectAllListener(this));
    selectedNumbers = new ArrayList<>();
    LocalBroadcaster.getInstance(SMSHistoryFragmentActivity.this).registerReceiver(statusReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
    setInfoText(ITelMobileDialerGUI.balanceText);
    setRegistrationStatus(SIPProvider.registered);

  }

  /**
   * Back switches the parent to its dialpad tab instead of closing; without a parent the press
   * does nothing.
   */
  public final void onBackPressed() {
    RootActivity root = (RootActivity) this.getParent();

    if (root != null) {
      root.selectDialpadTab();
    }
  }

  /**
   * Each load re-queries from the newest row with a larger limit rather than appending; with page
   * 2 the query asks for 100 rows.
   */
  public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
    Loader<Cursor> cursorLoader = new CallLogLoader(this) {
      public final Object loadInBackground() {
        try {
          // If the query throws, cursor keeps its previous value and that value is returned.
          cursor = CallLogDatabase.getInstance(getContext()).queryLatest(page * 50);
        } catch (SQLException e) {
          e.printStackTrace();
        }

        if (cursor != null) {
          count = cursor.getCount();

          registerObserver(cursor, CallLogDatabase.SMS_LOG_URI);
        }

        return cursor;
      }
    };

    return cursorLoader;
  }

  /**
   * Example: the first load returns 50 rows; count 50 differs from lastCount 0, so page becomes 2.
   * If the table holds 70 rows, the next load returns 70 and page becomes 3. The load after that
   * also returns 70, which sets allLoaded and ends paging.
   */
  public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // changeCursor also closes the cursor it replaces.
    adapter.changeCursor(data);

    if (count != lastCount) {
      historyList.setSelectionFromTop(firstVisiblePosition, firstItemOffset);

      lastCount = count;
      page++;
      allLoaded = false;
    } else {
      allLoaded = true;
    }
  }

  public final void onLoaderReset(Loader<Cursor> loader) {
    adapter.changeCursor(null);
  }

  public final class HistoryAdapter extends CursorAdapter {
    SMSHistoryFragmentActivity activity = SMSHistoryFragmentActivity.this;
    HashMap<String, Bitmap> contactPhotos = new HashMap<>();
    HashMap<String, String> contactNames = new HashMap<>();

    public HistoryAdapter() {
      // Starts with no cursor and no auto-requery; cursors come only from the loader.
      super(SMSHistoryFragmentActivity.this, null, false);
    }

    public final boolean areAllItemsEnabled() {
      return false;
    }


    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
      // Here we can do some common layout initialization

      new ViewHolder();

      View view = getLayoutInflater().inflate(R.layout.sms_history_items, null);

      ViewHolder holder = new ViewHolder();

      // bindView sets this again, since a reused view may land on a different row.
      holder.showHeader = hasDateHeader(cursor);

      holder.selectBox = view.findViewById(R.id.item_select);
      holder.headerText = view.findViewById(R.id.header);
      holder.nameText = view.findViewById(R.id.pcl_name);
      holder.typeIcon = view.findViewById(R.id.pcl_type);
      holder.numberText = view.findViewById(R.id.pcl_number);
      holder.timeText = view.findViewById(R.id.pcl_time);
      holder.contactImage = view.findViewById(R.id.contact_image);
      holder.contentText = view.findViewById(R.id.pcl_duration);
      holder.headerLayout = view.findViewById(R.id.header_spec);

      view.setTag(holder);

      return view;
    }


    public final void bindView(View view, Context context, Cursor cursor) {
      if (cursor == null) {
        return;
      }

      ViewHolder holder = (ViewHolder) view.getTag();

      holder.showHeader = hasDateHeader(cursor);

      // Remember the scroll position so it can be restored after the next page loads
      firstVisiblePosition = historyList.getFirstVisiblePosition();

      View firstChild = historyList.getChildAt(0);
      firstItemOffset = (firstChild == null) ? 0 : firstChild.getTop();
      // Hiding the box also unchecks it; the check state is then set again below from
      // selectedNumbers.
      if (selectionMode) {
        holder.selectBox.setVisibility(View.VISIBLE);
      } else {
        holder.selectBox.setVisibility(View.GONE);
        holder.selectBox.setChecked(false);
      }
      // Binding the last loaded row asks for the next, larger page unless the last load brought
      // nothing new.
      if (cursor.getPosition() == (count - 1)) {
        if (!allLoaded) {
          LoaderManager.getInstance(SMSHistoryFragmentActivity.this).restartLoader(0, null, SMSHistoryFragmentActivity.this);
        }
      }

      if (holder.showHeader) {
        holder.headerLayout.setVisibility(View.VISIBLE);

        // Days are compared as formatted strings in the default time zone; "yesterday" is the day
        // of the moment exactly 86400000 ms (24 hours) before now.
        DateFormat dateF = new SimpleDateFormat("dd, MMM yyyy");
        String dateStr = dateF.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));

        if (dateStr.equals(dateF.format(new Date()))) {
          dateStr = getString(R.string.today);
        } else if (dateStr.equals(dateF.format(new Date(System.currentTimeMillis() - 86400000)))) {
          dateStr = getString(R.string.yesterday);
        }

        holder.headerText.setText(dateStr);

      } else {
        holder.headerLayout.setVisibility(View.GONE);
      }

      // Get the cursor values
      String number = cursor.getString(cursor.getColumnIndex("number"));
      String content = cursor.getString(cursor.getColumnIndex("content"));
      long type = cursor.getLong(cursor.getColumnIndex("type"));
      holder.number = number;


      if (selectedNumbers.contains(number)) {
        holder.selectBox.setChecked(true);
      } else {
        holder.selectBox.setChecked(false);
      }
      long date = cursor.getLong(cursor.getColumnIndex("date"));

      // The name and photo are filled in by runnables queued on the handler, so they run after
      // this bind returns.
      handler.post(new ContactNameUpdater(this, number, holder));

      handler.post(new ContactPhotoUpdater(this, number, holder));

      holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));

      // Types other than 0 and 1 keep this default icon.
      holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_incoming);
      if (type == 0) {
        holder.typeIcon.setBackgroundResource(R.drawable.sms_successful);
      } else if (type == 1) {
        holder.typeIcon.setBackgroundResource(R.drawable.sms_failed);
      }

      String textMessage = content;
      // Text of 50 characters or more is cut to 47 plus "..." before smiley replacement; a
      // 60-character message shows its first 47 characters followed by the ellipsis.
      if (textMessage.length() < 50) {
        holder.contentText.setText(SmileyParser.replaceSmileys(SMSHistoryFragmentActivity.this, textMessage));
      } else {
        holder.contentText.setText(SmileyParser.replaceSmileys(SMSHistoryFragmentActivity.this, textMessage.substring(0, 47) + "..."));
      }
      // The listeners are replaced on each bind so that they refer to this row's data.
      view.setOnClickListener(new OpenThreadListener(this, number, content, type, date));
      holder.selectBox.setOnCheckedChangeListener(new SelectionChangeListener(this));
    }


    /**
     * Compares the row's day with the previous row's day. At position 0, moving to -1 fails, so
     * the first row always gets a header. The cursor is moved back afterwards because bindView
     * reads the row's columns after this call.
     */
    public final boolean hasDateHeader(Cursor c) {
      int position = c.getPosition();
      String dateStr1 = "", dateStr2 = "";
      SimpleDateFormat dateF = new SimpleDateFormat("dd, MMM yyyy");

      dateStr1 = dateF.format(c.getLong(c.getColumnIndex("date")));

      if (c.moveToPosition(position - 1)) {
        dateStr2 = dateF.format(c.getLong(c.getColumnIndex("date")));
      } else {
        dateStr2 = "";
      }

      c.moveToPosition(position);

      return (dateStr2.equalsIgnoreCase(""))
        || !dateStr1.equalsIgnoreCase(dateStr2);
    }
  }

  /**
   * When both keys are present, only the balance is applied.
   */
  private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

    public void onReceive(Context context, final Intent intent) {
      Bundle extras = intent.getExtras();
      if (extras != null) {
        if (extras.containsKey("com.elvalio.itelmobiledialer.message.update_balance")) {
          String balance = extras.getString("com.elvalio.itelmobiledialer.message.update_balance");
          setInfoText(balance);
        } else if (extras.containsKey("com.elvalio.itelmobiledialer.message.update_registration_image")) {
          boolean registered = extras.getBoolean("com.elvalio.itelmobiledialer.message.update_registration_image");
          setRegistrationStatus(registered);
        }
      }
    }
  };

  public final void setInfoText(final String text) {
    // Posted to the handler made in onCreate, so the view change runs on the main thread.
    handler.post(new Runnable() {
      public void run() {
        TextView info = findViewById(R.id.info);
        info.setText(text);
      }
    });
  }

  public final void setRegistrationStatus(boolean registered) {
    final int imageId = registered ? R.drawable.active : R.drawable.inactive;

    handler.post(new Runnable() {
      public void run() {
        ImageView regStatus = findViewById(R.id.registration_status);
        regStatus.setBackgroundResource(imageId);
      }
    });

  }

  public void onClick(View view) {
    String numbers = "";
    switch (view.getId()) {
      case R.id.new_sms:
        Intent intent = new Intent(this, NewSMSActivity.class);
        startActivity(intent);
        break;
      case R.id.delete_sms_log:
        // Entering selection mode needs at least one loaded row; notifyDataSetChanged rebinds the
        // visible rows so their checkboxes appear.
        if (!selectionMode) {

          if ((cursor != null) && (cursor.getCount() != 0)) {
            selectionMode = true;
            selectAllHeader.setVisibility(View.VISIBLE);
            selectAllCheckBox.setChecked(false);
            findViewById(R.id.delete_sms_log).setBackgroundResource(android.R.drawable.ic_delete);
            adapter.notifyDataSetChanged();
          }
        } else {
          exitSelectionMode();
        }

        break;

      case R.id.take_action:
        // Joins the selections with commas, so ["100","200"] gives "100,200"; the first pass adds
        // no separator.
        for (int i = 0; i < selectedNumbers.size(); i++) {
          if (numbers.length() == 0) {
            numbers = "";
          } else {
            numbers += ",";
          }
          numbers += selectedNumbers.get(i);
        }

        // With select-all checked, every SMS is deleted, whatever selectedNumbers holds.
        if (selectAllCheckBox.isChecked()) {
          CallLogDatabase.getInstance(this).deleteAllSms();
        } else {
          CallLogDatabase.getInstance(this).deleteNumbers(numbers);
        }

        // Leaves selection mode whichever delete ran.
        exitSelectionMode();
        break;
    }
  }

  /**
   * Does nothing outside selection mode. Otherwise it clears the selections, hides the select-all
   * header, restores the delete icon and rebinds the rows so their checkboxes hide and uncheck.
   */
  public final void exitSelectionMode() {
    if (selectionMode) {
      selectionMode = false;
      selectedNumbers.clear();
      selectAllHeader.setVisibility(View.GONE);
      findViewById(R.id.delete_sms_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
      adapter.notifyDataSetChanged();
    }
  }

  protected final void onDestroy() {
    LocalBroadcaster.getInstance(SMSHistoryFragmentActivity.this).unregisterReceiver(statusReceiver);

    super.onDestroy();
  }

  protected final void onResume() {
    super.onResume();
    // Returning to the screen drops any half-made selection.
    exitSelectionMode();
  }
}
