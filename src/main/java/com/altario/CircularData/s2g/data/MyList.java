package com.altario.CircularData.s2g.data;

import java.util.HashMap;

/**
 * A saved shopping list of the user, with its links by relation.
 */
public class MyList {
    private String id;
    private String name;
    private HashMap<String, String> links;

    public MyList() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public HashMap<String, String> getLinks() {
        return links;
    }

    public void setLinks(HashMap<String, String> links) {
        this.links = links;
    }
}
