/*
 * Wraps a static SharedPreferences file named after the package. init must run once before
 * saveIpFetchTime, or prefs is still null. saveIpFetchTime stores the given time under
 * IP_FETCH_TIME and writes it asynchronously with apply.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        if (PrefsHelper.prefs == null) {
            PrefsHelper.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        }
    }

    public static void saveIpFetchTime(long ipFetchTime) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("IP_FETCH_TIME", ipFetchTime);
        editor.apply();
    }
}
