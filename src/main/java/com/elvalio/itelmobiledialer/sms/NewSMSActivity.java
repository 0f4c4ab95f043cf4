/*
 * Lets the user build a list of SMS recipients and a message body, then hands both to the dialer
 * GUI as a local broadcast and closes. Numbers come from typing, from the contact picker, or from
 * a chooser dialog when a picked contact has several numbers. Each added recipient gets a
 * removable row in numbersContainer, and addRecipient and the remove buttons keep the recipients
 * list and the container's child views in the same order. The picker's number list is kept in
 * saved state so that the chooser dialog can be rebuilt after recreation. A local broadcast
 * receiver keeps the balance text and the registration icon current until onDestroy unregisters
 * it.
 */
package com.elvalio.itelmobiledialer.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.itelmobiledialer.util.ContactPicker;
import com.elvalio.mobiledialerplus.R;
import broadcast.LocalBroadcaster;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Compose a new sms
 */
public class NewSMSActivity extends Activity {
    private EditText messageBody;
    /**
     * Rebuilt from recipients on every send, so the three-slot array made in onCreate is replaced
     * before it is read.
     */
    private String[] toNumbers;

    private EditText numberInput;
    private LinearLayout numbersContainer;

    /**
     * Created in onCreate, so the runnables posted by setInfoText and setRegistrationStatus run on
     * the main thread.
     */
    private Handler handler;
    /**
     * Recipients in the order they were added; each index matches the child view at the same index
     * in numbersContainer, which the remove buttons rely on.
     */
    private ArrayList<Recipient> recipients;


    /**
     * A number plus an optional display name; displayName stays empty when no contact name is
     * known, and the row then shows the number. Equality is object identity, so a remove button
     * finds its own recipient by reference.
     */
    static final class Recipient {
        public String displayName = "";
        public String number;

        public Recipient(String number) {
            this.number = number;
        }

        public Recipient(String displayName, String number) {
            this.displayName = displayName;
            this.number = number;
        }
    }


    /**
     * The id of the tapped view picks the action: send or add recipient.
     */
    public void onClick(View v) {
        String temp = null;

        switch (v.getId()) {
            case R.id.send_sms:
                // Text still in the input counts as a final recipient, added without a contact
                // lookup or a row, so the user can type one number and tap send without tapping
                // add first.
                temp = numberInput.getText().toString();

                if (!temp.equals("")) {
                    recipients.add(new Recipient(temp));
                }

                toNumbers = new String[recipients.size()];

                for (int i = 0; i < recipients.size(); i++) {
                    toNumbers[i] = recipients.get(i).number;
                }

                // This branch is reached only with empty input and no added recipients; the screen
                // stays open.
                if (recipients.size() == 0) {
                    Toast.makeText(this, R.string.no_number_found, Toast.LENGTH_LONG).show();
                } else {
                    // The numbers travel as a String array under "to1" and the body under
                    // "compose", beside an empty "sendsms" extra.
                    Intent dialIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("sendsms", "");
                    dialIntent.putExtra("to1", toNumbers);
                    dialIntent.putExtra("compose", messageBody.getText().toString());
                    LocalBroadcaster.getInstance(NewSMSActivity.this).sendBroadcast(dialIntent);

                    finish();
                }

                break;
            case R.id.add_contact:

                // Empty input opens the contact picker with the button id as request code; that
                // code comes back in onActivityResult and becomes the dialog id.
                if (numberInput.getText().toString().equals("")) {
                    ContactPicker.getInstance().pickContact(this, v.getId());
                } else {
                    String number = numberInput.getText().toString();
                    // A typed number is stored as typed, while picked numbers are reduced to
                    // digits.
                    String name = ContactNameResolver.getContactName(getApplicationContext(), number);
                    Recipient recipient = new Recipient(name != null ? name : "", number);

                    addRecipient(recipient);
                }

                break;
        }
    }

    /**
     * Picker result: element 0 becomes the dialog title and the rest are the contact's numbers, so
     * a contact with one number gives a list of size 2.
     */
    private List<String> phoneList = new LinkedList<String>();
    private String name;

    /**
     * Results are sorted by list size, and cancelled picks are ignored. For example, a size-2 list
     * whose element 1 is "+1 555-0100" adds the recipient "15550100". Size 3 or more opens the
     * chooser, and fewer than 2 means the contact has no number.
     */
    protected final void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            phoneList = ContactPicker.getInstance().getPhoneNumbers(this, data.getData());

