/*
 * Once the Mobile Ads SDK reports that initialization is done, this logs the status of each
 * adapter and starts loading an interstitial ad for the call-frame activity, handing the result to
 * a CallFrameAdLoadCallback bound to that same activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;

import com.elvalio.mobiledialerplus.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public final class MobileAdsInitListener implements OnInitializationCompleteListener
{
  public final CallFrameGUIActivity activity;

  public MobileAdsInitListener(CallFrameGUIActivity paramCallFrameGUIActivity)
  {
    this.activity = paramCallFrameGUIActivity;
  }

  @Override
  public final void onInitializationComplete(InitializationStatus paramInitializationStatus)
  {
    String message = "MobileAds onInitializationComplete(): " + paramInitializationStatus.getAdapterStatusMap();
    Log.d("MobileAds", message);
    // Preload an ad for future use.
    AdRequest adRequest = new AdRequest.Builder().build();
    CallFrameAdLoadCallback callback = new CallFrameAdLoadCallback(activity);
    // The ad unit id comes from a string resource; the load is asynchronous, so nothing is shown
    // here and the loaded ad only reaches the callback.
    InterstitialAd.load(this.activity, this.activity.getString(R.string.admob_ad_unit_interstitial), adRequest, callback);
  }
}
