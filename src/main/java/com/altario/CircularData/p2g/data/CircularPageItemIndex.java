package com.altario.CircularData.p2g.data;

import java.util.ArrayList;

/**
 * The products shown on one circular page, under the page index id.
 */
public class CircularPageItemIndex {
    private String id;
    private ArrayList<Product> items;

    public CircularPageItemIndex() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<Product> getItems() {
        return items;
    }

    public void setItems(ArrayList<Product> items) {
        this.items = items;
    }
}
