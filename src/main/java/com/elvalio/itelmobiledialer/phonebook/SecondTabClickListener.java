package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import com.elvalio.mobiledialerplus.R;

/**
 * Selects the favourites tab: it highlights that label in orange, greys the other and moves the
 * pager to the last page, where favourites are with or without the IM friends page.
 */
final class SecondTabClickListener implements View.OnClickListener {

    final PhoneBookFrargment phoneBookFragment;

    SecondTabClickListener(PhoneBookFrargment phoneBookFragment) {
        this.phoneBookFragment = phoneBookFragment;
    }

    @Override
    public void onClick(View v) {
        phoneBookFragment.allTab.setTextColor(phoneBookFragment.getResources().getColor(R.color.gray));
        phoneBookFragment.favouritesTab.setTextColor(phoneBookFragment.getResources().getColor(R.color.orange));
        phoneBookFragment.viewPager.setCurrentItem(phoneBookFragment.viewPager.getAdapter().getCount() - 1);
    }
}
