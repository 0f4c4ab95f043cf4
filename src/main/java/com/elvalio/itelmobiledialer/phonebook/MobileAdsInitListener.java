package com.elvalio.itelmobiledialer.phonebook;

import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Only logs that ads initialisation finished; the status is ignored.
 */
public final class MobileAdsInitListener implements OnInitializationCompleteListener {
    @Override
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
        Log.w("MobileAds", "MobileAds.initialize() done");
    }
}
