package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;

/**
 * Posted by SplashScreen once the operator is known: leaves the splash for the root screen, which then
 * builds its tabs at once instead of waiting for the operator itself.
 */
final class SplashRunnable implements Runnable {
    final SplashScreen screen;

    SplashRunnable(SplashScreen splashScreen, byte b) {
        this.screen = splashScreen;
    }

    @Override // java.lang.Runnable
    public final void run() {
        RootActivity.splashPending = false;
        this.screen.startActivity(new Intent(this.screen, RootActivity.class));
        this.screen.finish();
    }
}
