package com.altario.CircularData.p2g.data;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Date;

/**
 * Shopping-list coupon. Its hash and equals use the id alone. The image is transient, as a coupon
 * is kept in its details page's arguments.
 */
public class Coupon extends ShoppingListItem implements Serializable {
    private String value;
    private String summary;
    private String vendor;
    private Date expirationDate;
    private String target;
    private String imageUrl;
    private String brand;
    private String state;
    private String isRemovable;
    private int count;
    private int dirtyBit;
    private transient Bitmap image;

    public Coupon() {
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getVendor() {
        return vendor;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrand() {
        return brand;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setIsRemovable(String isRemovable) {
        this.isRemovable = isRemovable;
    }

    public String getIsRemovable() {
        return isRemovable;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setDirtyBit(int dirtyBit) {
        this.dirtyBit = dirtyBit;
    }

    public int getDirtyBit() {
        return dirtyBit;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getImage() {
        return image;
    }

    @Override
    public int hashCode() {
        // Only the id, which alone decides equals, so equal coupons hash alike. Folds the 64-bit id
        // into 32 bits, the same fold Long.hashCode uses. For example, id 0x100000002 folds to
        // 0x00000003, which is 3.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public boolean equals(Object that) {
        // Two coupons are equal when their ids match, whatever their other fields hold.
        return this == that
                || that instanceof Coupon
                && this.id == ((Coupon) that).getId();
    }
}
