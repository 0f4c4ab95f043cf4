package com.elvalio.itelmobiledialer.dialer;

/**
 * Full-screen callback for the exit interstitial; dismissing it exits the app.
 */
final class ExitAdCallback extends a3.b_2 {
    final ExitAdLoadCallback adLoadCallback;

    ExitAdCallback(ExitAdLoadCallback exitAdLoadCallback) {
        super(1);
        this.adLoadCallback = exitAdLoadCallback;
    }

    @Override
    public final void g() {
        v8.a_2.a.a("MobileAds The ad was dismissed.", new Object[0]);
        // The app exits only after the user closes the ad.
        ITelMobileDialerGUI.exitApp(this.adLoadCallback.gui);
    }

    @Override
    public final void k(a3.a_2 adError) {
        v8.a_2.a.a("MobileAds The ad failed to show. " + adError, new Object[0]);
    }

    @Override
    public final void v() {
        ExitAdLoadCallback exitAdLoadCallback = this.adLoadCallback;
        // Clearing the reference once the ad is shown keeps it from being shown a second time.
        exitAdLoadCallback.gui.interstitialAd = null;
        v8.a_2.a.a("MobileAds The ad was shown.", new Object[0]);
    }
}
