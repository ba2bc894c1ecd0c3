/*
 * Holds one calendar day: its Date, the link to its available times, and four flags that place the
 * day relative to today and to the shown month. The one-argument constructor sets only the date,
 * leaving the link null and every flag false, so calendar code must set the flags it needs.
 */
package com.altario.CircularData.s2g.data;

import java.util.Date;

/**
 * A day of the checkout calendar. Days read from the service carry the link to their time
 * slots; the calendar also marks where each day falls.
 */
public class FulfillmentDate {
    private Date date;
    private String timesAvailableUri;
    private boolean today;
    private boolean currentMonth;
    /**
     * The three month flags are separate booleans, so nothing here stops more than one of them, or
     * none, from being true at once.
     */
    private boolean previousMonth;
    private boolean nextMonth;

    public FulfillmentDate() {
    }

    public FulfillmentDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getTimesAvailableUri() {
        return timesAvailableUri;
    }

    public void setTimesAvailableUri(String timesAvailableUri) {
        this.timesAvailableUri = timesAvailableUri;
    }

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    public void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    public boolean isPreviousMonth() {
        return previousMonth;
    }

    public void setPreviousMonth(boolean previousMonth) {
        this.previousMonth = previousMonth;
    }

    public boolean isNextMonth() {
        return nextMonth;
    }

    public void setNextMonth(boolean nextMonth) {
        this.nextMonth = nextMonth;
    }
}
