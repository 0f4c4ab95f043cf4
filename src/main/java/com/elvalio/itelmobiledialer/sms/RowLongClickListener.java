/*
 * Long-click handler for message rows that returns false, leaving the event unconsumed.
 */
package com.elvalio.itelmobiledialer.sms;

import android.view.View;

final class RowLongClickListener implements View.OnLongClickListener {
    RowLongClickListener() {
    }

    public final boolean onLongClick(View v) {
        return false;
    }
}
