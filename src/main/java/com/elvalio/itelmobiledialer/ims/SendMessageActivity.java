/*
 * Runs a chat screen for one remote number or for a group. A loader pages messages out of
 * CallLogDatabase into a CursorAdapter, outgoing text and group changes leave as local broadcasts,
 * and a local receiver applies presence, balance, registration and group updates. onCreate copies
 * the intent into static fields such as remoteNumber, groupId and isGroupChat, which the loader,
 * adapter, static helpers and receiver all read. Binding the oldest row raises pageIndex and
 * restarts the loader, and onLoadFinished then uses row counts to decide whether older history
 * remains and where to scroll.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.itelmobiledialer.util.ContactPicker;
import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.NumberUtil;
import com.elvalio.itelmobiledialer.util.SmileyParser;
import com.elvalio.mobiledialerplus.R;

import app.dialer.db.CallLogDatabase;
import contacts.loader.CallLogLoader;
import ui.GroupMembersDialog;
import app.caltevex.MessageOptionsPopup;
import app.caltevex.ProfilePicUploader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class SendMessageActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks, PopupWindow.OnDismissListener {
   /**
    * Set while an own message is being sent, so that the list scrolls to its end after reloading
    */
   public static boolean sendingMessage;
   /**
    * Receives each loaded cursor through changeCursor in onLoadFinished; its bindView also drives
    * paging by restarting the loader.
    */
   private MessageCursorAdapter messageAdapter;
   private Handler handler;
   /**
    * Singleton from CallLogDatabase.getInstance, used for number normalization, message queries,
    * presence and group data.
    */
   CallLogDatabase chatStore;
   /**
    * Store here the display name of the numbers
    */
   private HashMap<String, String> displayNames;
   /**
    * Numbers named by an image_updated broadcast; bindView reloads the avatar for such a number
    * once and then removes it from the set.
    */
   private HashSet<String> updatedImageNumbers;
   public MessageOptionsPopup popupMenu;
   /**
    * Screen bounds of the last long-pressed incoming and outgoing bubble, taken from getViewRect
    * with a negative top clamped to 0.
    */
   private Rect longPressRowBounds;
   private Rect longPressIconBounds;
   /**
    * Pixel offsets for the options popup, converted from dp in onCreate.
    */
   private int popupOffsetY;
   private int popupOffsetX;
   private int popupOffsetXIcon;
   /**
    * Row count remembered after a load that moved the list, compared with totalRows to tell
    * whether a page request added any rows.
    */
   private int lastCount = 0;
   /**
    * Row count of the last loaded cursor, written in loadInBackground and read by onLoadFinished.
    */
   int totalRows = 0;
   private String groupName;
   /**
    * Number of pages requested; each load passes pageIndex * MessageCursorAdapter.limit, so page 3
    * asks with 150.
    */
   private int pageIndex = 1;
   /**
    * pageIndex as of the previous finished load, so onLoadFinished can tell a page request from a
    * reload of the same page.
    */
   private int lastPageIndex = 1;
   /**
    * While true, binding the first row no longer requests another page.
    */
   private boolean reachedEnd = false;
   private EditText messageInput = null;
   ListView messageList = null;
   private LinearLayout showOptionsLayout = null;
   private ImageView menuImage;
   private ImageView statusIcon = null;
   private TextView nameView = null;
   private TextView numberView = null;
   private int avatarSize;
   /**
    * Flipped by the emoticon button to choose whether the grid is shown.
    */
   boolean emoPadShown = false;
   GridView emoticonGrid = null;

   /**
    * Normalized member numbers of a group chat, from the intent in onCreate or from the store
    * after a member update; only the group paths assign it.
    */
   String[] participants = null;
   /**
    * Both default to true and are replaced from the store's flags only when a groupId is known.
    */
   private boolean canManageMembers = true;
   private boolean canSendMessages = true;
   /**
    * Target row for the scroll after a page load: totalRows when under one page, else limit.
    */
   int scrollPosition = 0;
   /**
    * Set when bindView requests an older page; only then does onLoadFinished move the list.
    */
   private boolean loadPending = false;
   View optionsLayout;


   @Override
   public void onDismiss() {
      if (pickContactPending) {
         pickContactPending = false;
         startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 100);
      }
   }

   /**
    * Sends the rename request for the current static groupId first, then updates the local name
    * and the title right away instead of waiting for an update_group_name broadcast.
    */
   static void changeGroupName(SendMessageActivity activity, String newGroupName) {
      activity.sendDialerBroadcast("changegroupname", groupId, newGroupName);
      activity.groupName = newGroupName;
      activity.nameView.setText(newGroupName);
   }

   static void sendMessage(SendMessageActivity activity) {
      // The text is read before registration is checked; when not registered, a toast is shown and
      // the text stays in the box.
      String message = activity.messageInput.getText().toString();
      // The emoticon grid is hidden on every send attempt, whether or not anything is sent.
      View emoticonGrid = activity.findViewById(R.id.emo_pad);
      emoticonGrid.setVisibility(View.GONE);

      if (SIPProvider.registered) {
         // Empty input is ignored silently; sendingMessage is raised only when a message goes out.
         if (!activity.messageInput.getText().toString().equals("")) {
            sendingMessage = true;
            String action;
            String id;
            // A one-to-one chat addresses the normalized remoteNumber and a group addresses
            // groupId; both go out as [id, message] under different action keys.
            if (groupId == null) {
               action = "outgoingmessage";
               id = activity.chatStore.normalizeNumber(remoteNumber);
            } else {
               action = "outgoinggroupmessage";
               id = groupId;
            }

            activity.sendDialerBroadcast(action, id, message);
            // The box is cleared right after the broadcast without waiting for any delivery
            // result.
            activity.messageInput.setText("");
         }
      } else {
         Toast.makeText(activity, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
      }
   }

   EditText.OnEditorActionListener messageKeyListener = new EditText.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
         if (event == null || actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
         }
         return false;
      }
   };

   /**
    * Shows the menu icon and the sending layout again, reversing what onCreate hides when the
    * group's send flag is not 1; the receiver calls it on a group_joined broadcast for this group.
    */
   static void showSendingLayout(SendMessageActivity a) {
      ImageView sendIcon = a.menuImage;
      sendIcon.setVisibility(View.VISIBLE);
      View sendingLayout = a.findViewById(R.id.message_sending_layout);
      sendingLayout.setVisibility(View.VISIBLE);
   }

   /**
    * Dialog fragment with a group name field and OK and Cancel buttons whose click handlers come
    * from the caller. The handlers are attached in onCreateView, so setOkListener and
    * setCancelListener must be called before the view is created, and later calls do not reach the
    * buttons. getGroupName returns null before the view exists, "Group" for an empty field, and
    * otherwise the typed text.
    */
   public static class ChangeGroupNameDialog extends androidx.fragment.app.DialogFragment {
      private EditText groupNameInput;
      private Button okButton;
      private Button cancelButton;
      private View.OnClickListener okListener;
      private View.OnClickListener cancelListener;

      public String getGroupName() {
         if (groupNameInput != null) {
            if (groupNameInput.getText().toString().length() > 0)
               return groupNameInput.getText().toString();
            else
               return "Group";
         }
         return null;
      }

      public void setCancelListener(View.OnClickListener l) {
         cancelListener = l;
      }

      public void setOkListener(View.OnClickListener l) {
         okListener = l;
      }

      @Override
      public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
      }

      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View v = inflater.inflate(R.layout.ims_send_message_change_groupname_dialog_layout, container, false);
         cancelButton = (Button) v.findViewById(R.id.buttonCancel);
         okButton = (Button) v.findViewById(R.id.buttonOK);
         groupNameInput = (EditText) v.findViewById(R.id.editTextGroupName);

         if (okListener != null)
            okButton.setOnClickListener(okListener);

         if (cancelListener != null)
            cancelButton.setOnClickListener(cancelListener);

         return v;
      }
   }

   /**
    * Handles four kinds of results: 1001 adds members, 1002 removes members, 100 returns a picked
    * contact, and a ConfirmDialogue choice is recognized after the code checks by its Return
    * Action extra, whatever the request code.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (requestCode == 1001) {
         if (resultCode == RESULT_OK) {
            // Both member branches read selectednumbers from data, so data must be non-null
            // whenever the result is RESULT_OK.
            ArrayList<String> m = (ArrayList<String>) data.getStringArrayListExtra("selectednumbers");
            String groupName = (String) data.getStringExtra("groupname");

            // In a one-to-one chat, adding people makes a new group: this screen closes, the
            // current remoteNumber joins the selection, and a new instance starts with
            // create_group set, which makes its onCreate request the group.
            if (isGroupChat == false) {
               finish();
               m.add(remoteNumber);
               Log.d("MobileDialer", "Selected numbers " + m);
               Intent intent = new Intent(SendMessageActivity.this, com.elvalio.itelmobiledialer.ims.SendMessageActivity.class);
               intent.putExtra("selectednumbers", (String[]) m.toArray(new String[m.size()]));
               intent.putExtra("groupname", groupName);
               intent.putExtra("create_group", true);
               SendMessageActivity.this.startActivity(intent);
            } else {
               // In a group, the selection goes out as one joined string under addgroupmember; the
               // shown member list changes only when an update_group_members or update_group_info
               // broadcast for this group arrives.
               SendMessageActivity.this.sendDialerBroadcast("addgroupmember", groupId, NumberUtil.joinNumbers((String[]) m.toArray(new String[m.size()])));
            }
         }
      } else if (requestCode == 1002) {
         if (resultCode == RESULT_OK) {
            ArrayList<String> m = (ArrayList<String>) data.getStringArrayListExtra("selectednumbers");
            SendMessageActivity.this.sendDialerBroadcast("removegroupmember", groupId, NumberUtil.joinNumbers((String[]) m.toArray(new String[m.size()])));
         }
      } else if (requestCode == 100) {
         if (resultCode == RESULT_OK) {
            List<String> list = new LinkedList<String>();
            ContactPicker contactPickerInstance = ContactPicker.getInstance();
            // The picked contact's URI becomes a list of phone numbers; fewer than two entries are
            // treated as no number found.
            list = contactPickerInstance.getPhoneNumbers(this, data.getData());
            String number = "";
            int noOfNumbers = list.size();
            if (noOfNumbers >= 2) {
               if (noOfNumbers == 2) {
                  // With exactly two entries, entry 1 is used with every non-digit removed, so
                  // "12-34 56" becomes "123456", and the new chat opens prefilled with
                  // pendingComposeText.
                  number = list.get(1).replaceAll("\\D", "");
                  Intent intent = new Intent(this, SendMessageActivity.class);
                  intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                  intent.putExtra("number", number);
                  intent.putExtra("compose", pendingComposeText);
                  startActivity(intent);
               } else {
                  // With three or more entries, the list goes to ConfirmDialogue for a choice; its
                  // answer comes back under request code 0 and is handled by the Return Action
                  // check below.
                  Bundle listOfNumbers = new Bundle();
                  listOfNumbers.putSerializable("PhoneList", (Serializable) list);
                  Intent intent = new Intent(this, ConfirmDialogue.class);
                  intent.putExtra("Action", "PickFromMultipleContactsForText");
                  intent.putExtra("ListOfNumbers", listOfNumbers);
                  this.startActivityForResult(intent, 0);
               }
            } else { // list.size() <2
               Toast toast = Toast.makeText(SendMessageActivity.this, R.string.no_number_found, Toast.LENGTH_LONG);
               toast.show();
            }
         } else if (resultCode == RESULT_CANCELED) {
            Toast toast = Toast.makeText(SendMessageActivity.this, "No contacts selected.", Toast.LENGTH_SHORT);
            toast.show();
         }
      }

      // Every request code falls through to here; a null data ends the method.
      if (data == null)
         return;

      // The number chosen in ConfirmDialogue opens a chat with its digits only, prefilled with the
      // pending compose text.
      if (data.hasExtra("Return Action"))
         if (data.getStringExtra("Return Action").equals("PickFromMultipleContactsForText")) {
            String number = data.getStringExtra("NumberPicked");
            Intent intent = new Intent(this, SendMessageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("number", number.replaceAll("\\D", ""));
            intent.putExtra("compose", pendingComposeText);
            startActivity(intent);
         }
   }

   /**
    * Replaces any fragment tagged "dialog" in the same transaction and adds it to the back stack,
    * so back closes the dialog; the members, the current name and the static groupId are passed as
    * arguments.
    */
   static void showGroupMembersDialog(SendMessageActivity a, String[] m) {
      FragmentTransaction ft = a.getSupportFragmentManager().beginTransaction();
      Fragment prev = a.getSupportFragmentManager().findFragmentByTag("dialog");
      if (prev != null) {
         ft.remove(prev);
      }
      ft.addToBackStack(null);
      String grpName = a.groupName;
      String groupId = SendMessageActivity.groupId;
      // Create and show the dialog.
      GroupMembersDialog newFragment = new GroupMembersDialog();
      Bundle args = new Bundle();
      args.putStringArray("numbersArray", m);
      args.putString("groupname", grpName);
      args.putString("groupid", groupId);
      newFragment.setArguments(args);
      newFragment.show(ft, "dialog");
   }

   /**
    * Reads the intent, builds the list, emoticon grid, header and options panel, registers the
    * receiver and, for a new group, requests its creation. The order matters: handler must exist
    * before setInfoText and setRegistrationImage, and participants before refreshParticipants.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.ims_message);
      // Keeps the keyboard closed when the screen opens.
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

      handler = new Handler();
      chatStore = CallLogDatabase.getInstance(this);
      // groupId is static and is overwritten by every new instance; a new group's intent carries
      // no groupid, so it stays null until group_created arrives.
      groupId = getIntent().getStringExtra("groupid");
      groupName = getIntent().getStringExtra("groupname");
      // An absent or empty name falls back to "Group".
      if (groupName == null || groupName.length() == 0)
         groupName = "Group";
      remoteNumber = getIntent().getStringExtra("number");
      remoteNumber = chatStore.normalizeNumber(remoteNumber);
      boolean createGroupFlag = getIntent().getBooleanExtra("create_group", false);
      // At density 3.0 these come to -120, -570 and 15 pixels; the int cast truncates before the
      // sign is applied.
      popupOffsetY = -(int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
      popupOffsetX = -(int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 190, getResources().getDisplayMetrics());
      popupOffsetXIcon = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
      popupMenu = new MessageOptionsPopup(SendMessageActivity.this);
      // The activity itself hears the popup closing; see onDismiss.
      popupMenu.setOnDismissListener(SendMessageActivity.this);
      displayNames = new HashMap<String, String>();
      // remoteNumber is read from the intent again: null selects the group path, otherwise it is
      // normalized once more.
      remoteNumber = getIntent().getStringExtra("number");
      if (remoteNumber == null) {
         // Group members arrive as selectednumbers and each is normalized before use.
         participants = getIntent().getStringArrayExtra("selectednumbers");
         if (participants != null) {
            isGroupChat = true;
            String[] temp = participants;
            participants = new String[temp.length];
            Log.d("MobileDialer", "Group members ");
            for (int i = 0; i < temp.length; i++) {
               participants[i] = chatStore.normalizeNumber(temp[i]);
               Log.d("MobileDialer", "" + participants[i]);
            }
         }
      } else {
         isGroupChat = false;
         remoteNumber = chatStore.normalizeNumber(remoteNumber);
      }

      showOptionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
      showOptionsLayout.setVisibility(View.GONE);
      findViewById(R.id.emo_pad).setVisibility(View.GONE);

      messageInput = (EditText) findViewById(R.id.message_out);
      messageInput.setOnEditorActionListener(messageKeyListener);

      messageList = (ListView) findViewById(R.id.message_list);
      messageList.requestFocus();
      messageAdapter = new MessageCursorAdapter();
      messageList.setAdapter(messageAdapter);
      // Loader 0 fetches the first page; its callbacks are this activity's onCreateLoader and
      // onLoadFinished.
      LoaderManager loaderManager = LoaderManager.getInstance(SendMessageActivity.this);
      loaderManager.initLoader(0, null, SendMessageActivity.this);


      ImageButton sendButton = (ImageButton) findViewById(R.id.button_send);
      sendButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            sendMessage(SendMessageActivity.this);
         }
      });

      emoticonGrid = (GridView) findViewById(R.id.emo_pad);

      Display display = getWindowManager().getDefaultDisplay();
      Point size = new Point();

      display.getSize(size);
      int screenwidth = size.x;
      DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

      // Columns are how many 50dp cells fit the screen width, rounded down: 1080 px at density 3.0
      // gives 1080 / 150 = 7.2, so 7 columns.
      int emoticonWidth = 50;
      //Rounding down to float
      int noOfColumns = (int) (screenwidth / (displayMetrics.density * emoticonWidth));
      emoticonGrid.setNumColumns(noOfColumns);
      EmoticonAdapter adapter = new EmoticonAdapter(SmileyParser.emoticonList);
      emoticonGrid.setAdapter(adapter);

      ImageButton emoButton = (ImageButton) findViewById(R.id.button_emoticon);
      emoButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            emoPadShown = !emoPadShown;
            if (emoPadShown) {
               emoticonGrid.setVisibility(View.VISIBLE);
            } else {
               emoticonGrid.setVisibility(View.GONE);
            }
         }
      });

      statusIcon = (ImageView) findViewById(R.id.state);
      nameView = (TextView) findViewById(R.id.name);
      numberView = (TextView) findViewById(R.id.number);
      // Group chats hide the presence icon, though the icon image is still set below.
      if (isGroupChat) {
         statusIcon.setVisibility(View.GONE);
      }
      // Presence is applied twice: this first pass sets online for 1 and offline otherwise, and
      // the later pass refines codes 2 to 4; any other code keeps this first result.
      int presenceStatus = chatStore.getPresenceStatus(remoteNumber);
      if (presenceStatus == 1) {
         statusIcon.setImageResource(android.R.drawable.presence_online);
      } else {
         statusIcon.setImageResource(android.R.drawable.presence_offline);
      }

      if (!isGroupChat) {
         // A resolved name becomes the title with the number below it; without one, the number is
         // the title and the second line shows the unknown string.
         String name = ContactNameResolver.getContactName(SendMessageActivity.this, remoteNumber);

         if (name != null && !name.equals("")) {
            nameView.setText(name);
            numberView.setText(remoteNumber);
            displayNames.put(remoteNumber, name);
         } else {
            nameView.setText(remoteNumber);
            numberView.setText(R.string.unknown);
            displayNames.put(remoteNumber, remoteNumber);
         }

      } else {
         // refreshParticipants needs participants to be non-null here.
         refreshParticipants();
         // Until the new group's id is known, input is disabled; the group_created branch of
         // statusReceiver sets groupId and enables it again.
         if (SendMessageActivity.groupId == null) {
            nameView.setText(groupName);
            messageInput.setEnabled(false);
            messageInput.setHint("Please wait...");
         } else {
            // For an existing group the stored name replaces the one from the intent.
            groupName = CallLogDatabase.getInstance(SendMessageActivity.this).getGroupName(groupId);
            nameView.setText(groupName);
         }
      }

      int statusCode = chatStore.getPresenceStatus(remoteNumber);
      if (statusCode == 1) {
         statusIcon.setImageResource(android.R.drawable.presence_online);
      } else if (statusCode == 4) {
         statusIcon.setImageResource(android.R.drawable.presence_offline);
      } else if (statusCode == 2) {
         statusIcon.setImageResource(android.R.drawable.presence_busy);
      } else if (statusCode == 3) {
         statusIcon.setImageResource(android.R.drawable.presence_away);
      }

      // The name bar and the add, remove, leave and rename entries each get a listener built with
      // this activity.
      LinearLayout contactInfoBar = findViewById(R.id.contact_info_bar);
      contactInfoBar.setOnClickListener(new ContactInfoClickListener(this));

      menuImage = (ImageView) findViewById(R.id.imageViewMenu);
      // The menu icon toggles the options panel; optionsLayout is assigned a few lines down,
      // before any click can arrive.
      menuImage.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            optionsLayout.setVisibility(optionsLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
         }
      });

      optionsLayout = findViewById(R.id.include_options_layout);
      TextView addPeople = (TextView) findViewById(R.id.textViewAddPeople);
      TextView leaveChat = (TextView) findViewById(R.id.textViewLeaveChat);
      TextView removePeople = (TextView) findViewById(R.id.textViewRemovePeople);
      TextView changeGroupName = (TextView) findViewById(R.id.textViewChangeGroupName);
      // One-to-one chats offer only adding people.
      if (!isGroupChat) {
         leaveChat.setVisibility(View.GONE);
         removePeople.setVisibility(View.GONE);
         changeGroupName.setVisibility(View.GONE);
      }

      if (groupId != null) {
         // Flags are stored as ints; only 1 counts as allowed.
         canManageMembers = CallLogDatabase.getInstance(this).getManageMembersFlag(groupId) == 1 ? true : false;
         canSendMessages = CallLogDatabase.getInstance(this).getSendMessagesFlag(groupId) == 1 ? true : false;
      }
      // Without send permission, both the menu icon and the whole sending area are hidden;
      // showSendingLayout shows them again.
      if (canSendMessages == false) {
         menuImage.setVisibility(View.GONE);
         findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
      }
      if (canManageMembers == false) {
         removePeople.setVisibility(View.GONE);
      }

      optionsLayout = findViewById(R.id.include_options_layout);
      addPeople.setOnClickListener(new AddPeopleClickListener(this));
      removePeople.setOnClickListener(new RemovePeopleClickListener(this));
      leaveChat.setOnClickListener(new LeaveChatClickListener(this));
      changeGroupName.setOnClickListener(new ChangeGroupNameClickListener(this));

      // Text passed under compose, as the contact-pick paths do, is placed in the input.
      if (getIntent().hasExtra("compose")) {
         String textToSet = getIntent().getStringExtra("compose");
         messageInput.setText(textToSet);
      }

      // The receiver listens on the same action this screen broadcasts next with changestatus;
      // that message carries none of the keys statusReceiver checks, so it has no effect here.
      LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));

      Intent i = new Intent("com.elvalio.itelmobiledialer.messageintent");
      i.putExtra("changestatus", true);
      LocalBroadcastManager.getInstance(this).sendBroadcast(i);

      // Balance and registration start from ITelMobileDialerGUI.balanceText and
      // SIPProvider.registered; later changes come through statusReceiver.
      setInfoText(ITelMobileDialerGUI.balanceText);
      setRegistrationImage(SIPProvider.registered);
      String currency = NumberUtil.currency;
      // avatarSize is 30dp in pixels, rounded up: densityDpi 420 gives 420 / 160 * 30 = 78.75, so
      // 79 px.
      DisplayMetrics metrics = this.getResources().getDisplayMetrics();
      // 30dp avatar size in pixels
      int heightInPixels = (int) Math.ceil(metrics.densityDpi / 160.0f * 30);

      avatarSize = heightInPixels;
      // A new group is requested 100 ms later through the dialer intent with [joined numbers,
      // name]; the receiver's group_created branch then fills groupId.
      if (createGroupFlag) {
         handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               String[] m = participants;
               String grpName = groupName;
               Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
               intent.putExtra("creategroup", new String[]{NumberUtil.joinNumbers(m), grpName});
               LocalBroadcastManager.getInstance(SendMessageActivity.this).sendBroadcast(intent);
            }
         }, 100);
      }
      updatedImageNumbers = new HashSet<String>();
   }

   @Override
   protected void onDestroy() {
      // Unregisters the receiver registered in onCreate and clears the static remoteNumber; the
      // other static fields keep their values.
      LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
      remoteNumber = "";
      super.onDestroy();
   }

   /**
    * Every dialer request uses one action: the extra key names the request and its value is a
    * two-element String array.
    */
   private void sendDialerBroadcast(String action, String first, String second) {
      Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
      intent.putExtra(action, new String[]{first, second});
      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
   }

   @Override
   public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      // Each load passes pageIndex * limit, for example 100 on page 2, together with the group id
      // or the remote number.
      CallLogLoader loader = new CallLogLoader(this) {
         @Override
         public Object loadInBackground() {
            Cursor c = null;
            try {
               // Group messages are queried only once groupId is known; otherwise the query uses
               // remoteNumber.
               if (SendMessageActivity.isGroupChat && SendMessageActivity.groupId != null) {
                  c = chatStore.queryGroupMessages(pageIndex * MessageCursorAdapter.limit, groupId);
               } else {
                  c = chatStore.queryMessages(pageIndex * MessageCursorAdapter.limit, remoteNumber);
               }
            } catch (SQLException e) {
               e.printStackTrace();
            }
            // A failed query leaves c null, which onLoadFinished ignores; otherwise totalRows is
            // recorded for onLoadFinished and the cursor is registered against the message log
            // URI.
            if (c != null) {
               totalRows = c.getCount();
               registerObserver(c, CallLogDatabase.MESSAGE_LOG_URI);
            }
            return c;
         }
      };
      return loader;
   }

   /**
    * changeCursor swaps in the new cursor and closes the previous one, then paging state and
    * scrolling are decided from the counts.
    */
   @Override
   public void onLoadFinished(Loader loader, Object cursor) {
      Cursor c = (Cursor) cursor;
      if (c != null) {
         messageAdapter.changeCursor((Cursor) c);
         // Fewer rows than one page means the whole history is loaded: with 30 rows,
         // scrollPosition is 30 and reachedEnd is set; otherwise scrollPosition is 50 and paging
         // stays open.
         if (totalRows < MessageCursorAdapter.limit) {
            scrollPosition = totalRows;
            reachedEnd = true;
         } else {
            scrollPosition = MessageCursorAdapter.limit;
            reachedEnd = false;
         }
         Log.d("Position", scrollPosition + "");
         // Scroll handling runs only after bindView has requested another page.
         if (loadPending) {
            // After an own send, the list jumps to its last row; posting waits until the list has
            // taken the new cursor.
            if (sendingMessage) {
               messageList.post(new Runnable() {
                  @Override
                  public void run() {
                     messageList.setSelection(messageAdapter.getCount());
                  }
               });
               lastCount = c.getCount();
            } else {
               // When the page grew but no rows were added, the history is exhausted, so
               // reachedEnd is set and the list stays near its place.
               if (pageIndex == lastPageIndex || totalRows == lastCount) {
                  if (pageIndex != lastPageIndex && totalRows == lastCount) {
                     reachedEnd = true;
                     messageList.post(new Runnable() {
                        @Override
                        public void run() {
                           // With pageIndex 2 and scrollPosition 50 this selects 50 - 50 * 1 / 2 =
                           // 25; integer division applies.
                           messageList.setSelection(scrollPosition - (50 * (pageIndex - 1) / pageIndex));
                        }
                     });
                  } else if (pageIndex == lastPageIndex && totalRows == lastPageIndex)
                     reachedEnd = true;
               } else {
                  // The page grew and rows were added: with pageIndex 2 this selects 50 + 25 = 75,
                  // and the new count is remembered.
                  messageList.post(new Runnable() {
                     @Override
                     public void run() {
                        messageList.setSelection(scrollPosition + (50 * (pageIndex - 1) / pageIndex));
                     }
                  });
                  lastCount = c.getCount();
               }
            }
         }
         // Both are updated after every non-null load, so the next load compares against this one.
         sendingMessage = false;
         lastPageIndex = pageIndex;
      }
   }

   @Override
   public void onLoaderReset(Loader loader) {
      // Drops the cursor so the adapter stops reading from it.
      messageAdapter.changeCursor(null);
   }

   /**
    * The menu key toggles the options panel the same way the menu icon and toggleOptions do.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      int visibilityStatus = optionsLayout.getVisibility();
      if (visibilityStatus == View.GONE)
         optionsLayout.setVisibility(View.VISIBLE);
      else
         optionsLayout.setVisibility(View.GONE);
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onResume() {
      super.onResume();
      // The show_options panel is hidden every time the screen comes back to the foreground.
      showOptionsLayout.setVisibility(View.GONE);
   }


   @Override
   protected void onPause() {
      super.onPause();
   }

   @Override
   protected void onUserLeaveHint() {
      super.onUserLeaveHint();
   }

   /**
    * Static counterpart of the menu icon's toggle, for callers that hold the activity.
    */
   static void toggleOptions(SendMessageActivity activity) {
      int visibilityStatus = activity.optionsLayout.getVisibility();
      if (visibilityStatus == View.GONE)
         activity.optionsLayout.setVisibility(View.VISIBLE);
      else
         activity.optionsLayout.setVisibility(View.GONE);
   }

   private void refreshParticipants() {
      // Fills displayNames for each participant with its contact name or, when none resolves, the
      // number itself, then shows the member count and hides the input when the group has no
      // members.
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < participants.length; i++) {
         String name = ContactNameResolver.getContactName(SendMessageActivity.this, participants[i]);
         String separator = i < (participants.length - 1) ? ", " : "";
         if (name != null && !name.equals("")) {
            sb.append(name).append(separator);
            displayNames.put(participants[i], name);
         } else {
            sb.append(participants[i]).append(separator);
            displayNames.put(participants[i], participants[i]);
         }
      }
      numberView.setText(participants.length + " participants");
      View dropDownGroup = messageInput;
      // Zero participants hide the input; any higher count shows it.
      dropDownGroup.setVisibility(participants.length < 1 ? View.GONE : View.VISIBLE);
   }

   /**
    * Binds each cursor row as an incoming, outgoing or system bubble, adds a day header when the
    * day changes, caches avatars per number and requests the next page when the first row is
    * bound.
    */
   private final class MessageCursorAdapter extends CursorAdapter {
      /**
       * Page size; onLoadFinished compares totalRows against it.
       */
      public static final int limit = 50;


      public MessageCursorAdapter() {
         // Starts with no cursor and no auto-requery; rows appear once onLoadFinished calls
         // changeCursor.
         super(SendMessageActivity.this, null, false);
      }

      /**
       * Day-only format, used both as header text and to test whether two rows fall on the same
       * day.
       */
      SimpleDateFormat timeFormat = new SimpleDateFormat("dd, MMM yyyy");

      /**
       * Keyed by number, plus the key "ownimage" for the user's own picture; a null value records
       * that no picture was found, so the default avatar is shown without another lookup.
       */
      private HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
      private Bitmap defaultAvatar = BitmapFactory.decodeResource(SendMessageActivity.this.getResources(), R.drawable.pic_phonebook_no_image);

      /**
       * Uses the cache unless updateNow is set; otherwise it loads an avatarSize square picture
       * for the number, caches it or null, and shows it or the default avatar.
       */
      private void loadContactImage(String number, MessageViewHolder holder, Context context, boolean updateNow) {
         if ((imageCache.containsKey(number)) && (updateNow == false)) {
            //Image available in cache
            Bitmap image = imageCache.get(number);
            if (image != null)
               holder.avatarHe.setImageBitmap(image);
            else
               holder.avatarHe.setImageBitmap(defaultAvatar);
         } else {
            int dimension = avatarSize;
            Bitmap image = ProfilePicUploader.loadProfilePic(dimension, dimension, context, number);
            if (image != null) {
               Log.d("MobileDialer", "bitmap he width " + image.getWidth() + " height " + image.getHeight());
               imageCache.put(number, image);
               holder.avatarHe.setImageBitmap(image);
            } else {
               imageCache.put(number, null);
               holder.avatarHe.setImageBitmap(defaultAvatar);
            }
         }
      }

      @Override
      public void bindView(View view, Context context, final Cursor cursor) {
         final MessageViewHolder holder = (MessageViewHolder) view.getTag();
         String message = cursor.getString(cursor.getColumnIndex("messagecontent"));
         cursor.getLong(cursor.getColumnIndex("_id"));
         final String number = cursor.getString(cursor.getColumnIndex("number"));
         final Long date = cursor.getLong(cursor.getColumnIndex("date"));
         final short messageType = cursor.getShort(cursor.getColumnIndex("messagetype"));
         final int deliveryStatus = cursor.getInt(cursor.getColumnIndex("deliverystatus"));

         // The cursor moves to the previous row to read its date and then returns, because the
         // code below and the adapter read the current row.
         int cursorPosition = cursor.getPosition();
         String datetimeStringCurrent = timeFormat.format(cursor.getLong(cursor.getColumnIndex("date")));
         String datetimeStringPrev = "";
         if (cursor.moveToPosition(cursorPosition - 1)) {
            datetimeStringPrev = timeFormat.format(cursor.getLong(cursor.getColumnIndex("date")));
         }
         cursor.moveToPosition(cursorPosition);
         boolean isSameDay = false;

         // The first row has no previous row, so the empty string forces a header.
         if(datetimeStringPrev.equalsIgnoreCase(""))
            isSameDay = false;
         else
            isSameDay = datetimeStringCurrent.equalsIgnoreCase(datetimeStringPrev);

         if (!isSameDay) {
            String datetimeStringDisplay = timeFormat.format(cursor.getLong(cursor.getColumnIndex("date")));
            // The header says today or yesterday when the day string matches now or now minus 24
            // hours; other days show the formatted date.
            String dateStringToday = timeFormat.format(new Date());
            String dateStringYesterday = timeFormat.format(new Date(System.currentTimeMillis()-86400000L));
            if(datetimeStringDisplay.equals(dateStringToday)){
               datetimeStringDisplay = getString(R.string.today);
            }
            else if(datetimeStringDisplay.equals(dateStringYesterday)){
               datetimeStringDisplay = getString(R.string.yesterday);
            }
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.headerText.setText(datetimeStringDisplay);
         } else {
            holder.headerLayout.setVisibility(View.GONE);
         }

         // 1: incoming, 0: outgoing, 2: system message
         if (messageType == 1) {
            holder.meBubble.setVisibility(View.GONE);
            holder.heBubble.setVisibility(View.VISIBLE);
            holder.systemMessageView.setVisibility(View.GONE);
            holder.messageHe.setText(SmileyParser.replaceSmileys(context, message));
            holder.timeHe.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));

            // A name is resolved once per number and kept in displayNames, with the number as
            // fallback.
            if (displayNames.get(number) == null) {
               String contactName = ContactNameResolver.getContactName(SendMessageActivity.this, number);

               if (contactName != null && !contactName.equals("")) {
                  displayNames.put(number, contactName);
               } else {
                  displayNames.put(number, number);
               }
            }
            holder.contactNameHe.setText(displayNames.get(number));
         } else if (messageType == 0) {
            holder.heBubble.setVisibility(View.GONE);
            holder.meBubble.setVisibility(View.VISIBLE);
            holder.systemMessageView.setVisibility(View.GONE);
            holder.messageMe.setText(SmileyParser.replaceSmileys(context, message));
            holder.timeMe.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));
            // The delivery code picks the icon: 404 failed, 200 success, 100 pending, -1 trying;
            // other codes set no icon.
            if (deliveryStatus == 404)
               holder.deliveryStatus.setImageResource(R.drawable.ims_sending_failed);
            else if (deliveryStatus == 200)
               holder.deliveryStatus.setImageResource(R.drawable.ims_sending_success);
            else if (deliveryStatus == 100)
               holder.deliveryStatus.setImageResource(R.drawable.ims_sending_pending);
            else if (deliveryStatus == -1)
               holder.deliveryStatus.setImageResource(R.drawable.ims_sending_trying);
         } else if (messageType == 2) {
            holder.heBubble.setVisibility(View.GONE);
            holder.meBubble.setVisibility(View.GONE);
            holder.systemMessageView.setVisibility(View.VISIBLE);
            holder.systemMessageView.setText(message);
         }
         // The oldest loaded row is shown: load the next page
         if (cursor.getPosition() == 0) {
            // When more history may exist, binding the first row raises pageIndex and restarts the
            // loader, and loadPending tells onLoadFinished to move the list.
            if (reachedEnd == false) {
               pageIndex++;
               loadPending = true;
               LoaderManager.getInstance(SendMessageActivity.this).restartLoader(0, null, SendMessageActivity.this);
            }
         }
         if (messageType == 1) {

            // A pending image update for this number forces one fresh load, after which the number
            // leaves the set.
            if (updatedImageNumbers.contains(number)) {
               loadContactImage(number, holder, context, true);
               updatedImageNumbers.remove(number);
            } else
               loadContactImage(number, holder, context, false);

         } else if (messageType == 0) {
            // The user's own picture is cached under "ownimage" the first time an outgoing row is
            // bound.
            if (imageCache.containsKey("ownimage")) {
               Bitmap ownImage = imageCache.get("ownimage");
               if (ownImage != null)
                  holder.avatarMe.setImageBitmap(ownImage);
               else
                  holder.avatarHe.setImageBitmap(defaultAvatar);
            } else {
               int dimension = avatarSize;
               Bitmap resizedBitmap = null;
               Bitmap srcBitmap;
               // The profile picture file is tried first, decoded sampled to avatarSize; when it
               // is missing or cannot be decoded, the owner contact photo is used.
               File filename = ProfilePicUploader.getProfilePicFile(context, null);
               if (filename.exists() && (srcBitmap = ProfilePicUploader.decodeSampledBitmap(dimension, dimension, filename.getAbsolutePath())) != null) {
                  resizedBitmap = ProfilePicUploader.scaleBitmap(srcBitmap, dimension, dimension);
               } else {
                  Uri contactImageUri = ContactNameResolver.getOwnerPhotoUri(context);

                  if (contactImageUri != null) {
                     Bitmap thePic = null;
                     try {
                        // A missing photo stream is logged and leaves thePic null before scaling.
                        thePic = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(contactImageUri));
                     } catch (FileNotFoundException e) {
                        e.printStackTrace();
                     }
                     resizedBitmap = ProfilePicUploader.scaleBitmap(thePic, dimension, dimension);
                     resizedBitmap = ProfilePicUploader.scaleBitmap(resizedBitmap, dimension, dimension);
                  }
               }
               if (resizedBitmap != null) {
                  Log.d("MobileDialer", "bitmap me width " + resizedBitmap.getWidth() + " height " + resizedBitmap.getHeight());
                  holder.avatarMe.setImageBitmap(resizedBitmap);
                  imageCache.put("ownimage", resizedBitmap);
               } else {
                  holder.avatarHe.setImageBitmap(defaultAvatar);
                  imageCache.put("ownimage", null);
               }
            }
         }
         // A long press on an incoming bubble opens the popup 190dp left of the bubble's right
         // edge and 40dp above its top, and stores this row's text, remoteNumber and date in the
         // static pending fields.
         holder.heBubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
               SendMessageActivity.this.longPressRowBounds = SendMessageActivity.getViewRect(holder.heBubble);

               if (SendMessageActivity.this.longPressRowBounds.top < 0) {
                  SendMessageActivity.this.longPressRowBounds.top = 0;
               }

               popupMenu.showAtLocation(holder.messageHe, Gravity.NO_GRAVITY, SendMessageActivity.this.longPressRowBounds.right + SendMessageActivity.this.popupOffsetX, SendMessageActivity.this.longPressRowBounds.top + SendMessageActivity.this.popupOffsetY);
               pendingComposeText = message;
               pendingNumber = remoteNumber;
               pendingDate = date;
               return false;
            }
         });

         // Outgoing bubbles place the popup 5dp right of the bubble's left edge, with the same
         // 40dp lift.
         holder.meBubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
               SendMessageActivity.this.longPressIconBounds = SendMessageActivity.getViewRect(holder.meBubble);
               if (SendMessageActivity.this.longPressIconBounds.top < 0) {
                  SendMessageActivity.this.longPressIconBounds.top = 0;
               }
               popupMenu.showAtLocation(holder.messageMe, Gravity.NO_GRAVITY, SendMessageActivity.this.longPressIconBounds.left + SendMessageActivity.this.popupOffsetXIcon, SendMessageActivity.this.longPressIconBounds.top + SendMessageActivity.this.popupOffsetY);
               pendingComposeText = message;
               pendingNumber = remoteNumber;
               pendingDate = date;
               return false;
            }
         });
      }

      @Override
      public View newView(Context context, Cursor cursor, ViewGroup parent) {
         // Each new row view carries a MessageViewHolder as its tag, which bindView reads back
         // instead of looking the views up again.
         View view = getLayoutInflater().inflate(R.layout.ims_message_row, null);


         MessageViewHolder holder = new MessageViewHolder();
         holder.heBubble = (RelativeLayout) view.findViewById(R.id.he);
         holder.meBubble = (RelativeLayout) view.findViewById(R.id.me);
         holder.headerLayout = (LinearLayout) view.findViewById(R.id.time_header);
         holder.headerText = (TextView) view.findViewById(R.id.time_header_text);
         holder.messageHe = (TextView) view.findViewById(R.id.message_he);
         holder.timeHe = (TextView) view.findViewById(R.id.time_he);
         holder.messageMe = (TextView) view.findViewById(R.id.message_me);
         holder.timeMe = (TextView) view.findViewById(R.id.time_me);
         holder.deliveryStatus = (ImageView) view.findViewById(R.id.delivery_status);
         holder.avatarMe = (ImageView) view.findViewById(R.id.contact_image_me);
         holder.avatarHe = (ImageView) view.findViewById(R.id.contact_image_he);
         holder.systemMessageView = (TextView) view.findViewById(R.id.system_message_text_view);
         holder.contactNameHe = (TextView) view.findViewById(R.id.contact_name_he);
         view.setTag(holder);

         return view;
      }
   }

   /**
    * Views of one message row; bindView shows the He bubble for incoming messages and the Me
    * bubble for outgoing ones.
    */
   static final class MessageViewHolder {
      LinearLayout headerLayout;
      TextView headerText;
      TextView timeHe;
      TextView messageHe;
      TextView timeMe;
      TextView messageMe;
      ImageView deliveryStatus;
      RelativeLayout heBubble;
      RelativeLayout meBubble;
      ImageView avatarMe;
      ImageView avatarHe;
      TextView systemMessageView;
      TextView contactNameHe;
   }

   /**
    * Returns the layout's bounds on screen, or null for a null layout; a 300 x 80 view at (40,
    * 900) gives left 40, top 900, right 340, bottom 980.
    */
   public static Rect getViewRect(RelativeLayout layout) {
      if (layout == null) {
         return null;
      }
      int[] location = new int[2];
      try {
         layout.getLocationOnScreen(location);
      } catch (NullPointerException e) {
         return null;
      }
      Rect rect = new Rect();
      rect.left = location[0];
      rect.top = location[1];
      rect.right = rect.left + layout.getWidth();
      rect.bottom = rect.top + layout.getHeight();
      return rect;
   }

   /**
    * Receiver for presence, balance, registration and group updates
    */
   private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         // A status_changed code takes priority; otherwise only the first matching key in the
         // chain below is handled.
         Bundle bundle = intent.getExtras();
         if (bundle != null) {
            int statusCode = bundle.getInt("status_changed", -1);
            if (statusCode != -1) {
               if (statusCode == 1) {
                  statusIcon.setImageResource(android.R.drawable.presence_online);
               } else if (statusCode == 4) {
                  //then its offline
                  statusIcon.setImageResource(android.R.drawable.presence_offline);
               } else if (statusCode == 2) {
                  statusIcon.setImageResource(android.R.drawable.presence_busy);
               } else if (statusCode == 3) {
                  statusIcon.setImageResource(android.R.drawable.presence_away);
               }
            } else {
               if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_balance"))
                  setInfoText(bundle.getString("com.elvalio.itelmobiledialer.message.update_balance"));
               else if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_registration_image")) {
                  boolean regImg = bundle.getBoolean("com.elvalio.itelmobiledialer.message.update_registration_image");
                  setRegistrationImage(regImg);
               } else if (bundle.containsKey("com.elvalio.itelmobiledialer.message.group_created")) {
                  // group_created is accepted only while this screen is a group still waiting for
                  // its id; it stores the id and enables the input again.
                  if (isGroupChat && SendMessageActivity.groupId == null) {
                     SendMessageActivity.groupId = bundle.getString("com.elvalio.itelmobiledialer.message.group_created");
                     messageInput.setEnabled(true);
                     messageInput.setHint("Enter your text");
                  }
               } else if (bundle.containsKey("update_group_name")) {
                  String groupIdTmp = bundle.getString("update_group_name");
                  // Each group update is applied only when its id equals the current static
                  // groupId.
                  if (groupIdTmp.equals(SendMessageActivity.groupId)) {
                     groupName = chatStore.getGroupName(groupId);
                     nameView.setText(groupName);
                  }
               } else if (bundle.containsKey("update_group_members")) {
                  String groupIdTmp = bundle.getString("update_group_members");
                  if (groupIdTmp.equals(SendMessageActivity.groupId)) {
                     participants = chatStore.getGroupMembers(SendMessageActivity.groupId);
                     refreshParticipants();
                  }
               } else if (bundle.containsKey("update_group_info")) {
                  String groupIdTmp = bundle.getString("update_group_info");
                  if (groupIdTmp.equals(SendMessageActivity.groupId)) {
                     participants = chatStore.getGroupMembers(SendMessageActivity.groupId);
                     refreshParticipants();
                     groupName = chatStore.getGroupName(groupId);
                     nameView.setText(groupName);
                  }
               } else if (bundle.containsKey("group_left")) {
                  String groupIdTmp = bundle.getString("group_left");
                  if (groupIdTmp.equals(SendMessageActivity.groupId)) {
                     // Being removed from this group closes the screen and shows a toast.
                     finish();
                     Toast.makeText(SendMessageActivity.this, "you have been kicked", 2000).show();
                  }
               } else if (bundle.containsKey("group_joined")) {
                  String groupIdTmp = bundle.getString("group_joined");
                  if (groupIdTmp.equals(SendMessageActivity.groupId))
                     showSendingLayout(SendMessageActivity.this);
               } else if (bundle.containsKey("image_updated")) {
                  String normalizedNumber = bundle.getString("image_updated");
                  // The number is marked and all rows rebind, so loadContactImage reloads that
                  // avatar the next time one of its rows is bound.
                  updatedImageNumbers.add(normalizedNumber);
                  messageAdapter.notifyDataSetChanged();
               }
            }
         }
      }
   };

   /**
    * Posts to the handler created in onCreate and writes the balance text into the info view
    * there.
    */
   public void setInfoText(String nBalanceString) {
      final String infoTextCopy = nBalanceString;
      handler.post(new Runnable() {
         @Override
         public void run() {
            TextView info = (TextView) findViewById(R.id.info);
            info.setText(infoTextCopy);
         }
      });
   }

   /**
    * Posts in the same way and sets the active or inactive drawable as the registration view's
    * background.
    */
   public void setRegistrationImage(boolean status) {
      final boolean booleanCopy = status;
      handler.post(new Runnable() {
         @Override
         public void run() {
            int id = booleanCopy ? R.drawable.active : R.drawable.inactive;
            ImageView image = (ImageView) findViewById(R.id.registration_status);
            image.setBackgroundResource(id);
         }
      });
   }

   /**
    * Static state shared by every instance in the process and read by the static helpers, the
    * loader and the receiver; onDestroy resets only remoteNumber.
    */
   public static String remoteNumber = "";
   public static boolean isGroupChat = false;
   /**
    * Checked and cleared in onDismiss, which then starts the contact picker.
    */
   public static boolean pickContactPending = false;
   public static String groupId = null;

   /**
    * Set by a bubble long press; pendingComposeText later prefills the chat opened after a contact
    * pick.
    */
   public static String pendingComposeText = "";
   public static String pendingNumber = "";
   public static Long pendingDate = null;

   private static final class EmoticonViewHolder {
      TextView shortcutView;
      ImageView iconView;
   }

   /**
    * Grid adapter over the emoticon list; each cell shows an icon and its shortcut and, when
    * tapped, passes the emoticon's id to insertEmoticon.
    */
   public final class EmoticonAdapter extends BaseAdapter {
      private ArrayList<Emoticon> emoticons;

      @Override
      public Object getItem(int arg0) {
         return emoticons.get(arg0);
      }

      public EmoticonAdapter(ArrayList<Emoticon> emoticons) {
         this.emoticons = emoticons;
      }

      @Override
      public int getCount() {
         return emoticons.size();
      }

      @Override
      public long getItemId(int arg0) {
         return arg0;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         EmoticonViewHolder holder = null;
         // Recycled cells reuse their holder; the click listener is replaced on every call so it
         // points at the current emoticon.
         if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.emoticons_layout, null);
            holder = new EmoticonViewHolder();
            holder.shortcutView = (TextView) convertView.findViewById(R.id.emo_shortcut);
            holder.iconView = (ImageView) convertView.findViewById(R.id.emo_icon);
            convertView.setTag(holder);
         } else {
            holder = (EmoticonViewHolder) convertView.getTag();
         }
         final Emoticon emoticon = emoticons.get(position);
         holder.iconView.setImageResource(emoticon.iconResId);
         holder.shortcutView.setText(emoticon.shortcut);
         convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               insertEmoticon(emoticon.emoticonId);
            }
         });
         return convertView;
      }
   }

   /**
    * Looks the emoticon up by id in SmileyParser.emoticonsByResId, appends its shortcut to the end
    * of the text rather than at the caret, and moves the caret to the end.
    */
   public void insertEmoticon(int resIndex) {
      Emoticon emoticon = SmileyParser.emoticonsByResId.get(resIndex);
      messageInput.setText(messageInput.getText() + emoticon.shortcut);
      messageInput.setSelection(messageInput.length());
   }

   /**
    * Back closes the emoticon grid first, then the options panel, and only then leaves the screen.
    */
   @Override
   public void onBackPressed() {
      if (emoticonGrid.getVisibility() == View.VISIBLE)
         emoticonGrid.setVisibility(View.GONE);
      else if (optionsLayout.getVisibility() == View.VISIBLE)
         optionsLayout.setVisibility(View.GONE);
      else
         super.onBackPressed();
   }
}
