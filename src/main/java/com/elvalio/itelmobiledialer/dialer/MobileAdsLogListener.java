package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;

import a3.h_2;

final class MobileAdsLogListener extends a3.b_2
{
  MobileAdsLogListener()
  {
    super(0);
  }
  
  @Override
  public final void X()
  {
    Log.d("MobileAds", "MobileAds.onAdClicked()");
  }
  
  @Override
  public final void f()
  {
    Log.d("MobileAds", "MobileAds.onAdClosed()");
  }
  
  @Override
  public final void j(h_2 LoadAdError)
  {
    Log.w("MobileAds", "MobileAds.onAdFailedToLoad() message: " + LoadAdError.toString());
  }
  
  @Override
  public final void p()
  {
    Log.d("MobileAds", "MobileAds.onAdLoaded()");
  }
  
  @Override
  public final void u()
  {
    Log.d("MobileAds", "MobileAds.onAdOpened()");
  }
}
