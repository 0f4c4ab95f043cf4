/*
 * Click listener that forwards any click to the held details activity's onBackPressed, so an
 * on-screen back button acts like the back key.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    final CallLogDetailsActivity activity;

    BackClickListener(CallLogDetailsActivity callLogDetailsActivity) {
        this.activity = callLogDetailsActivity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
