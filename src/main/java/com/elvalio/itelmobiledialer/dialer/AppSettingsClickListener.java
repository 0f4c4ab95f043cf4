package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class AppSettingsClickListener implements DialogInterface.OnClickListener {
    final StartUpActivtiy startUpActivity;

    AppSettingsClickListener(StartUpActivtiy startUpActivtiy) {
        this.startUpActivity = startUpActivtiy;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i8) {
        dialogInterface.cancel();
        StartUpActivtiy startUpActivtiy = this.startUpActivity;
        // The dialog is cancelled first, then the app-details screen opens for this package
        // through a package: URI. Its result returns to the start-up activity under request code
        // 1037.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", startUpActivtiy.getPackageName(), null));
        startUpActivtiy.startActivityForResult(intent, 1037);
    }
}
