package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

import com.elvalio.itelmobiledialer.service.DialerService;

/**
 * Marks the service as running before asking for a SIP provider restart.
 */
final class ServiceStartClickListener implements DialogInterface.OnClickListener {
    final RootActivity activity;

    ServiceStartClickListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i8) {
        DialerService.isRunning = true;
        this.activity.sendRestartSipProvider();
    }
}
