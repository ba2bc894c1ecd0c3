/*
 * Serializable holder for a list of addresses plus two IDs naming the default billing and shipping
 * entries; accessors hand out and store the same list object, with no copying.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.ArrayList;

public class AddressBook implements Serializable {
    private ArrayList<Address> addressList;
    /**
     * Plain strings; nothing in this class checks that they match an entry in addressList.
     */
    private String defaultBillingId;
    private String defaultShippingId;

    public AddressBook() {
    }

    public ArrayList<Address> getAddressList() {
        return addressList;
    }

    public void setAddressList(ArrayList<Address> addressList) {
        this.addressList = addressList;
    }

    public String getDefaultBillingId() {
        return defaultBillingId;
    }

    public void setDefaultBillingId(String defaultBillingId) {
        this.defaultBillingId = defaultBillingId;
    }

    public String getDefaultShippingId() {
        return defaultShippingId;
    }

    public void setDefaultShippingId(String defaultShippingId) {
        this.defaultShippingId = defaultShippingId;
    }
}
