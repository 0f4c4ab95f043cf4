/*
 * Runnable posted from ShowSMSDetailsActivity.onCreate that shows the given text, the balance text
 * there, in the screen's info view on the handler's thread.
 */
package com.elvalio.itelmobiledialer.sms;

import android.widget.TextView;

import com.elvalio.mobiledialerplus.R;

final class SetInfoTextTask implements Runnable {
    final ShowSMSDetailsActivity activity;
    final CharSequence info;

    SetInfoTextTask(ShowSMSDetailsActivity activity, String info) {
        this.activity = activity;
        this.info = info;
    }

    public final void run() {
        ((TextView) this.activity.findViewById(R.id.info)).setText(this.info);
    }
}
