/*
 * Sends analytics events through FirebaseAnalytics and attaches the same context to each one. The
 * first getInstance creates one shared instance and sets user properties for network type, app
 * version, STUN version and release type. After that, updateNetworkType refreshes only the network
 * property. logEvent copies the caller's parameters into a Bundle, then adds network type, app
 * version, STUN version and an opcode read from the "MobileDialer" preferences.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

public final class AnalyticsLogger {
    private FirebaseAnalytics firebaseAnalytics;
    private static AnalyticsLogger instance;
    private Context context = null;
    private SharedPreferences prefs;

    /**
     * Only the application context is kept, so the long-lived singleton does not hold the wrapper
     * passed in.
     */
    private AnalyticsLogger(ContextWrapper contextWrapper) {
        context = contextWrapper.getApplicationContext();
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        prefs = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
    }

    /**
     * The lock is taken only while no instance exists, and the four user properties are set once,
     * inside the lock, right after construction. Later calls ignore their argument and return the
     * first instance.
     */
    public static AnalyticsLogger getInstance(ContextWrapper contextWrapper) {
        if (instance == null) {
            synchronized (AnalyticsLogger.class) {
                if (instance == null) {
                    instance = new AnalyticsLogger(contextWrapper);

                    instance.firebaseAnalytics.setUserProperty("network_type", getNetworkType());
                    instance.firebaseAnalytics.setUserProperty("app_version", "6.0.7");
                    instance.firebaseAnalytics.setUserProperty("stun_version", SIPProvider.getVersion());
                    instance.firebaseAnalytics.setUserProperty("release_type", "RELEASE");
                }
            }
        }
        return instance;
    }
    /**
     * Reads DialerService.connectionState each time it is called, so the label matches the state
     * at the moment of the call. Codes 100 through 107 each have a fixed label; any other value
     * gives "Other Network".
     */
    private static String getNetworkType(){
        String type = "";
        switch (DialerService.connectionState){
            case 100:
                type= "Etisalat WiFi";
                break;
            case 101:
                type= "Etisalat Mobile Data";
                break;
            case 102:
                type= "Etisalat Social Pack";
                break;
            case 103:
                type= "Etisalat Free Data";
                break;
            case 104:
                type= "DU Mobile Data";
                break;
            case 105:
                type= "DU Social Pack";
                break;
            case 106:
                type= "DU Free Data";
                break;
            case 107:
                type= "DU Wifi";
                break;
            default:
                type= "Other Network";
                break;
        }
        return type;
    }

    /**
     * Call this after the connection state changes; otherwise the user property keeps the value
     * from when the instance was created.
     */
    public final void updateNetworkType(){
        firebaseAnalytics.setUserProperty("network_type", getNetworkType());
    }

    public final void logEvent(String eventName, EventParam... parameters) {

        Bundle params = new Bundle();
        for (EventParam parameter : parameters) {
            params.putString(parameter.key, parameter.value);
        }

        // These puts run after the caller's parameters, so a caller key named network_type,
        // app_version, stun_version or opcode is overwritten.
        params.putString("network_type", getNetworkType());
        params.putString("app_version", "6.0.7");
        params.putString("stun_version", SIPProvider.getVersion());
        String opcode;
        // The opcode is the stored op_code with an "S" prefix for SILVER, a "P" prefix for PLUS,
        // or no prefix for any other dialer. With nothing stored, the value is the prefix alone,
        // for example "S".
        if (DialerService.dialer == DialerService.Dialer.SILVER) {
            opcode = "S" + prefs.getString("op_code", "");
        } else if (DialerService.dialer == DialerService.Dialer.PLUS) {
            opcode = "P" + prefs.getString("op_code", "");
        } else opcode = prefs.getString("op_code", "");
        params.putString("opcode", opcode);

        firebaseAnalytics.logEvent(eventName, params);
    }
}
