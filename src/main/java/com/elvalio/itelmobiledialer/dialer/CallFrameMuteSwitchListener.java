package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Passes mute switch changes on to CallFrameGUIActivity.onMuteChanged.
 */
final class CallFrameMuteSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    CallFrameMuteSwitchListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z7) {
        CallFrameGUIActivity.onMuteChanged(this.activity, z7);
    }
}
