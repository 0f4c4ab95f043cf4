package com.elvalio.itelmobiledialer.dialer;

/**
 * Full-screen callback for the call-frame interstitial; it is attached only once an ad has loaded
 * and its job is to close the call screen when the ad goes away.
 */
final class CallFrameAdCallback extends a3.b_2 {

    final CallFrameAdLoadCallback adLoadCallback;

    CallFrameAdCallback(CallFrameAdLoadCallback callFrameAdLoadCallback) {
        super(1);
        this.adLoadCallback = callFrameAdLoadCallback;
    }

    @Override
    public final void g() {
        v8.a_2.a.a("MobileAds The ad was dismissed.", new Object[0]);
        // Dismissal is the exit path, so the activity finishes only after the ad is closed.
        this.adLoadCallback.activity.finish();
    }

    @Override
    public final void k(a3.a_2 adError) {
        v8.a_2.a.a("MobileAds The ad failed to show. " + adError, new Object[0]);
    }

    @Override
    public final void v() {
        CallFrameAdLoadCallback callFrameAdLoadCallback = this.adLoadCallback;
        // Clearing the reference once the ad is shown keeps the same ad from being shown again.
        callFrameAdLoadCallback.activity.interstitialAd = null;
        v8.a_2.a.a("MobileAds The ad was shown.", new Object[0]);
    }
}
