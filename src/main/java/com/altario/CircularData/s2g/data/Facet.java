package com.altario.CircularData.s2g.data;

import java.util.ArrayList;

/**
 * A product search facet: its name and the options to filter by.
 */
public class Facet {
    private String name;
    private ArrayList<FacetOption> facetOptions;

    public Facet() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<FacetOption> getFacetOptions() {
        return facetOptions;
    }

    public void setFacetOptions(ArrayList<FacetOption> facetOptions) {
        this.facetOptions = facetOptions;
    }
}
