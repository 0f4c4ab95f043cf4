package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Button that finishes RootActivity.
 */
final class ExitRootClickListener implements DialogInterface.OnClickListener {
    final RootActivity activity;

    ExitRootClickListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i8) {
        this.activity.finish();
    }
}
