package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Passes speaker switch changes on to CallFrameGUIActivity.onSpeakerChanged.
 */
final class CallFrameSpeakerSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    CallFrameSpeakerSwitchListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z7) {
        CallFrameGUIActivity.onSpeakerChanged(this.activity, z7);
    }
}
