/*
 * Hosts the phone book screen: on first creation it puts a PhoneBookFrargment into the fragment
 * container and passes it the launching intent's extras as arguments. When the config enables it,
 * it also loads an adaptive banner ad. A contact selection comes back through onContactSelected,
 * which either refreshes a details pane already in the layout or swaps a details fragment into the
 * container on the back stack. Back first hides an open number-options panel, then uses the
 * default back behaviour when a details fragment is present, and otherwise asks the parent
 * RootActivity to show its dialpad tab.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialerplus.R;

public class PhoneBookContainerActivity extends FragmentActivity implements OnContactSelectedListener
{
	/**
	 * Pager index of the all-contacts page; PhoneBookFrargment adds ContactViewFragment to its
	 * pager first, so it sits at 0.
	 */
	public final static int DEFAULT_POSITION = 0;

	private PhoneBookFrargment phoneBookFragment;

	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_book_container);

		// The container exists only in layouts that host the list fragment; when it is absent, the
		// title view is hidden instead.
		if (findViewById(R.id.fragment_container) != null)
		{

			// On re-creation the fragment manager restores the fragment it already holds, so
			// adding another here would stack a duplicate.
			if (savedInstanceState == null)
			{
				phoneBookFragment = new PhoneBookFrargment();

				// Extras are null when the intent carries none, and the fragment then has no
				// arguments.
				Bundle savedValues = this.getIntent().getExtras();
				phoneBookFragment.setArguments(savedValues);

				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.add(R.id.fragment_container, phoneBookFragment);
				fragmentTransaction.commit();
			}
		} else
		{
			View title = findViewById(R.id.title);
			title.setVisibility(View.GONE);
		}

		if (SIPProvider.getConfig().enableAdMobAd)
		{

			MobileAds.initialize(this, new MobileAdsInitListener());
			//Displaying ads
			adContainer = (LinearLayout) findViewById(R.id.adContainer);
			// The view is added first and sized from the screen width below, because its ad size
			// must be set before loadAd.
			mAdView = new AdView(this);
			mAdView.setAdUnitId(getString(R.string.admob_ad_unit_banner_contacts));

			adContainer.addView(mAdView);
			AdRequest adRequest = new AdRequest.Builder().build();
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);

			float widthPixels = outMetrics.widthPixels;
			float density = outMetrics.density;

			// The adaptive banner width is in dp, for example a 1080-pixel-wide screen at density
			// 3.0 gives 360.
			int adWidth = (int) (widthPixels / density);
			AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
			mAdView.setAdSize(adSize);

			mAdView.loadAd(adRequest);
		}

	}



	/**
	 * Assigned only when ads are enabled; null otherwise.
	 */
	private AdView mAdView;
	private LinearLayout adContainer;

	/**
	 * Works like the details branch of onBackPressed, but does nothing when no details fragment is
	 * present or the options panel is missing, instead of returning to the dialpad.
	 */
	public final void dismissOptionsOrGoBack()
	{
		// A details fragment counts whether it is a fixed pane found by id or was swapped in by
		// onContactSelected and is found by its tag.
		boolean isDualPanePhone = getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null || getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null;

		if (isDualPanePhone)
		{
			View optionsView = findViewById(R.id.show_options_layout);
			ListView phoneNoListView = (ListView) findViewById(R.id.phoneno);

			if (optionsView == null)
				return;

			if (optionsView.getVisibility() == View.VISIBLE)
			{
				optionsView.setVisibility(View.GONE);
				phoneNoListView.setClickable(true);
			} else
				super.onBackPressed();
		}
	}

	public final void goBackToRoot()
	{
		// Precondition: this activity is embedded as a child of RootActivity, since both
		// getParent() and the cast depend on it.
		RootActivity parent = (RootActivity) getParent();
		parent.selectDialpadTab();

	}

	@Override
	public final void onContactSelected(Bundle showDetailsInfo)
	{
		// A non-null result means the layout has a fixed details pane, so the existing fragment is
		// refreshed in place.
		ShowDetailsFragment showDetails = (ShowDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);

		if (showDetails != null)
		{
			showDetails.showDetails(showDetailsInfo);
		} else
		{
			showDetails = new ShowDetailsFragment();
			showDetails.setArguments(showDetailsInfo);

			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			// The tag lets both back handlers find this fragment, and the back stack entry lets
			// Back return to the list.
			fragmentTransaction.replace(R.id.fragment_container, showDetails, "showDetailsFragment");

			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}

	}

	@Override
	public final void onBackPressed()
	{
		boolean isDualPanePhone = getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null || getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null;

		if (isDualPanePhone)
		{
			View optionsView = findViewById(R.id.show_options_layout);
			ListView phoneNoListView = (ListView) findViewById(R.id.phoneno);

			// No options panel in view, so Back leaves for the dialpad tab.
			if (optionsView == null)
			{
				goBackToRoot();
				return;
			}

			if (optionsView.getVisibility() == View.VISIBLE)
			{
				optionsView.setVisibility(View.GONE);
				phoneNoListView.setClickable(true);

			} else
				super.onBackPressed();
		} else
			goBackToRoot();

	}

}
