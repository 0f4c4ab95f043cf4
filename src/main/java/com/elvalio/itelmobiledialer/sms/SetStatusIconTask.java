/*
 * Runnable posted from ShowSMSDetailsActivity.onCreate that sets the registration status view's
 * background to the given drawable, active or inactive depending on SIP registration.
 */
package com.elvalio.itelmobiledialer.sms;

import android.widget.ImageView;

import com.elvalio.mobiledialerplus.R;

final class SetStatusIconTask implements Runnable {
    final ShowSMSDetailsActivity activity;
    final int iconRes;

    SetStatusIconTask(ShowSMSDetailsActivity activity, int iconRes) {
        this.activity = activity;
        this.iconRes = iconRes;
    }

    public final void run() {
        ((ImageView) this.activity.findViewById(R.id.registration_status)).setBackgroundResource(this.iconRes);
    }
}
