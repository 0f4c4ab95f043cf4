/*
 * Cancel listener that discards the activity's managed dialog with id 102 when the dialog is
 * cancelled.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class DismissDialogCancelListener implements DialogInterface.OnCancelListener {
    final InviteFriendsActivity activity;

    DismissDialogCancelListener(InviteFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // removeDialog drops the activity's cached instance, so the next showDialog for this id
        // builds it again.
        activity.removeDialog(102);
    }
}
