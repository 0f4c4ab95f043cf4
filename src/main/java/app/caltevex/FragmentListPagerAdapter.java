/*
 * Serves a fixed list of fragments by position: m returns the fragment at that index of the list
 * handed to the constructor, and c returns the list's size.
 */
package app.caltevex;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.a0_2;

import java.util.ArrayList;

public final class FragmentListPagerAdapter extends a0_2
{
	private ArrayList<Fragment> fragments;
	
	public FragmentListPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments)
	{
		super(fm);
		this.fragments = fragments;
	}
	
	@Override
	public Fragment m(int position)
	{
		return fragments.get(position);
	}
	
	@Override
	public int c()
	{
		return fragments.size();
	}
}
