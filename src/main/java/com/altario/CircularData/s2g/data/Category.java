/*
 * Holds one catalogue category's id, name, product count, a child link and a relation string, each
 * stored by setters with no checks; it is a separate class from the Category of the p2g data
 * package.
 */
package com.altario.CircularData.s2g.data;

/**
 * A category of the online catalogue, with the link to its sub categories or products.
 */
public class Category {
    private long categoryId;
    private String categoryName;
    /**
     * productCount defaults to 0, so a category read before it is set reports no products.
     */
    private int productCount;
    /**
     * The link and the relation string are only stored here; this class does not follow or parse
     * either.
     */
    private String childUrl;
    private String relationToNext;

    public Category() {
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public String getChildUrl() {
        return childUrl;
    }

    public void setChildUrl(String childUrl) {
        this.childUrl = childUrl;
    }

    public String getRelationToNext() {
        return relationToNext;
    }

    public void setRelationToNext(String relationToNext) {
        this.relationToNext = relationToNext;
    }
}
