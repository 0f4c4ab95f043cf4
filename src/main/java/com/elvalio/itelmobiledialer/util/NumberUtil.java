package com.elvalio.itelmobiledialer.util;

import android.text.TextUtils;

public final class NumberUtil {
    public static String currency = "";

    /** Joins group member numbers into the comma-separated list the group requests carry. */
    public static String joinNumbers(String[] numbers) {
        return TextUtils.join(",", numbers);
    }
}
