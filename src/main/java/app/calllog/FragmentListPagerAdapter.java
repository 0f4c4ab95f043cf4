package app.calllog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.a0_2;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of fragments; the page count and order follow that list.
 */
public final class FragmentListPagerAdapter extends a0_2 {
    private ArrayList<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> arrayList) {
        super(fragmentManager);
        this.fragments = arrayList;
    }

    @Override
    public final int c() {
        return this.fragments.size();
    }

    @Override
    public final Fragment m(int i) {
        // Throws if i is outside the list.
        return this.fragments.get(i);
    }
}
