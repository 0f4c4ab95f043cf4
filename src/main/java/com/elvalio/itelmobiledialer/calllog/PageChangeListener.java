/*
 * When a page becomes selected, makes that page's fragment leave selection mode, using the same
 * index mapping as CallLogActivity: 0 for all calls, 1 for missed calls.
 */
package com.elvalio.itelmobiledialer.calllog;

import androidx.viewpager.widget.ViewPager;

import app.calllog.CallLogFragment;

final class PageChangeListener implements ViewPager.OnPageChangeListener {

    final CallLogActivity activity;

    PageChangeListener(CallLogActivity callLogActivity) {
        this.activity = callLogActivity;
    }

    /**
     * Scroll callbacks are not needed, and only page selection matters.
     */
    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public final void onPageSelected(int i) {
        CallLogActivity callLogActivity = this.activity;
        if (i == 0) {
            CallLogFragment callLogFragment = callLogActivity.allCallsFragment;
            if (callLogFragment != null) {
                callLogFragment.exitSelectionMode();
                return;
            }
        } else if (i != 1) {
            // Indices other than 0 and 1 have no fragment and are ignored.
            return;
        }
        callLogActivity.missedCallsFragment.exitSelectionMode();
    }
}
