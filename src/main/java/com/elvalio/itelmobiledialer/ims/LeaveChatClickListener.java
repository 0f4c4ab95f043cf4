package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Asks the service to leave this group; the screen closes when the group_left reply arrives.
 */
final class LeaveChatClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    LeaveChatClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity.toggleOptions(activity);
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("leavegroup", SendMessageActivity.groupId);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
}
