package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Picks people to add (request 1001); from a one-to-one chat they make a new group, so a group
 * name is asked for too.
 */
final class AddPeopleClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    AddPeopleClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity.toggleOptions(activity);
        Intent intent = new Intent(activity, IMSPeopleSelectionActivity.class);
        intent.putExtra("showgroupname", !SendMessageActivity.isGroupChat);
        activity.startActivityForResult(intent, 1001);
    }
}
