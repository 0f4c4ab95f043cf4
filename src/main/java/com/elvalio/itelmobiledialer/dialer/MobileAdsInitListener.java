package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.mobiledialerplus.R;

public final class MobileAdsInitListener implements f3.b_2
{
  public final CallFrameGUIActivity activity;

  public MobileAdsInitListener(CallFrameGUIActivity paramCallFrameGUIActivity)
  {
    this.activity = paramCallFrameGUIActivity;
  }

  @Override
  public final void a(f3.a_2 paramInitializationStatus)
  {
    String message = "MobileAds onInitializationComplete(): " + paramInitializationStatus.a();
    Object[] objects = new Object[0];
    v8.a_2.a.a(message, objects);
    // Preload an ad for future use.
    a3.d_2 adRequest = new a3.d_2.a_2().c();
    CallFrameAdLoadCallback callback = new CallFrameAdLoadCallback(activity);
    j3.a_2.b(this.activity, this.activity.getString(R.string.admob_ad_unit_interstitial), adRequest, callback);

    com.google.android.gms.ads.internal.client.i0.d().l();
  }
}
