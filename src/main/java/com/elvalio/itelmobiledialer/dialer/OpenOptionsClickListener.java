package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens Options with request code 100010, so the result comes back to RootActivity.
 */
final class OpenOptionsClickListener implements DialogInterface.OnClickListener {
    final RootActivity activity;

    OpenOptionsClickListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i8) {
        RootActivity rootActivity = this.activity;
        rootActivity.startActivityForResult(new Intent(rootActivity, Options.class), 100010);
    }
}
