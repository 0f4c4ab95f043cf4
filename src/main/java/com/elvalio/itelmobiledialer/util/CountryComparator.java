package com.elvalio.itelmobiledialer.util;

import java.util.Comparator;

/**
 * Orders countries by name.
 */
final class CountryComparator implements Comparator<Country> {
    @Override
    public int compare(Country a, Country b) {
        return a.name.compareTo(b.name);
    }
}
