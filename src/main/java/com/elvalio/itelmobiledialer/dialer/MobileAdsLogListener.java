/*
 * Ad listener that only writes each ad lifecycle event to the log under the MobileAds tag: load
 * failures at warning level with the error's text, and clicks, closes, loads and opens at debug
 * level.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

final class MobileAdsLogListener extends AdListener
{
  MobileAdsLogListener()
  {
    super();
  }
  
  @Override
  public final void onAdClicked()
  {
    Log.d("MobileAds", "MobileAds.onAdClicked()");
  }
  
  @Override
  public final void onAdClosed()
  {
    Log.d("MobileAds", "MobileAds.onAdClosed()");
  }
  
  @Override
  public final void onAdFailedToLoad(LoadAdError LoadAdError)
  {
    Log.w("MobileAds", "MobileAds.onAdFailedToLoad() message: " + LoadAdError.toString());
  }
  
  @Override
  public final void onAdLoaded()
  {
    Log.d("MobileAds", "MobileAds.onAdLoaded()");
  }
  
  @Override
  public final void onAdOpened()
  {
    Log.d("MobileAds", "MobileAds.onAdOpened()");
  }
}
