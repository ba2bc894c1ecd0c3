/*
 * Serializable settings for whether a cart accepts substituted items, the policy text shown for
 * it, and a map of named workflow links; each setter just replaces its field.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.HashMap;

public class CartSubstitutions implements Serializable {
    /**
     * Defaults to false, so substitutions read as off until set.
     */
    private boolean allowSubstitutions;
    private String substitutionPolicy;
    /**
     * Null until set; the getter returns the live map, so edits by callers change this object.
     */
    private HashMap<String, String> workFlowLinks;

    public CartSubstitutions() {
    }

    public boolean isAllowSubstitutions() {
        return allowSubstitutions;
    }

    public void setAllowSubstitutions(boolean allowSubstitutions) {
        this.allowSubstitutions = allowSubstitutions;
    }

    public String getSubstitutionPolicy() {
        return substitutionPolicy;
    }

    public void setSubstitutionPolicy(String substitutionPolicy) {
        this.substitutionPolicy = substitutionPolicy;
    }

    public HashMap<String, String> getWorkFlowLinks() {
        return workFlowLinks;
    }

    public void setWorkFlowLinks(HashMap<String, String> workFlowLinks) {
        this.workFlowLinks = workFlowLinks;
    }
}
