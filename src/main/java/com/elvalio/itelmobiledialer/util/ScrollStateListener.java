/*
 * Refreshes a CursorAdapter once a fling comes to rest, and records the last scroll state for
 * callers to read.
 */
package com.elvalio.itelmobiledialer.util;

import android.widget.AbsListView;

import androidx.cursoradapter.widget.CursorAdapter;

public final class ScrollStateListener implements AbsListView.OnScrollListener {

    private CursorAdapter adapter;

    private int lastScrollState = 0;

    private boolean isTouchScrolling = false;

    public ScrollStateListener(CursorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onScroll(AbsListView absListView, int visibleItem, int count, int totalItems) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // The values 2 and 0 are AbsListView's SCROLL_STATE_FLING and SCROLL_STATE_IDLE. A refresh
        // happens only on a direct fling-to-idle step. So fling, then touch-scroll, then idle
        // keeps the flag set without refreshing.
        if (scrollState == 2) {
            // list started flinging
            isTouchScrolling = true;
        } else if (scrollState == 0 &&
                lastScrollState == 2 && isTouchScrolling) {
            // fling ended, refresh the list
            isTouchScrolling = false;
            adapter.notifyDataSetChanged();
        }
        lastScrollState = scrollState;
    }

    public final int getLastScrollState() {
        return lastScrollState;
    }
}
