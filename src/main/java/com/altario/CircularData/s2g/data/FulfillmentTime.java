/*
 * Holds one time slot: start, end and expiry times, a slot id and a fulfillment type; toString
 * joins the start and end, each formatted through DataUtils in the DateFormat short style, with a
 * spaced dash between them.
 */
package com.altario.CircularData.s2g.data;

import com.altario.CircularData.DataUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * A time slot of a fulfillment day. Lists show it as its start and end time.
 */
public class FulfillmentTime {
    private Date startTime;
    private Date endTime;
    private Date expiresTime;
    private long timeSlotId;
    private String fulfillmentType;

    public FulfillmentTime() {
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setExpiresTime(Date expiresTime) {
        this.expiresTime = expiresTime;
    }

    public long getTimeSlotId() {
        return timeSlotId;
    }

    public void setTimeSlotId(long timeSlotId) {
        this.timeSlotId = timeSlotId;
    }

    public void setFulfillmentType(String fulfillmentType) {
        this.fulfillmentType = fulfillmentType;
    }

    @Override
    public String toString() {
        // Both times go through the same call, so a slot whose start or end was never set hands
        // null to DataUtils.
        return DataUtils.getTimeStringFromDate(startTime, DateFormat.SHORT) + " - "
                + DataUtils.getTimeStringFromDate(endTime, DateFormat.SHORT);
    }
}
