/*
 * Holds one transaction's date, retailer and points text; Reward keeps these in a list and is
 * itself Serializable, and serializing a reward needs every object in that list to be Serializable
 * too.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.Date;

/**
 * One loyalty points transaction. Points are kept as the text read.
 */
public class Transaction implements Serializable {
    private Date date;
    private String retailer;
    private String points;

    public Transaction() {
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getRetailer() {
        return retailer;
    }

    public void setRetailer(String retailer) {
        this.retailer = retailer;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }
}
