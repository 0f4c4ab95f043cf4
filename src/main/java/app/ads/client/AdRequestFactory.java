/*
 * Turns an AdRequestInfo into a zzl request. Each option is read from the info, normalised, and
 * passed in a fixed argument position, the same positions AdRequestParcelCreator decodes as field
 * ids 1 to 24.
 */
package app.ads.client;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.internal.client.zzl;
import com.google.android.gms.internal.ads.a40;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import ads.AdSettings;

public final class AdRequestFactory {

    public static final AdRequestFactory INSTANCE = new AdRequestFactory();
    protected AdRequestFactory() {
    }

    public static zzl createAdRequest(Context context, AdRequestInfo adRequestInfo) {
        long time;
        List list;
        Date birthday = adRequestInfo.getBirthday();
        // A missing birthday becomes -1 instead of a timestamp.
        if (birthday != null) {
            time = birthday.getTime();
        } else {
            time = -1;
        }
        int gender = adRequestInfo.getGender();
        Set testDeviceIds = adRequestInfo.getTestDeviceIds();
        // An empty set gives null rather than an empty list; otherwise the IDs are copied into a
        // read-only list.
        if (!testDeviceIds.isEmpty()) {
            list = Collections.unmodifiableList(new ArrayList(testDeviceIds));
        } else {
            list = null;
        }
        boolean testDevice = adRequestInfo.isTestDevice(context);
        Bundle extras = adRequestInfo.getExtras();
        Context applicationContext = context.getApplicationContext();
        String str = null;
        // Without an application context the string stays null.
        if (applicationContext != null) {
            String packageName = applicationContext.getPackageName();
            ClientRegistry.getUtil();
            str = a40.n(Thread.currentThread().getStackTrace(), packageName);
        }
        boolean childDirected = adRequestInfo.isTagForChildDirected();
        AdSettings settings = com.google.android.gms.ads.internal.client.i0.d().a();
        // Raises anything below -1 to -1, so -5 becomes -1 while 2 stays 2.
        int max = Math.max(adRequestInfo.getOrientation(), -1);
        settings.getClass();
        // The mediation string is whichever of null and the empty string comes later in
        // AdSettings.ORDER; when both have the same index, Collections.max keeps the first one,
        // null.
        return new zzl(8, time, extras, gender, list, testDevice, max, false, null, null, null, null, adRequestInfo.getCustomTargeting(), adRequestInfo.getPublisherExtras(), Collections.unmodifiableList(new ArrayList(adRequestInfo.getKeywords())), null, str, childDirected, null, -1, Collections.max(Arrays.asList(new String[]{null, ""}), MediationOrderComparator.INSTANCE), adRequestInfo.getContentUrls(), adRequestInfo.getTimeoutMillis(), null);
    }
}
