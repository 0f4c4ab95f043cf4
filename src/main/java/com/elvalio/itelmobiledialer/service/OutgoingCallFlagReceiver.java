/*
 * Sets DialerService.suppressOutgoingCall on any broadcast it receives, so the service lets the
 * next native outgoing call through.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class OutgoingCallFlagReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        DialerService.suppressOutgoingCall = true;
    }
}
