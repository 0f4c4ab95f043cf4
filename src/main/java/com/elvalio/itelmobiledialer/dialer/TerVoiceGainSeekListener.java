package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

final class TerVoiceGainSeekListener implements SeekBar.OnSeekBarChangeListener {

    final CallFrameGUIActivity activity;

    TerVoiceGainSeekListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int i8, boolean z7) {
        // Progress counts from 0, so adding 1 keeps the gain at 1 or more: progress 0 gives gain
        // 1, and progress 4 gives 5. The fromUser flag is ignored, so changes made in code apply
        // too.
        int i9 = i8 + 1;
        CallFrameGUIActivity callFrameGUIActivity = this.activity;
        SIPProvider.getInstance().terVoiceGain = i9;
        CallFrameGUIActivity.updateSeekBar(callFrameGUIActivity, seekBar);
        CallFrameGUIActivity.updateGainLabel(callFrameGUIActivity, seekBar, i9);
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