            int numberCount = phoneList.size();
            if (numberCount < 2) {
                Toast.makeText(this, R.string.no_number_found, Toast.LENGTH_LONG).show();
            } else if (numberCount == 2) {
                // The name is looked up with the raw number, before non-digits are stripped for
                // storage.
                String name = ContactNameResolver.getContactName(getApplicationContext(), phoneList.get(1));
                name = name == null ? "" : name;
                String number = phoneList.get(1).replaceAll("\\D", "");
                addRecipient(new Recipient(name, number));
            } else {
                // Removing first drops any cached dialog, so onCreateDialog runs again and builds
                // its items from the new phoneList.
                removeDialog(requestCode);
                showDialog(requestCode);
            }
        }
    }

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setContentView(R.layout.sms_new_sms_layout);

        numberInput = (EditText) findViewById(R.id.recipient_number);
        messageBody = (EditText) findViewById(R.id.message_body);
        toNumbers = new String[3];

        Bundle extras = getIntent().getExtras();
        String temp = null;

        // A caller can preset one number as a plain String under "to1". It lands in the input box,
        // not in recipients, so send or add picks it up.
        if (extras != null && extras.containsKey("to1")) {
            temp = extras.getString("to1");
            numberInput.setText(temp);
        }

        // Restores the picker state, so a chooser dialog the system recreates after a
        // configuration change still has its numbers.
        if (savedInstanceState != null) {
            phoneList = (List<String>) savedInstanceState.getSerializable("phoneList");
            name = savedInstanceState.getString("name");
        }

        recipients = new ArrayList<Recipient>();
        numbersContainer = (LinearLayout) findViewById(R.id.numbers);
        numbersContainer.removeAllViews();
        // Paired with the unregister call in onDestroy.
        LocalBroadcaster.getInstance(NewSMSActivity.this).registerReceiver(statusReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
        // Shows the last known values at once; the receiver updates them afterwards.
        setInfoText(ITelMobileDialerGUI.balanceText);
        setRegistrationStatus(SIPProvider.registered);
    }

    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("name", name);
        outState.putSerializable("phoneList", (Serializable) phoneList);
    }

    /**
     * The id is not consulted; every dialog built here is the number chooser made from phoneList.
     */
    protected final Dialog onCreateDialog(int id) {

        // Taking out element 0 of a copy leaves only the numbers, so a list index matches the
        // tapped item index "which"; phoneList itself stays whole for a recreated dialog.
        final List<String> numbers = new ArrayList<String>(phoneList);
        final String title = numbers.remove(0);

        return new AlertDialog.Builder(this)
                .setTitle(title)
                .setIcon(R.drawable.icon)
                .setItems(numbers.toArray(new String[numbers.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // As in the single-number path, the name is looked up with the raw entry
                        // and the number is stored digits-only.
                        String name = ContactNameResolver.getContactName(getApplicationContext(), numbers.get(which));
                        name = (name == null) ? "" : name;
                        String number = numbers.get(which).replaceAll("\\D", "");
                        addRecipient(new Recipient(name, number));
                    }
                })
                .create();
    }

    /**
     * Add a recipient to this text message
     */
    public final void addRecipient(final Recipient recipient) {
        LinearLayout view = (LinearLayout) View.inflate(this, R.layout.sms_number_item, null);

        // The recipient and its row are appended together, which keeps the list index and the
        // child index equal.
        recipients.add(recipient);

        TextView number = (TextView) view.findViewById(R.id.number);
        number.setText(recipient.displayName.equals("") ? recipient.number : recipient.displayName);

        // Clearing the input stops send from adding the same number a second time.
        numberInput.setText("");

        if (recipients.size() > 0) {
            numbersContainer.setVisibility(View.VISIBLE);
        }

        Button button = (Button) view.findViewById(R.id.remove_button);
        // The tag is the recipient just added. The click looks it up again by reference because
        // indices shift as earlier rows are removed.
        button.setTag(recipients.get(recipients.size() - 1));
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int index = recipients.indexOf(v.getTag());
                // Removing the view and the list entry at the same index keeps the two aligned.
                numbersContainer.removeViewAt(index);
                recipients.remove(index);

                // Hides the container once its last row is gone.
                if (recipients.size() == 0) {
                    numbersContainer.setVisibility(View.GONE);
                    numbersContainer.removeAllViews();
                }
            }
        });

        numbersContainer.addView(view);
    }

    protected final void onDestroy() {
        LocalBroadcaster.getInstance(NewSMSActivity.this).unregisterReceiver(statusReceiver);
        super.onDestroy();
    }

    protected final void onResume() {
        super.onResume();
    }

    protected final void onUserLeaveHint() {
        super.onUserLeaveHint();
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
        // Posting defers the view change to the handler's thread, whichever thread calls this.
        handler.post(new Runnable() {
            public void run() {
                TextView info = (TextView) findViewById(R.id.info);
                info.setText(text);
            }
        });
    }

    public final void setRegistrationStatus(boolean registered) {
        final int imageId = registered ? R.drawable.active : R.drawable.inactive;

        handler.post(new Runnable() {
            public void run() {
                ImageView regStatus = (ImageView) findViewById(R.id.registration_status);
                regStatus.setBackgroundResource(imageId);
            }
        });

    }
}
