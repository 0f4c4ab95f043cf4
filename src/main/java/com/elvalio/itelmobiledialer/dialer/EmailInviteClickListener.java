/*
 * Sends an invitation email when a dialog button is pressed. It reads the address typed into the
 * given EditText and starts an ACTION_SEND intent whose subject and body come from string
 * resources.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.elvalio.mobiledialerplus.R;

final class EmailInviteClickListener implements DialogInterface.OnClickListener {
    final InviteFriendsActivity activity;
    final EditText messageInput;

    EmailInviteClickListener(InviteFriendsActivity activity, EditText messageInput) {
        this.activity = activity;
        this.messageInput = messageInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final String email = messageInput.getText().toString();

        // Empty input starts nothing; the click is otherwise ignored.
        if (email.length() != 0) {
            final String[] emails = {email};
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);

            emailIntent.setType("plain/text");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity
                    .getString(R.string.email_subject));
            emailIntent.putExtra(Intent.EXTRA_TEXT, activity
                    .getString(R.string.email_content));
            // EXTRA_EMAIL expects an array of recipients, so the single typed address is wrapped
            // in a one-element array.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);

            // The system chooses which installed app handles the send intent.
            activity.startActivity(emailIntent);
        }
    }
}
