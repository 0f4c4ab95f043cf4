/*
 * Long-click listener that returns false, so the long press is not consumed.
 */
package app.calllog;

import android.view.View;

final class NoOpLongClickListener2 implements View.OnLongClickListener {
    NoOpLongClickListener2() {
    }

    public final boolean onLongClick(View v) {
        return false;
    }
}
