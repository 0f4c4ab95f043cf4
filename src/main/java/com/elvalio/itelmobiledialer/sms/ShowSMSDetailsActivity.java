/*
 * Shows one SMS thread: a header with the contact's name, photo and number from the intent's
 * number extra, a message list, an emoticon grid that appends shortcuts to the compose box, and
 * sending through a local broadcast. onCreate wires the views and starts loader 0, which queries
 * messages for the normalized thread number in the background. onLoadFinished hands the cursor to
 * MessageCursorAdapter and restores the scroll that bindView records, while binding row 0 restarts
 * the loader until two loads in a row return the same count.
 */
package com.elvalio.itelmobiledialer.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.dialer.db.CallLogDatabase;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.SmileyParser;
import com.elvalio.mobiledialerplus.R;
import contacts.loader.CallLogLoader;
import broadcast.LocalBroadcaster;
import androidx.cursoradapter.widget.CursorAdapter;

import java.util.ArrayList;
import java.util.Date;

public class ShowSMSDetailsActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The last opened thread's normalized number; a second instance overwrites it.
     */
    public static String currentNumber = "";

    /**
     * This screen's own normalized number, used by the loader and the delete button.
     */
    private String threadNumber = "";
    CallLogDatabase smsDatabase;
    private MessageCursorAdapter messageAdapter;
    private Handler handler;
    private TextView contactName;
    private ImageView contactImage;
    private TextView contactNumber;
    private Button deleteThreadButton;

    /**
     * Row count of the latest query, written on the loader thread and read by onLoadFinished.
     */
    private int cursorCount = 0;

    /**
     * Index of the first visible row, captured on every bind and restored after each cursor swap
     * so a reload does not jump the list.
     */
    private int savedFirstPosition = 0;

    /**
     * Pixel top of the first visible child, paired with savedFirstPosition; 0 when the list has no
     * children.
     */
    private int savedTopOffset = 0;

    /**
     * Count from the last load whose count differed from the one before; stays 0 until a non-empty
     * load.
     */
    private int lastMessageCount = 0;

    ListView smsList = null;

    /**
     * Set true once a load returns the same count as the previous one, which stops bindView from
     * restarting the loader.
     */
    private boolean listUnchanged = false;

    private boolean emoPadVisible = false;

    private GridView emoPad = null;

    private EditText messageText = null;
    /**
     * Row the list jumps to after a count change, capped at 20 by onLoadFinished.
     */
    int scrollPosition = 0;

    /**
     * Registered in onCreate and unregistered in onDestroy through the same local broadcaster.
     */
    private BroadcastReceiver dialpadReceiver = new DialpadReceiver();

    protected final void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        setContentView(R.layout.sms_show_details_layout);

        // Created in onCreate, so it is bound to the main thread, and the tasks posted at the end
        // run on it after onCreate returns.
        this.handler = new Handler();

        this.smsDatabase = CallLogDatabase.getInstance(ShowSMSDetailsActivity.this);

        this.contactName = (TextView) findViewById(R.id.contact_name);

        this.contactImage = (ImageView) findViewById(R.id.contact_image);

        this.contactNumber = (TextView) findViewById(R.id.contact_number);

        this.deleteThreadButton = (Button) findViewById(R.id.delete_sms_thread);
        this.messageText = (EditText) findViewById(R.id.sms_message_text);
        this.messageText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing the keyboard action hides the emoticon grid.
                ShowSMSDetailsActivity.this.findViewById(R.id.emo_pad).setVisibility(View.GONE);
                return false;
            }
        });
        this.emoPad = (GridView) findViewById(R.id.emo_pad);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Column count is screen width divided by 50 dp in pixels, truncated: a 1080 px wide
        // screen at density 3 gives 1080 / 150 = 7.2, so 7 columns.
        float px = 50.0f * getResources().getDisplayMetrics().density;
        int colCount = (int) (width / px);
        this.emoPad.setNumColumns(colCount);
        this.emoPad.setAdapter(new EmoticonAdapter(SmileyParser.emoticonList));
        ((ImageButton) findViewById(R.id.button_emoticon)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ShowSMSDetailsActivity.this.emoPadVisible) {
                    ShowSMSDetailsActivity.this.emoPadVisible = false;
                    // The flag and the visibility are changed together.
                    ShowSMSDetailsActivity.this.emoPad.setVisibility(View.GONE);
                } else {
                    ShowSMSDetailsActivity.this.emoPadVisible = true;
                    ShowSMSDetailsActivity.this.emoPad.setVisibility(View.VISIBLE);
                }
            }
        });
        Bundle extras = getIntent().getExtras();

        // Without extras the static currentNumber keeps its earlier value, initially empty, and
        // the header views stay as the layout defines them.
        if (extras != null) {

            ShowSMSDetailsActivity.currentNumber = extras.getString("number");
            // The normalized form drives queries and deletes, while the name lookup, photo lookup
            // and displayed number use the raw extra.
            ShowSMSDetailsActivity.currentNumber = this.smsDatabase.normalizeNumber(ShowSMSDetailsActivity.currentNumber);
            this.contactName.setText(ContactNameResolver.getContactName(ShowSMSDetailsActivity.this, extras.getString("number")));
            this.contactImage.setImageURI(ContactNameResolver.getContactPhotoUri(ShowSMSDetailsActivity.this, extras.getString("number")));
            this.contactNumber.setText(extras.getString("number"));
        }

        // Copied into an instance field so a later details screen overwriting the static value
        // does not redirect this screen's loader or delete button.
        this.threadNumber = ShowSMSDetailsActivity.currentNumber;

        LocalBroadcaster.getInstance(this).registerReceiver(this.dialpadReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

        this.smsList = (ListView) findViewById(R.id.sms_list);

        this.messageAdapter = new MessageCursorAdapter();

        this.smsList.setAdapter(this.messageAdapter);

        registerForContextMenu(this.smsList);

        // start loading the messages of this thread
        LoaderManager.getInstance(this).initLoader(0, null, this);
        this.deleteThreadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CallLogDatabase.getInstance(ShowSMSDetailsActivity.this.getApplicationContext()).deleteNumbers(ShowSMSDetailsActivity.this.threadNumber);
                ShowSMSDetailsActivity.this.finish();
            }
        });
        // The balance text and SIP registration state are read once here; posting the two tasks
        // applies them on the handler's thread after onCreate.
        String balanceText = ITelMobileDialerGUI.balanceText;
        this.handler.post(new SetInfoTextTask(this, balanceText));
        int icon = SIPProvider.registered ? R.drawable.active : R.drawable.inactive;
        this.handler.post(new SetStatusIconTask(this, icon));
    }

    /**
     * Ignores id and params; each load queries the messages for threadNumber in the background.
     */
    public final Loader<Cursor> onCreateLoader(int id, Bundle params) {
        return new CallLogLoader(this) {
            @Override
            public final Object loadInBackground() {
                ShowSMSDetailsActivity mThis = ShowSMSDetailsActivity.this;
                Cursor cursor = null;
                try {
                    // On SQLException the trace is printed and null is returned, leaving
                    // cursorCount at its previous value.
                    cursor = mThis.smsDatabase.queryMessages(mThis.threadNumber);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (cursor != null) {
                    // cursorCount is set on the background thread before the cursor is delivered
                    // to onLoadFinished.
                    mThis.cursorCount = cursor.getCount();
                    this.registerObserver(cursor, CallLogDatabase.SMS_LOG_URI);
                }

                return cursor;
            }
        };
    }

    public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // changeCursor swaps in the new cursor and closes the old one.
        this.messageAdapter.changeCursor(data);
        // Restores the position and offset that bindView recorded against the previous cursor.
        this.smsList.setSelectionFromTop(this.savedFirstPosition, this.savedTopOffset);
        Log.d("New Message", "false");
        // Example: 35 messages give position 20, and 8 messages give 8.
        this.scrollPosition = this.cursorCount > 20 ? 20 : this.cursorCount;
        Log.d("Position", "" + this.scrollPosition);
        // On a first load of 12 rows, 12 differs from 0, so the scroll is posted, lastMessageCount
        // becomes 12, and binding row 0 restarts the loader. The second load also returns 12,
        // which sets listUnchanged and ends the cycle. An empty thread matches the initial 0 and
        // never scrolls.
        if (this.cursorCount != this.lastMessageCount) {
            // Posted to the list so the selection applies on a later UI pass, after changeCursor's
            // update.
            this.smsList.post(new ScrollToPositionTask(this));
            this.lastMessageCount = data.getCount();
            this.listUnchanged = false;
        } else {
            this.listUnchanged = true;
        }
    }

    protected final void onDestroy() {
        LocalBroadcaster.getInstance(this).unregisterReceiver(this.dialpadReceiver);
        super.onDestroy();
    }

    public final void onLoaderReset(Loader<Cursor> loader) {
        this.messageAdapter.changeCursor(null);
    }

    /**
     * Binds message rows from the loader's cursor; it starts with no cursor, and the third
     * constructor argument turns on auto-requery.
     */
    final class MessageCursorAdapter extends CursorAdapter {
        public MessageCursorAdapter() {
            super(ShowSMSDetailsActivity.this, null, true);
        }

        @Override
        public final void bindView(View view, Context context, Cursor cursor) {
            ShowSMSDetailsActivity.MessageHolder holder = (ShowSMSDetailsActivity.MessageHolder) view.getTag();
            ShowSMSDetailsActivity mThis = ShowSMSDetailsActivity.this;
            // Each bind records the list's current scroll so onLoadFinished can restore it; with
            // no children yet the offset is 0.
            mThis.savedFirstPosition = mThis.smsList.getFirstVisiblePosition();
            View v = mThis.smsList.getChildAt(0);
            mThis.savedTopOffset = v == null ? 0 : v.getTop();
            String content = cursor.getString(cursor.getColumnIndex("content"));
            final Long date = cursor.getLong(cursor.getColumnIndex("date"));
            // Type 1 shows the failed icon, type 2 the pending icon, and any other value the
            // success icon.
            final short type = cursor.getShort(cursor.getColumnIndex("type"));
            holder.contentText.setText(SmileyParser.replaceSmileys(context, content));
            holder.timeText.setText(new Date(date).toLocaleString());
            int rId = R.drawable.ims_sending_success;
            if (type == 1) rId = R.drawable.ims_sending_failed;
            else if (type == 2) rId = R.drawable.ims_sending_pending;
            holder.typeIcon.setImageResource(rId);

            // reload the messages when the top row is bound after the list changed
            if (cursor.getPosition() == 0 && !ShowSMSDetailsActivity.this.listUnchanged) {
                // The check runs only for the row at cursor position 0, and listUnchanged turns it
                // off once two loads agree on the count.
                LoaderManager.getInstance(ShowSMSDetailsActivity.this).restartLoader(0, null, ShowSMSDetailsActivity.this);
            }
        }

        @Override
        public final View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = ShowSMSDetailsActivity.this.getLayoutInflater();
            View view = inflater.inflate(R.layout.sms_show_details_layout_row, null);
            ShowSMSDetailsActivity.MessageHolder holder = new ShowSMSDetailsActivity.MessageHolder();
            holder.contentLayout = (LinearLayout) view.findViewById(R.id.sms_content);
            holder.contentText = (TextView) view.findViewById(R.id.content_text);
            holder.timeText = (TextView) view.findViewById(R.id.pcl_time);
            holder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
            holder.contentLayout.setOnLongClickListener(new RowLongClickListener());
            view.setTag(holder);
            return view;
        }
    }

    /**
     * Looks up the emoticon by the id passed from the grid and appends its shortcut to the compose
     * text; setTextKeepState retains the current selection.
     */
    public final void appendEmoticon(int resId) {
        Emoticon emoticon = SmileyParser.emoticonsByResId.get(resId);
        this.messageText.setTextKeepState(((Object) this.messageText.getText()) + emoticon.shortcut);
    }

    public final void onBackPressed() {
        // While the grid is visible, the first back press only hides it, and the next one leaves
        // the screen.
        if (this.emoPad.getVisibility() == View.VISIBLE) {
            this.emoPadVisible = false;
            this.emoPad.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hides the grid and broadcasts locally an intent with a sendsms marker, the raw number shown
     * in the header as the one-element to1 array, and the text under compose, then empties the
     * box.
     */
    public void onClick(View v) {
        this.emoPadVisible = false;
        this.emoPad.setVisibility(View.GONE);
        Intent sendMessageIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        sendMessageIntent.putExtra("sendsms", "");
        sendMessageIntent.putExtra("to1", new String[]{this.contactNumber.getText().toString()});
        sendMessageIntent.putExtra("compose", this.messageText.getText().toString());
        LocalBroadcaster.getInstance(this).sendBroadcast(sendMessageIntent);
        this.messageText.setText("");
    }

    public final boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.delete_item) {
            return super.onContextItemSelected(item);
        }
        // info.id is the row id the CursorAdapter reports for the long-pressed message; it is
        // shown in a toast and passed as a string to deleteMessage.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (info != null) {
            Toast.makeText(this, "item " + info.id, Toast.LENGTH_SHORT).show();
            CallLogDatabase db = CallLogDatabase.getInstance(this);
            String str = "" + info.id;
            db.deleteMessage(str);
        }
        // The delete item counts as handled even when info is null.
        return true;
    }

    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.context_menu_edit_options, menu);
    }

    protected final void onResume() {
        super.onResume();
    }

    protected final void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    static final class MessageHolder {
        LinearLayout contentLayout;
        TextView contentText;
        TextView timeText;
        ImageView typeIcon;
    }

    /**
     * Feeds the emoticon grid from the given list; an item's id is simply its position.
     */
    public final class EmoticonAdapter extends BaseAdapter {
        private ArrayList<Emoticon> emoticons;

        public final int getCount() {
            return this.emoticons.size();
        }

        public final Object getItem(int position) {
            return this.emoticons.get(position);
        }

        public final long getItemId(int position) {
            return (long) position;
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            ShowSMSDetailsActivity.EmoticonHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = ShowSMSDetailsActivity.this.getLayoutInflater();
                convertView = inflater.inflate(R.layout.emoticons_layout, null);
                holder = new ShowSMSDetailsActivity.EmoticonHolder();
                holder.shortcut = (TextView) convertView.findViewById(R.id.emo_shortcut);
                holder.icon = (ImageView) convertView.findViewById(R.id.emo_icon);
                convertView.setTag(holder);
            } else {
                holder = (ShowSMSDetailsActivity.EmoticonHolder) convertView.getTag();
            }
            final Emoticon emoticon = this.emoticons.get(position);
            holder.icon.setImageResource(emoticon.iconResId);
            holder.shortcut.setText(emoticon.shortcut);
            // The click listener is replaced on every bind so a recycled cell appends the emoticon
            // now at its position.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ShowSMSDetailsActivity.this.appendEmoticon(emoticon.emoticonId);
                }
            });
            return convertView;
        }

        public EmoticonAdapter(ArrayList<Emoticon> emoticons) {
            this.emoticons = emoticons;
        }
    }

    private static final class EmoticonHolder {
        TextView shortcut;
        ImageView icon;

        private EmoticonHolder() {

        }
    }
}
