package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

final class CallFrameAdListener extends AdListener {

    final CallFrameGUIActivity activity;

    CallFrameAdListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onAdClicked() {
        Log.d("loadAdmobAds", "MobileAds.onAdClicked()");
    }

    @Override
    public final void onAdClosed() {
        Log.d("loadAdmobAds", "MobileAds.onAdClosed()");
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        Log.w("loadAdmobAds", "MobileAds.onAdFailedToLoad() message: " + loadAdError.toString());
        CallFrameGUIActivity callFrameGUIActivity = this.activity;
        // A retry is scheduled only while the activity's attempt counter is below 6. Each retry is
        // posted 15 seconds later on the activity's handler as an AdLoadRetryTask. This listener
        // reads the counter but does not change it.
        int i8 = callFrameGUIActivity.adLoadAttempts;
        if (i8 < 6) {
            callFrameGUIActivity.handler.postDelayed(new AdLoadRetryTask(this), 15000L);
        }
    }

    @Override
    public final void onAdLoaded() {
        Log.d("loadAdmobAds", "MobileAds.onAdLoaded()");
    }

    @Override
    public final void onAdOpened() {
        Log.d("loadAdmobAds", "MobileAds.onAdOpened()");
    }
}
