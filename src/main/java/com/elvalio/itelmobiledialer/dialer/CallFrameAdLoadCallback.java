package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

final class CallFrameAdLoadCallback extends InterstitialAdLoadCallback {

    final CallFrameGUIActivity activity;

    CallFrameAdLoadCallback(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        Log.w("MobileAds", "MobileAds " + loadAdError);
        // Null after a failure, so any caller checking the field sees that there is no ad to show.
        this.activity.interstitialAd = null;
    }

    @Override
    public final void onAdLoaded(InterstitialAd interstitialAd) {
        CallFrameGUIActivity callFrameGUIActivity = this.activity;
        callFrameGUIActivity.interstitialAd = interstitialAd;
        Log.i("MobileAds", "MobileAds onAdLoaded");
        // The content callback is attached right after the ad is stored, so the shown and
        // dismissed events reach the activity.
        this.activity.interstitialAd.setFullScreenContentCallback(new CallFrameAdCallback(this));
    }
}
