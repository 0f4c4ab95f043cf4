package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * A tap on a group chat's title bar lists the group's members.
 */
final class ContactInfoClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    ContactInfoClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (SendMessageActivity.isGroupChat) {
            SendMessageActivity.showGroupMembersDialog(activity, activity.participants);
        }
    }
}
