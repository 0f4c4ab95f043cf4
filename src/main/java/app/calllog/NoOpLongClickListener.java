/*
 * Long-click listener that returns false, leaving every long press unconsumed.
 */
package app.calllog;

import android.view.View;

final class NoOpLongClickListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View view) {
        return false;
    }
}
