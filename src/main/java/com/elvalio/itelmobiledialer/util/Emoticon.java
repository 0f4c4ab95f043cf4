package com.elvalio.itelmobiledialer.util;

/**
 * One entry of the emoticon pad: its image, its 1-based id and the text typed for it.
 */
public final class Emoticon {
    public final int iconResId;
    public final int emoticonId;
    public final String shortcut;

    Emoticon(int iconResId, int emoticonId, String shortcut) {
        this.iconResId = iconResId;
        this.emoticonId = emoticonId;
        this.shortcut = shortcut;
    }
}
