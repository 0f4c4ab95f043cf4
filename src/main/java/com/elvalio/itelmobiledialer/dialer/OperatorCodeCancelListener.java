package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Cancelling SplashScreen's operator code dialog closes the splash.
 */
final class OperatorCodeCancelListener implements DialogInterface.OnCancelListener {
    final SplashScreen screen;

    OperatorCodeCancelListener(SplashScreen splashScreen) {
        this.screen = splashScreen;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        this.screen.finish();
    }
}
