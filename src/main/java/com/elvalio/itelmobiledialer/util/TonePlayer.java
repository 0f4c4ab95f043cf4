package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Creates a generator on every call and releases the previous one; release() frees the last. Codes
 * 0–11 play for 150 ms at volume 60 on the music stream, and other codes play nothing.
 */
public final class TonePlayer {
    private ToneGenerator toneGenerator;

    public void playTone(int toneCode) {
        if (toneGenerator != null) {
            toneGenerator.release();
        }
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
        if (toneCode > -1 && toneCode < 12) {
            toneGenerator.startTone(toneCode, 150);
        }
        // startTone does not block, so the generator is released on the next call instead.
    }

    public void release() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
