/*
 * Serializable result of a checkout step, grouping its invoices, a single string value and a map
 * of workflow links, all stored and returned by reference.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Checkout implements Serializable {
    /**
     * Serializing a Checkout also serializes each Invoice in this list.
     */
    private ArrayList<Invoice> invoices;
    private String value;
    private HashMap<String, String> workflowLinks;

    public ArrayList<Invoice> getInvoices() {
        return invoices;
    }

    public void setInvoices(ArrayList<Invoice> invoices) {
        this.invoices = invoices;
    }

    public HashMap<String, String> getWorkflowLinks() {
        return workflowLinks;
    }

    public void setWorkflowLinks(HashMap<String, String> workflowLinks) {
        this.workflowLinks = workflowLinks;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
