package com.elvalio.itelmobiledialer.ims;

import androidx.viewpager.widget.ViewPager;

/**
 * A swipe restyles the tabs as a tap on the page's tab does; the delete and new buttons show
 * only on the two message pages, not on the status page (2).
 */
final class ImsPageChangeListener implements ViewPager.OnPageChangeListener {
    final IMSFragmentActivity activity;

    ImsPageChangeListener(IMSFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        activity.onClick(position == 0 ? activity.messagesTab : position == 1 ? activity.groupMessagesTab : activity.statusTab);
        if (position == 2) {
            IMSFragmentActivity.hideButtons(activity);
        } else {
            IMSFragmentActivity.showButtons(activity);
        }
    }
}
