package com.elvalio.itelmobiledialer.dialer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Pager with exactly one page, which always holds a new invite-friends fragment.
 */
final class InviteFriendsPagerAdapter extends androidx.fragment.app.a0_2 {
    InviteFriendsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final int c() {
        return 1;
    }

    @Override
    public final Fragment m(int pos) {
        return new InviteFriendsActivity.InviteFriendsFragment();
    }
}
