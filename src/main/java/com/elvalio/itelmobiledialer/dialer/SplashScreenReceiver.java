package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * SplashScreen's receiver of the local "splash_intent" action: the operator's name ends the splash, a
 * missing operator code asks for one (dialog 100), and "exit" closes the screen.
 */
final class SplashScreenReceiver extends BroadcastReceiver {
    final SplashScreen screen;

    SplashScreenReceiver(SplashScreen splashScreen) {
        this.screen = splashScreen;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("operator_name")) {
                this.screen.postSplashRunnable();
            } else if (bundle.containsKey("get_operator")) {
                this.screen.showDialog(100);
            } else if (bundle.containsKey("exit")) {
                this.screen.finish();
            }
        }
    }
}
