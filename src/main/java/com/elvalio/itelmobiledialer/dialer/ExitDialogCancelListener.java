package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Cancelling this dialog exits the app.
 */
final class ExitDialogCancelListener implements DialogInterface.OnCancelListener {
    final ITelMobileDialerGUI gui;

    ExitDialogCancelListener(ITelMobileDialerGUI iTelMobileDialerGUI) {
        this.gui = iTelMobileDialerGUI;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        ITelMobileDialerGUI.exitApp(this.gui);
    }
}
