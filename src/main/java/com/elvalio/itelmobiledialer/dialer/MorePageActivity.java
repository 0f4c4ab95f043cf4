package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.elvalio.itelmobiledialer.mobilemoney.MobileMoneyClient;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.rates.RateShowActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.itelmobiledialer.topup.TopUpLogReportActivity;
import com.elvalio.mobiledialerplus.R;

public class MorePageActivity extends Activity{
	
	public static final int ZERO_FLAG=0;
	private StunInfo stunInfo;
	private LinearLayout adContainer;
	private AdView adView;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		stunInfo = SIPProvider.getStunInfo();
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.morepage_layout_new);
        
		// Ads are set up only when the server-provided flag enables them.
		if(SIPProvider.getStunInfo().enableAdMobAd == true) {
			// Initialize the mobile ads SDK.
			MobileAds.initialize(this, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus status) {
				}
			});
			
			// Find the ad container.
			adContainer = (LinearLayout)findViewById(R.id.adContainer);  
			
		    //Create a banner and add it to the ad container. 
			adView = new AdView(MorePageActivity.this);
		    adView.setAdUnitId(getString(R.string.admob_ad_unit_banner_about));
		    adContainer.addView(adView);  
		    
		    AdRequest adRequest = new AdRequest.Builder()
		    .build();
		    
		    // Get width of the device screen
		    Display display = getWindowManager().getDefaultDisplay();
	
		    DisplayMetrics outMetrics = new DisplayMetrics();
		    display.getMetrics(outMetrics);
	
		    float widthPixels = outMetrics.widthPixels;
		    float density  = outMetrics.density;
	
		    // The ad width is in dp: widthPixels divided by density. Example: 1080 px at density
		    // 3.0 gives 360.
		    int adWidth = (int) (widthPixels / density);
		    // Get adaptive ad size and set it on the ad view.
		    final AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
		    
		    adView.setAdSize(adSize);
	    
		    // Load the adView with the ad request.
		    adView.loadAd(adRequest);
		}
	}
	
	/**
	 * Most features first require SIP registration, then a server-side flag or setting; otherwise
	 * a "not available" toast is shown.
	 */
	public void onClick(View v) {
		
		int viewId = v.getId();

		if(viewId == R.id.button_topup) {
			if (!SIPProvider.registered) {

				final Toast toast = Toast.makeText(MorePageActivity.this, R.string.dialer_not_registered,
	
						Toast.LENGTH_LONG);
	
				toast.show();
	
			}
			else if (stunInfo.TOPUP) {
				((RootActivity) getParent()).openTopUp();
				Intent topup=new Intent(MorePageActivity.this,TopUpLogReportActivity.class);
				startActivity(topup);
			} else {
				final Toast toast = Toast.makeText(MorePageActivity.this, R.string.support_not_available,
	
						Toast.LENGTH_LONG);
	
				toast.show();
			}	
		}
		else if(viewId==R.id.button_rates) {

			if (!SIPProvider.registered) {
				final Toast toast = Toast.makeText(MorePageActivity.this, R.string.dialer_not_registered,
	
						Toast.LENGTH_SHORT);
	
				toast.show();
			}
			else if (stunInfo.RATE) {

				Intent rates=new Intent(MorePageActivity.this,RateShowActivity.class);
				startActivity(rates);
			} else {
				final Toast toast = Toast.makeText(MorePageActivity.this, R.string.support_not_available,
	
						Toast.LENGTH_LONG);
	
				toast.show();
			}
		} 
		else if(viewId==R.id.button_settings) {

			Intent options=new Intent(MorePageActivity.this,Options.class);
			startActivity(options);
		}
			else if(viewId==R.id.button_mobile_money) {
					
			if (!SIPProvider.registered) {
				final Toast toast = Toast.makeText(MorePageActivity.this, R.string.dialer_not_registered,
		
						Toast.LENGTH_SHORT);
		
				toast.show();
			}
			else if(SIPProvider.getStunInfo().moneyTransferPort != 0) {
						SharedPreferences settings = getSharedPreferences("MobileDialer", 0);
						
						String userName = settings.getString("username", "");
						String password = settings.getString("password", "");
						String ip = stunInfo.moneyTransferIP.toString();				
						MobileMoneyClient.setConnectionParams(
						stunInfo.moneyTransferPort, userName, password, ip);
					Intent rates=new Intent(MorePageActivity.this,MoneyTransferActivity.class);
					startActivity(rates);
				} 
				else {
				final Toast toast = Toast.makeText(MorePageActivity.this, R.string.support_not_available,
		
						Toast.LENGTH_LONG);
		
				toast.show();
			}
			}
		else if(viewId==R.id.button_help) {

			Intent help=new Intent(MorePageActivity.this,HelpActivity.class);
			startActivity(help);
		} 
		else if(viewId==R.id.button_about) {

			Intent about=new Intent(MorePageActivity.this,AboutActivity.class);
			startActivity(about);
		}
		else if(viewId==R.id.button_support) {
			Intent support=new Intent(MorePageActivity.this,HelpActivity.class);
			startActivity(support);
		}else if(viewId==R.id.button_ivr) {

			if (!SIPProvider.registered) {

				final Toast toast = Toast.makeText(MorePageActivity.this, R.string.dialer_not_registered,

						Toast.LENGTH_SHORT);

				toast.show();
			}
			else if(stunInfo.IVR_EXTENSION.getLength()<2){

				final Toast toast = Toast.makeText(MorePageActivity.this, R.string.support_not_available,

						Toast.LENGTH_LONG);

				toast.show();
			}
			else{
				Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("callivr","");

				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
		}else if(viewId==R.id.button_invite) {

			Intent sharingIntent = new Intent();
			sharingIntent.setAction(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sms_content));

			Intent shareIntent = Intent.createChooser(sharingIntent, "Share via");
			startActivity(shareIntent);
		}
	}
	
	/**
	 * Back switches the parent to the dialpad tab and consumes the key; every other key returns
	 * false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				((RootActivity)getParent()).selectDialpadTab();
				return true;
			default:
				return false;
		}
	}
}
