/*
 * Mutable holder for one facet: a name, a category id, a selected flag and an int type code. Each
 * field has one plain getter and setter and starts at its Java default.
 */
package com.altario.CircularData.p2g.data;

public class CouponFacet {
    private String mName;
    private long mCategoryId;
    private boolean mIsSelected;
    private int mType;

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(long mCategoryId) {
        this.mCategoryId = mCategoryId;
    }

    /**
     * Reads the selected flag, which stays false until setIsSelected(true) is called.
     */
    public boolean isIsSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean mIsSelected) {
        this.mIsSelected = mIsSelected;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }
}
