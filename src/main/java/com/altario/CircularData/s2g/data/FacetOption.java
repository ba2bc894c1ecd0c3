/*
 * Pairs a filter's display name with the query fragment it contributes; both come from the only
 * constructor, which the caller may pass nulls to, and can be replaced later through the setters.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;

public class FacetOption implements Serializable {
    private String filterName;
    private String filterQueryPart;

    public FacetOption(String filterName, String filterQueryPart) {
        this.filterName = filterName;
        this.filterQueryPart = filterQueryPart;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public String getFilterQueryPart() {
        return filterQueryPart;
    }

    public void setFilterQueryPart(String filterQueryPart) {
        this.filterQueryPart = filterQueryPart;
    }
}
