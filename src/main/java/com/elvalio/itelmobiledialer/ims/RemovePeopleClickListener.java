package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Picks members of this group to remove (request 1002).
 */
final class RemovePeopleClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    RemovePeopleClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity.toggleOptions(activity);
        Intent intent = new Intent(activity, IMSPeopleSelectionActivity.class);
        intent.putExtra("groupid", SendMessageActivity.groupId);
        activity.startActivityForResult(intent, 1002);
    }
}
