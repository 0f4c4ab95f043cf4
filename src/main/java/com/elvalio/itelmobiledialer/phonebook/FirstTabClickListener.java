package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import com.elvalio.mobiledialerplus.R;

/**
 * Selects the all-contacts tab: it highlights that label in orange, greys the other and moves the
 * pager to page 0.
 */
final class FirstTabClickListener implements View.OnClickListener {

    final PhoneBookFrargment phoneBookFragment;

    FirstTabClickListener(PhoneBookFrargment phoneBookFragment) {
        this.phoneBookFragment = phoneBookFragment;
    }

    @Override
    public void onClick(View v) {
        phoneBookFragment.allTab.setTextColor(phoneBookFragment.getResources().getColor(R.color.orange));
        phoneBookFragment.favouritesTab.setTextColor(phoneBookFragment.getResources().getColor(R.color.gray));
        phoneBookFragment.viewPager.setCurrentItem(0);
    }
}
