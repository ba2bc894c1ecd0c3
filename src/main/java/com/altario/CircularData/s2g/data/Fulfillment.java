/*
 * Serializable holder for a fulfillment message and the list of DistrictOption choices offered
 * with it; both start null and change only through their setters.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Fulfillment implements Serializable {
    private String fulfillmentMessage;
    /**
     * Returned by reference, so callers editing it change this object.
     */
    private ArrayList<DistrictOption> options;

    public Fulfillment() {

    }

    public String getFulfillmentMessage() {
        return fulfillmentMessage;
    }

    public void setFulfillmentMessage(String fulfillmentMessage) {
        this.fulfillmentMessage = fulfillmentMessage;
    }

    public ArrayList<DistrictOption> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<DistrictOption> options) {
        this.options = options;
    }


}
