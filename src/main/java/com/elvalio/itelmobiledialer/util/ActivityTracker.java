package com.elvalio.itelmobiledialer.util;

/**
 * Told by SplashScreen when the user leaves it; nothing is kept.
 */
public final class ActivityTracker {
    public static void onUserLeaveHint() {
    }
}
