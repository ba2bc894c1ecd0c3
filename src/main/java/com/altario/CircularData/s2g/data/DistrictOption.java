package com.altario.CircularData.s2g.data;

import java.io.Serializable;

/**
 * Delivery district of a fulfillment; lists show it by its name.
 */
public class DistrictOption implements Serializable {
    private String name;
    private String datesLink;

    public DistrictOption() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDatesLink() {
        return datesLink;
    }

    public void setDatesLink(String datesLink) {
        this.datesLink = datesLink;
    }

    @Override
    public String toString() {
        return name;
    }
}
