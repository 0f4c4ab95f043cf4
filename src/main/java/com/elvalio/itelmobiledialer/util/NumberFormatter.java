package com.elvalio.itelmobiledialer.util;

import android.content.SharedPreferences;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;

public final class NumberFormatter {
    /**
     * The dial string for a call-through call: the access number, then, each after a pause, the
     * language, the PIN (DID authentication type 1 or 2), the pass (type 2) and the number, each
     * followed by '#' where the operator wants one. '#' is URL-encoded for the tel: URI.
     */
    public static String formatForCallThrough(String number, SharedPreferences prefs) {
        StunInfo info = SIPProvider.getConfig();
        StringBuilder pause = new StringBuilder(",");
        while (pause.length() < info.DID_DTMF_DELAY) {
            pause.append(',');
        }
        StringBuilder dial = new StringBuilder(prefs.getString("access", info.defaultAccessNumber.toString()));
        String language = prefs.getString("language", info.defaultLanguage.toString());
        if (language.length() != 0) {
            dial.append(pause).append(language).append(info.DID_HAS_HASH_AFTER_LANGUAGE ? "%23" : "");
        }
        if (info.DID_AUTHENTICATION_TYPE == 1 || info.DID_AUTHENTICATION_TYPE == 2) {
            dial.append(pause).append(prefs.getString("PIN", "")).append(info.DID_HAS_HASH_AFTER_PIN ? "%23" : "");
        }
        if (info.DID_AUTHENTICATION_TYPE == 2) {
            dial.append(pause).append(prefs.getString("pass", "")).append(info.DID_HAS_HASH_AFTER_PASS ? "%23" : "");
        }
        return dial.append(pause).append(number).append(info.DID_HAS_HASH_AFTER_DIALED ? "%23" : "").toString();
    }
}
