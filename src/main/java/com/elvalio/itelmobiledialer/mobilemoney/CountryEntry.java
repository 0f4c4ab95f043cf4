/*
 * Country record that pairs a numeric id with a display name and has no setters; the no-argument
 * constructor gives id 0 and an empty name.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

final class CountryEntry {

    private int id;
    private String name = "";

    public CountryEntry() {
        super();
        this.id = 0;
    }

    public CountryEntry(final int id, final String name) {
        super();
        this.name = name;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
