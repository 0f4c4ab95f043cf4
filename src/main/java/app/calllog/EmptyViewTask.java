/*
 * Runs on the UI thread after each load and shows the fragment's empty call-log view when no
 * cursor was loaded or it has no rows, hiding it otherwise.
 */
package app.calllog;

import android.view.View;

final class EmptyViewTask implements Runnable {
    final CallLogFragment fragment;

    EmptyViewTask(CallLogFragment callLogFragment) {
        this.fragment = callLogFragment;
    }

    @Override
    public final void run() {
        if (this.fragment.cursor == null || this.fragment.rowCount == 0) {
            this.fragment.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.fragment.emptyView.setVisibility(View.GONE);
        }
    }
}
