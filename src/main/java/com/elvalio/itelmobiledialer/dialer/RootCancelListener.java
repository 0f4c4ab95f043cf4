package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Cancelling this dialog exits the whole app, not just the dialog.
 */
final class RootCancelListener implements DialogInterface.OnCancelListener {
    final RootActivity activity;

    RootCancelListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.exitApp();
    }
}
