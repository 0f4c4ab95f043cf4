package com.elvalio.itelmobiledialer.util;

/**
 * The CountryList table as parallel arrays, index for index in the order of CountryList.countries.
 */
public final class CountryData {
    public static final String[] countryCodes = new String[CountryList.countries.size()];
    public static final String[] countryNames = new String[countryCodes.length];
    public static final String[] isoCodes = new String[countryCodes.length];
    public static final int[] flagIds = new int[countryCodes.length];

    static {
        for (int i = 0; i < countryCodes.length; i++) {
            Country country = CountryList.countries.get(i);
            countryCodes[i] = country.dialingCode;
            countryNames[i] = country.name;
            isoCodes[i] = country.isoCode;
            flagIds[i] = country.drawableId;
        }
    }
}
