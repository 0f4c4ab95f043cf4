/*
 * Builds the phone book's tabbed pager from an all-contacts page, an IM friends page when IM is
 * enabled in the SIP config, and a favourites page. It wires a search view and the tab labels
 * through listener objects that are each given this fragment. The adapter serves the fixed list of
 * page instances created in onCreateView. When a contact is clicked while a details pane exists,
 * the selection on the contact list page is cleared.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialerplus.R;

import java.util.ArrayList;

public class PhoneBookFrargment extends Fragment implements OnContactClickedListener
{
	/**
	 * These view and page fields are set in onCreateView and stay null until the view is created.
	 */
	ContactViewFragment contactViewFragment;
	ShowFavoriteFragment favoriteFragment;
	ViewPager viewPager;
	String query;
	TextView allTab, favouritesTab;
	private TextView subscribedNumbersTab;
	View rootView;
	private PhoneBookPagerAdapter pagerAdapter;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.phonebook_main, container, false);

		rootView.findViewById(R.id.ImageViewBack).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getActivity().onBackPressed();

			}
		});
		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		ArrayList<Fragment> fragments = new ArrayList<>();
		contactViewFragment = new ContactViewFragment();
		favoriteFragment = new ShowFavoriteFragment();
		SearchView searchView = (SearchView) rootView.findViewById(R.id.searchView);
		searchView.setOnQueryTextListener(new PhoneBookQueryListener(this));
		allTab = (TextView) rootView.findViewById(R.id.all_tab);
		// All starts highlighted and favourites grey, matching setCurrentItem(0) below.
		allTab.setTextColor(getResources().getColor(R.color.orange));
		allTab.setOnClickListener(new FirstTabClickListener(this));
		subscribedNumbersTab = (TextView) rootView.findViewById(R.id.subscribed_numbers_tab);

		favouritesTab = (TextView) rootView.findViewById(R.id.favourites_tab);
		favouritesTab.setTextColor(getResources().getColor(R.color.gray));
		favouritesTab.setOnClickListener(new SecondTabClickListener(this));
		fragments.add(contactViewFragment);

		// Page indexes depend on IM: favourites is at index 2 with IM and at index 1 without it,
		// so anything mapping tabs to positions must follow this.
		if (SIPProvider.getConfig().IM)
		{
			fragments.add(new ImsFriendsFragment());
		} else
			subscribedNumbersTab.setVisibility(View.GONE);

		fragments.add(favoriteFragment);
		pagerAdapter = new PhoneBookPagerAdapter(fragments);

		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);

		viewPager.clearOnPageChangeListeners();
		viewPager.addOnPageChangeListener(new TabPageChangeListener(this));

		return rootView;

	}



	@Override
	public final void onContactClicked()
	{

		ShowDetailsFragment showDetails = (ShowDetailsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);

		if (showDetails != null)
		{
			Log.d("Mkhan", "From Show Fav");
			// instantiateItem returns the page fragment the child manager already holds for
			// position 0, which can differ from the list instance after state restoration.
			ContactViewFragment cvFragment = (ContactViewFragment) pagerAdapter.instantiateItem(viewPager, PhoneBookContainerActivity.DEFAULT_POSITION);
			cvFragment.deSelectContact();
		}


	}

	/**
	 * FragmentPagerAdapter keeps pages it has created in the child fragment manager, so getItem is
	 * called only for a page not yet added there.
	 */
	private final class PhoneBookPagerAdapter extends FragmentPagerAdapter
	{
		private ArrayList<Fragment> fragments;

		public PhoneBookPagerAdapter(ArrayList<Fragment> fragments)
		{
			// The child manager is used because the pages are nested inside this fragment.
			super(getChildFragmentManager());
			this.fragments = fragments;
		}

		@Override
		public int getCount()
		{
			return this.fragments.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			return this.fragments.get(position);
		}

	}

}
