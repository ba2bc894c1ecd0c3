/*
 * Serializable points entry: an amount, a reward id and an expiration date.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.Date;

public class PointValue implements Serializable {
    private double amount;
    private int rewardId;
    private Date expiration;

    public PointValue() {
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * Autoboxes the primitive, so the result is never null and is 0.0 before setAmount runs.
     * getRewardId boxes to Integer in the same way.
     */
    public Double getAmount() {
        return amount;
    }

    public void setRewardId(int rewardId) {
        this.rewardId = rewardId;
    }

    public Integer getRewardId() {
        return rewardId;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }

    public Date getExpiration() {
        return expiration;
    }
}
