package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the system Wi-Fi settings, then tells RootActivity that they were opened.
 */
final class WifiSettingsClickListener implements DialogInterface.OnClickListener {
    final RootActivity activity;

    WifiSettingsClickListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i8) {
        this.activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
        RootActivity.onWifiSettingsOpened(this.activity);
    }
}
