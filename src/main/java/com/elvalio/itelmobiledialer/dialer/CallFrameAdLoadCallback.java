package com.elvalio.itelmobiledialer.dialer;

/**
 * Load callback for the call-frame interstitial; it stores the loaded ad on the activity, or
 * clears it when loading fails.
 */
final class CallFrameAdLoadCallback extends j3.b_2 {

    final CallFrameGUIActivity activity;

    CallFrameAdLoadCallback(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void d(a3.h_2 loadAdError) {
        v8.a_2.a.h("MobileAds " + loadAdError, new Object[0]);
        // After a failed load, the field stays null, so callers must check for null before
        // showing.
        this.activity.interstitialAd = null;
    }

    @Override
    public final void e(Object ad) {
        j3.a_2 interstitialAd = (j3.a_2) ad;
        CallFrameGUIActivity callFrameGUIActivity = this.activity;
        callFrameGUIActivity.interstitialAd = interstitialAd;
        v8.a_2.a.c("MobileAds onAdLoaded", new Object[0]);
        // The full-screen callback is attached here, before any show, so that dismissal can finish
        // the activity.
        this.activity.interstitialAd.c(new CallFrameAdCallback(this));
    }
}
