package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One invoice line: a name, a value as text, and nested lines if any.
 */
public class Invoice implements Serializable {
    private String name;
    private String value;
    private ArrayList<Invoice> items;

    public Invoice() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ArrayList<Invoice> getItems() {
        return items;
    }

    public void setItems(ArrayList<Invoice> items) {
        this.items = items;
    }
}
