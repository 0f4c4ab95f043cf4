/*
 * Mutable collector of ad request options whose state package code reads back through the static
 * getters, not through instance methods. Setters overwrite the scalar fields, while keywords and
 * test devices go into sets, so adding the same string twice keeps a single entry.
 */
package app.ads.client;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public final class AdRequestBuilder {

    private final HashSet keywords = new HashSet();
    private final Bundle adMobExtras = new Bundle();
    private final HashMap mediationExtras =
            new HashMap();
    private final HashSet testDevices = new HashSet();
    private final Bundle customEventExtras = new Bundle();
    /**
     * The static getters return the live fields, so any change a caller makes to a returned set,
     * map or Bundle also changes this builder.
     */
    static boolean isTagForChildDirected(AdRequestBuilder adRequest) {
        return adRequest.tagForChildDirected;
    }

    static int getGender(AdRequestBuilder adRequest) {
        return adRequest.gender;
    }

    static int getTimeoutMillis(AdRequestBuilder adRequest) {
        return adRequest.timeout;
    }

    static int getTagForUnderAge(AdRequestBuilder adRequest) {
        return adRequest.tagForUnderAge;
    }

    static Bundle getCustomEventExtras(AdRequestBuilder adRequest) {
        return adRequest.customEventExtras;
    }

    static Bundle getAdMobExtras(AdRequestBuilder adRequest) {
        return adRequest.adMobExtras;
    }

    static Date getBirthday(AdRequestBuilder adRequest) {
        return adRequest.birthday;
    }

    static HashMap getMediationExtras(AdRequestBuilder adRequest) {
        return adRequest.mediationExtras;
    }

    static HashSet getBlocklist(AdRequestBuilder adRequest) {
        return adRequest.blocklist;
    }

    static HashSet getKeywords(AdRequestBuilder adRequest) {
        return adRequest.keywords;
    }

    static HashSet getTestDevices(AdRequestBuilder adRequest) {
        return adRequest.testDevices;
    }

    static ArrayList getMediationAdapters(AdRequestBuilder adRequest) {
        return adRequest.mediationAdapters;
    }

    private Date birthday;
    /**
     * Starts at -1 until setGender is called.
     */
    private int gender = -1;
    private boolean tagForChildDirected;
    private final HashSet blocklist = new HashSet();
    private final ArrayList mediationAdapters = new ArrayList();
    /**
     * Has three states: -1 until setTagForUnderAge is called, then 1 for true or 0 for false.
     */
    private int tagForUnderAge = -1;
    /**
     * Read back by getTimeoutMillis and starts at 60000.
     */
    private int timeout = 60000;

    @Deprecated
    public final void setGender(int i) {
        gender = i;
    }

    @Deprecated
    public final void setTagForChildDirected(boolean z) {
        tagForChildDirected = z;
    }

    @Deprecated
    public final void setTagForUnderAge(boolean z) {
        tagForUnderAge = z ? 1 : 0;
    }

    public final void addKeyword(String str) {
        keywords.add(str);
    }

    public final void addAdMobExtras(Bundle bundle) {
        // Stores the bundle under the AdMobAdapter class name as its key, so a second call
        // replaces the first bundle instead of merging into it.
        adMobExtras.putBundle(AdMobAdapter.class.getName(), bundle);
    }

    public final void addTestDevice(String str) {
        testDevices.add(str);
    }

    public final void removeTestDevice() {
        // Removes only this one fixed ID, and any other IDs added through addTestDevice stay in
        // the set.
        testDevices.remove("B3EEABB8EE11C2BE770B684D95219ECB");
    }

    @Deprecated
    public final void setBirthday(Date date) {
        birthday = date;
    }
}
