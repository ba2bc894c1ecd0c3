/*
 * Mutable bundle of date values for a run: start, end and display-end dates, separate start and
 * end fields, international start, display-end and preview-start dates, and a short display-end
 * string. It is not Serializable. No setter checks for null or for order, so any field may be
 * null, or a start may fall after its end.
 */
package com.altario.CircularData.p2g.data;

import java.util.Date;

public class RunDate {
    private Date startDate;
    private Date endDate;
    private Date displayEndDate;
    /**
     * start and end are stored apart from startDate and endDate; setting one pair leaves the other
     * unchanged.
     */
    private Date start;
    private Date end;
    /**
     * There are three international values, and none of them is an international end date.
     */
    private Date internationalStartDate;
    private Date internationalDisplayEndDate;
    private Date internationalPreviewStartDate;
    /**
     * The only String field. It is not derived from displayEndDate, so each must be set on its
     * own.
     */
    private String displayEndDateShort;

    public RunDate() {
    }

    public String getDisplayEndDateShort() {
        return displayEndDateShort;
    }

    public void setDisplayEndDateShort(String displayEndDateShort) {
        this.displayEndDateShort = displayEndDateShort;
    }

    public Date getDisplayEndDate() {
        return displayEndDate;
    }

    public void setDisplayEndDate(Date displayEndDate) {
        this.displayEndDate = displayEndDate;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getInternationalDisplayEndDate() {
        return internationalDisplayEndDate;
    }

    public void setInternationalDisplayEndDate(Date internationalDisplayEndDate) {
        this.internationalDisplayEndDate = internationalDisplayEndDate;
    }

    public Date getInternationalPreviewStartDate() {
        return internationalPreviewStartDate;
    }

    public void setInternationalPreviewStartDate(Date internationalPreviewStartDate) {
        this.internationalPreviewStartDate = internationalPreviewStartDate;
    }

    public Date getInternationalStartDate() {
        return internationalStartDate;
    }

    public void setInternationalStartDate(Date internationalStartDate) {
        this.internationalStartDate = internationalStartDate;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}
