/*
 * Posted to the message list by onLoadFinished so it runs on a later UI pass; jumps to the
 * activity's scrollPosition and drops focus.
 */
package com.elvalio.itelmobiledialer.sms;

import android.util.Log;

final class ScrollToPositionTask implements Runnable {
    final ShowSMSDetailsActivity activity;

    ScrollToPositionTask(ShowSMSDetailsActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        Log.d("Going to position", "" + this.activity.scrollPosition);
        this.activity.smsList.setSelection(this.activity.scrollPosition);
        this.activity.smsList.clearFocus();
    }
}
