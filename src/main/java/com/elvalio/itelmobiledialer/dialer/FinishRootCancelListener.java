package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Cancelling this dialog finishes RootActivity.
 */
final class FinishRootCancelListener implements DialogInterface.OnCancelListener {
    final RootActivity activity;

    FinishRootCancelListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
