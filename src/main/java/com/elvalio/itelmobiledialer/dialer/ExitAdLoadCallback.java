package com.elvalio.itelmobiledialer.dialer;

/**
 * Load callback for the exit interstitial; it stores the ad on the GUI, or leaves the field null
 * when loading fails.
 */
final class ExitAdLoadCallback extends j3.b_2 {

    final ITelMobileDialerGUI gui;

    ExitAdLoadCallback(ITelMobileDialerGUI iTelMobileDialerGUI) {
        this.gui = iTelMobileDialerGUI;
    }

    @Override
    public final void d(a3.h_2 loadAdError) {
        v8.a_2.a.h("MobileAds " + loadAdError, new Object[0]);
        this.gui.interstitialAd = null;
    }

    @Override
    public final void e(Object ad) {
        j3.a_2 interstitialAd = (j3.a_2) ad;
        ITelMobileDialerGUI iTelMobileDialerGUI = this.gui;
        iTelMobileDialerGUI.interstitialAd = interstitialAd;
        v8.a_2.a.c("MobileAds onAdLoaded", new Object[0]);
        // The callback is attached before any show, so that dismissal triggers the exit.
        this.gui.interstitialAd.c(new ExitAdCallback(this));
    }
}
