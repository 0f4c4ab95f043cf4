/*
 * Dialog button listener that cancels the dialog and then finishes the start-up activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
    final StartUpActivtiy activity;

    FinishOnClickListener(StartUpActivtiy activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // cancel runs before finish, so any cancel listener on the dialog still fires while the
        // activity is alive.
        dialog.cancel();
        activity.finish();
    }
}
