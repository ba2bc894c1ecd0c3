package com.altario.CircularData.p2g.data;

import java.io.Serializable;

/**
 * Base of every shopping-list entry (products, coupons, ingredients and rewards). The fields are
 * protected because subclasses read and write them directly. getItemType boxes the type, as its
 * callers compare it with intValue() and equals(). A new item is checked on (still to buy).
 */
public class ShoppingListItem implements Serializable {
    protected long id;
    protected String name;
    protected String description;
    protected long categoryId;
    protected String source;
    protected int itemType;
    protected boolean checkedOn = true;

    public ShoppingListItem() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Integer getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public boolean isCheckedOn() {
        return checkedOn;
    }

    public void setCheckedOn(boolean checkedOn) {
        this.checkedOn = checkedOn;
    }
}
