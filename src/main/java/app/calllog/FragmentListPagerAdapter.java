/*
 * Feeds a pager from a fixed list of fragments: the page count is the list size and page i is the
 * fragment at index i. The constructor keeps the caller's list by reference, so later changes to
 * that list change the pages.
 */
package app.calllog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class FragmentListPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> arrayList) {
        super(fragmentManager);
        this.fragments = arrayList;
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }

    @Override
    public final Fragment getItem(int i) {
        return this.fragments.get(i);
    }
}
