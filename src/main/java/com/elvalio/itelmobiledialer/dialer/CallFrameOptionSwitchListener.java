package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Passes option switch changes on to the activity.
 */
final class CallFrameOptionSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    CallFrameOptionSwitchListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z7) {
        this.activity.onOptionChanged(z7);
    }
}
