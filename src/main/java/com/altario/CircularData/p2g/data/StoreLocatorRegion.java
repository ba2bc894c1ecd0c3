/*
 * Holds a region's country, ISO code and name as three separate strings, each stored by its own
 * setter with no checks.
 */
package com.altario.CircularData.p2g.data;

/**
 * A geographic region the store locator can search in.
 */
public class StoreLocatorRegion {
    private String country;
    private String isoCode;
    private String name;

    public StoreLocatorRegion() {
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setIsoCode(String isoCode) {
        this.isoCode = isoCode;
    }

    public void setName(String name) {
        this.name = name;
    }
}
