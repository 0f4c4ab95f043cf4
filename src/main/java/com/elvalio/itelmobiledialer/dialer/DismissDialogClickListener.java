/*
 * Button listener that discards the activity's managed dialog with id 102 when any dialog button
 * is clicked.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final InviteFriendsActivity activity;

    DismissDialogClickListener(InviteFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button index gives the same result, so one listener can serve every button.
        activity.removeDialog(102);
    }
}
