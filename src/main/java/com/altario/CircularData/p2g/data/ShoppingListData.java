package com.altario.CircularData.p2g.data;

/**
 * One of the user's shopping lists on the server, by id and name.
 */
public class ShoppingListData {
    private String id;
    private String name;

    public ShoppingListData() {
    }

    public String getId() {
        return id;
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
}
