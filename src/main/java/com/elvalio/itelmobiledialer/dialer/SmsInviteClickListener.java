/*
 * Sends an SMS invitation when a dialog button is pressed. It reads the number typed into the
 * given EditText and hands it off as an in-process local broadcast carrying the number and the
 * invite text.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.elvalio.mobiledialerplus.R;

final class SmsInviteClickListener implements DialogInterface.OnClickListener {
    final InviteFriendsActivity activity;
    final EditText messageInput;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final String number = messageInput.getText().toString();

        // Empty input sends nothing.
        if (number.length() != 0) {
            final String[] numbers = {number};
            // The "sendsms" extra is added with an empty value; only its key is set here.
            final Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra(
                    "sendsms", "");
            // "to1" carries the recipients as an array even though it holds one number.
            intent.putExtra("to1", numbers);
            intent.putExtra("compose", activity.getString(R.string.sms_content));
            // LocalBroadcastManager delivers only to receivers registered with it inside this
            // app's process.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    SmsInviteClickListener(InviteFriendsActivity activity, EditText messageInput) {
        this.activity = activity;
        this.messageInput = messageInput;
    }
}
