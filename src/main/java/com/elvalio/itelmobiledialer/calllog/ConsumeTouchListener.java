package com.elvalio.itelmobiledialer.calllog;

import android.view.MotionEvent;
import android.view.View;

// Swallows every touch so the pages can only be switched through the tabs.
final class ConsumeTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
