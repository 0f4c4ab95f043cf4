package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

final class CallFrameAdCallback extends FullScreenContentCallback {

    final CallFrameAdLoadCallback adLoadCallback;

    CallFrameAdCallback(CallFrameAdLoadCallback callFrameAdLoadCallback) {
        this.adLoadCallback = callFrameAdLoadCallback;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        Log.d("MobileAds", "MobileAds The ad was dismissed.");
        // The call frame closes only after the user leaves the ad. If the ad fails to show, the
        // failure is only logged and the activity stays open.
        this.adLoadCallback.activity.finish();
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        Log.d("MobileAds", "MobileAds The ad failed to show. " + adError);
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        CallFrameAdLoadCallback callFrameAdLoadCallback = this.adLoadCallback;
        // Drops the activity's reference as soon as the ad is on screen, so later code finds null
        // instead of an ad that was already used.
        callFrameAdLoadCallback.activity.interstitialAd = null;
        Log.d("MobileAds", "MobileAds The ad was shown.");
    }
}
