/*
 * Pager adapter that serves a single page holding a new InviteFriendsFragment.
 */
package com.elvalio.itelmobiledialer.dialer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

final class InviteFriendsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    InviteFriendsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final int getCount() {
        // A count of 1 means the pager only ever asks for position 0.
        return 1;
    }

    @Override
    public final Fragment getItem(int pos) {
        // FragmentPagerAdapter calls this only when its fragment manager holds no fragment for the
        // position.
        return new InviteFriendsActivity.InviteFriendsFragment();
    }
}
