package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

final class ExitAdCallback extends FullScreenContentCallback {
    final ExitAdLoadCallback adLoadCallback;

    ExitAdCallback(ExitAdLoadCallback exitAdLoadCallback) {
        this.adLoadCallback = exitAdLoadCallback;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        Log.d("MobileAds", "MobileAds The ad was dismissed.");
        // Exiting waits for the dismissal, so the ad stays on screen until the user closes it.
        ITelMobileDialerGUI.exitApp(this.adLoadCallback.gui);
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        Log.d("MobileAds", "MobileAds The ad failed to show. " + adError);
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        ExitAdLoadCallback exitAdLoadCallback = this.adLoadCallback;
        // Clears the reference once the ad is showing, so the used ad is not kept on the GUI.
        exitAdLoadCallback.gui.interstitialAd = null;
        Log.d("MobileAds", "MobileAds The ad was shown.");
    }
}
