package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Creates and releases a generator on every call. Codes 0–11 play for 150 ms at volume 60 on the
 * music stream, and other codes play nothing.
 */
public final class TonePlayer {
    private ToneGenerator toneGenerator;

    public void playTone(int toneCode) {
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
        if (toneCode > -1 && toneCode < 12) {
            toneGenerator.startTone(toneCode, 150);
        }
        // startTone does not block, so releasing right away may cut the tone short.
        toneGenerator.release();
    }
}
