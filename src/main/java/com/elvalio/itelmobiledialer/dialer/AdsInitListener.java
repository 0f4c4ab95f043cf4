package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;

import com.elvalio.mobiledialerplus.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public final class AdsInitListener implements OnInitializationCompleteListener {

    public final ITelMobileDialerGUI gui;

    public AdsInitListener(ITelMobileDialerGUI iTelMobileDialerGUI) {
        this.gui = iTelMobileDialerGUI;
    }

    @Override
    public final void onInitializationComplete(InitializationStatus status) {
        String string;
        Log.d("MobileAds", "MobileAds onInitializationComplete(): " + status.getAdapterStatusMap());
        // Logs each adapter's status, then builds a default request for the exit ad unit. The GUI
        // serves as the Context for the load and will also hold the loaded ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        string = this.gui.getString(R.string.admob_ad_unit_interstitial_app_exit);
        ITelMobileDialerGUI iTelMobileDialerGUI = this.gui;
        InterstitialAd.load(iTelMobileDialerGUI, string, adRequest, new ExitAdLoadCallback(iTelMobileDialerGUI));
    }
}
