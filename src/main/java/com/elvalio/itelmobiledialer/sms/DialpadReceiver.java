/*
 * Receiver that ShowSMSDetailsActivity registers for dialpad broadcasts; each broadcast only has
 * its extras read.
 */
package com.elvalio.itelmobiledialer.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DialpadReceiver extends BroadcastReceiver {

    public final void onReceive(Context context, Intent intent) {
        intent.getExtras();
    }
}
