package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

final class ExitAdLoadCallback extends InterstitialAdLoadCallback {

    final ITelMobileDialerGUI gui;

    ExitAdLoadCallback(ITelMobileDialerGUI iTelMobileDialerGUI) {
        this.gui = iTelMobileDialerGUI;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        Log.w("MobileAds", "MobileAds " + loadAdError);
        this.gui.interstitialAd = null;
    }

    @Override
    public final void onAdLoaded(InterstitialAd interstitialAd) {
        ITelMobileDialerGUI iTelMobileDialerGUI = this.gui;
        iTelMobileDialerGUI.interstitialAd = interstitialAd;
        Log.i("MobileAds", "MobileAds onAdLoaded");
        // The content callback is attached right after the ad is stored, so the dismissal event
        // can trigger the app's exit.
        this.gui.interstitialAd.setFullScreenContentCallback(new ExitAdCallback(this));
    }
}
