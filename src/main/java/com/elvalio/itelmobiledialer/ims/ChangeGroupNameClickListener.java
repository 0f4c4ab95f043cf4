package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Asks for a new group name; OK renames the group, Cancel only closes the dialog.
 */
final class ChangeGroupNameClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    ChangeGroupNameClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity.toggleOptions(activity);
        final SendMessageActivity.ChangeGroupNameDialog dialog = new SendMessageActivity.ChangeGroupNameDialog();
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendMessageActivity.changeGroupName(activity, dialog.getGroupName());
                dialog.dismiss();
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "dialog");
    }
}
