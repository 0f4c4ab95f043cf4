package com.elvalio.itelmobiledialer.phonebook;

import android.util.Log;

/**
 * Only logs that ads initialisation finished; the status is ignored.
 */
public final class MobileAdsInitListener implements f3.b_2 {
    @Override
    public final void a(f3.a_2 initializationStatus) {
        Log.w("MobileAds", "MobileAds.initialize() done");
    }
}
