/*
 * Compares strings by their index in AdSettings.ORDER.
 */
package app.ads.client;

import ads.AdSettings;

import java.util.Comparator;
import java.util.List;

public final class MediationOrderComparator implements Comparator {

    public static final MediationOrderComparator INSTANCE = new MediationOrderComparator();

    private MediationOrderComparator() {
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        String str = (String) obj;
        String str2 = (String) obj2;
        List list = AdSettings.ORDER;
        // A string missing from ORDER gets index -1 and so sorts before every listed one; if ORDER
        // held "a" then "b", compare("b", "a") would return 1.
        return list.indexOf(str) - list.indexOf(str2);
    }
}
