package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.elvalio.mobiledialerplus.R;

/**
 * Hides the fast-scroll letter overlay once paging settles.
 */
final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final PhoneBookFrargment phoneBookFragment;

    TabPageChangeListener(PhoneBookFrargment phoneBookFragment) {
        this.phoneBookFragment = phoneBookFragment;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

        // State 0 is the pager's idle state, which is reached after a swipe or a tab switch ends.
        if (state == 0) {
            View scroller = phoneBookFragment.rootView.findViewById(R.id.scroll_text);
            if (scroller != null && scroller.getVisibility() == View.VISIBLE) {
                scroller.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final void onPageSelected(int state) {
    }
}
