package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's own line numbers, one per active SIM that reports one.
 */
public final class TelephonyInfo {
    private static TelephonyInfo instance;
    private final Context context;

    private TelephonyInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TelephonyInfo getInstance(Context context) {
        if (instance == null) {
            instance = new TelephonyInfo(context);
        }
        return instance;
    }

    public ArrayList<String> getPhoneNumbers() {
        ArrayList<String> numbers = new ArrayList<String>();
        List<SubscriptionInfo> subscriptions = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
        if (subscriptions != null) {
            for (SubscriptionInfo subscription : subscriptions) {
                if (!TextUtils.isEmpty(subscription.getNumber())) {
                    numbers.add(subscription.getNumber());
                }
            }
        }
        return numbers;
    }
}
