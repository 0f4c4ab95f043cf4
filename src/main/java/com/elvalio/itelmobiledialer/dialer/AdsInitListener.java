package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.mobiledialerplus.R;

/**
 * Runs once ad SDK setup completes, then starts loading the app-exit interstitial.
 */
public final class AdsInitListener implements f3.b_2 {

    public final ITelMobileDialerGUI gui;

    public AdsInitListener(ITelMobileDialerGUI iTelMobileDialerGUI) {
        this.gui = iTelMobileDialerGUI;
    }

    @Override // f3.b_2
    public final void a(f3.a_2 status) {
        String string;
        v8.a_2.a.a("MobileAds onInitializationComplete(): " + status.a(), new Object[0]);
        // Builds a default ad request with no extra targeting.
        a3.d_2 adRequest = new a3.d_2.a_2().c();
        string = this.gui.getString(R.string.admob_ad_unit_interstitial_app_exit);
        ITelMobileDialerGUI iTelMobileDialerGUI = this.gui;
        // The result arrives through ExitAdLoadCallback, which stores the ad on the GUI.
        j3.a_2.b(iTelMobileDialerGUI, string, adRequest, new ExitAdLoadCallback(iTelMobileDialerGUI));
        com.google.android.gms.ads.internal.client.i0.d().l();
    }
}
