package com.elvalio.itelmobiledialer.calllog;

import androidx.viewpager.widget.ViewPager;

import app.calllog.CallLogFragment;

final class PageChangeListener implements ViewPager.OnPageChangeListener {

    final CallLogActivity activity;

    PageChangeListener(CallLogActivity callLogActivity) {
        this.activity = callLogActivity;
    }

    @Override
    public final void d(int i) {
    }

    @Override
    public final void a(float f, int i) {
    }

    /**
     * Leaving a page is not tracked; selection mode is exited on the newly selected page. Page 0
     * with a null all-calls fragment falls through to the missed-calls fragment.
     */
    @Override
    public final void c(int i) {
        CallLogActivity callLogActivity = this.activity;
        if (i == 0) {
            CallLogFragment callLogFragment = callLogActivity.allCallsFragment;
            if (callLogFragment != null) {
                callLogFragment.exitSelectionMode();
                return;
            }
        } else if (i != 1) {
            return;
        }
        callLogActivity.missedCallsFragment.exitSelectionMode();
    }
}
