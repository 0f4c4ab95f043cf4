package com.elvalio.itelmobiledialer.dialer;

/**
 * Held by SplashScreen; nothing calls it.
 */
final class SplashCallback {
    final SplashScreen screen;

    SplashCallback(SplashScreen splashScreen, byte b) {
        this.screen = splashScreen;
    }
}
