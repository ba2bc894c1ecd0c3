/*
 * Shopping-list product that adds brand, quantity, comments, price, image links and bitmaps, list
 * and store ids, a dirtyBit code and run dates to ShoppingListItem. Serialization is custom:
 * writeObject and readObject stream the fields in one fixed order and also carry the inherited
 * itemType, id, categoryId, name, description and source. equals matches by idPig, else by idMwg,
 * else by the local id, and hashCode is a constant so that it agrees with that. clone defers to
 * the superclass clone.
 */
package com.altario.CircularData.p2g.data;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

public class Product extends ShoppingListItem implements Cloneable, Serializable {
    /**
     * State codes 0 to 6 as plain ints. No field here is typed to them, so setDirtyBit accepts any
     * int.
     */
    public static final int STATE_UNCHANGED = 0;
    public static final int STATE_DELETED = 1;
    public static final int STATE_UPDATED = 2;
    public static final int STATE_ADDED_TO_LIST = 3;
    public static final int STATE_DELETE_FAILED = 4;
    public static final int STATE_UPDATE_FAILED = 5;
    public static final int STATE_ADDED_TO_LIST_FAILED = 6;

    /**
     * Zero, the same value as the default of any numeric field that has not been set.
     */
    public static final int NO_CIRCULAR_ID = 0;

    private String brand;
    private int quantity;
    private String comments;

    private String internationalDisplayEndDate;
    private String internationalEndDate;
    private String internationalStartDate;

    private String imageUrl;
    private String imageUrlThumbnail;
    private String price;
    /**
     * Neither bitmap is transient, but writeObject never writes them, so both are null after
     * deserialization.
     */
    private Bitmap image;
    private Bitmap imageThumbnail;

    /**
     * shoppingListId and idMwg are 0 until set; equals treats an idMwg of 0 as absent.
     */
    private long shoppingListId;
    private long idMwg;
    /**
     * A null idPig on either product makes equals fall back to idMwg.
     */
    private String idPig;
    private int dirtyBit;
    private Date dateModified;
    private String idPseudoStore;
    private String storeId;

    private Date startDate;
    private Date endDate;

    private String result;
    /**
     * areaCoordinates and categoryName are also left out of the stream and come back null after
     * deserialization.
     */
    private AreaCoordinates areaCoordinates;
    private String categoryName;

    
    public Product() {}

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getInternationalDisplayEndDate() {
        return internationalDisplayEndDate;
    }

    public void setInternationalDisplayEndDate(String internationalDisplayEndDate) {
        this.internationalDisplayEndDate = internationalDisplayEndDate;
    }

    public String getInternationalEndDate() {
        return internationalEndDate;
    }

    public void setInternationalEndDate(String internationalEndDate) {
        this.internationalEndDate = internationalEndDate;
    }

    public String getInternationalStartDate() {
        return internationalStartDate;
    }

    public void setInternationalStartDate(String internationalStartDate) {
        this.internationalStartDate = internationalStartDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrlThumbnail() {
        return imageUrlThumbnail;
    }

    public void setImageUrlThumbnail(String imageUrlThumbnail) {
        this.imageUrlThumbnail = imageUrlThumbnail;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getImageThumbnail() {
        return imageThumbnail;
    }

    public void setImageThumbnail(Bitmap imageThumbnail) {
        this.imageThumbnail = imageThumbnail;
    }

    public long getShoppingListId() {
        return shoppingListId;
    }

    public void setShoppingListId(long shoppingListId) {
        this.shoppingListId = shoppingListId;
    }

    public long getIdMwg() {
        return idMwg;
    }

    public void setIdMwg(long idMwg) {
        this.idMwg = idMwg;
    }

    public String getIdPig() {
        return idPig;
    }

    public void setIdPig(String idPig) {
        this.idPig = idPig;
    }

    public int getDirtyBit() {
        return dirtyBit;
    }

    public void setDirtyBit(int dirtyBit) {
        this.dirtyBit = dirtyBit;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public String getIdPseudoStore() {
        return idPseudoStore;
    }

    public void setIdPseudoStore(String idPseudoStore) {
        this.idPseudoStore = idPseudoStore;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public AreaCoordinates getAreaCoordinates() {
        return areaCoordinates;
    }

    public void setAreaCoordinates(AreaCoordinates areaCoordinates) {
        this.areaCoordinates = areaCoordinates;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Returns what the superclass clone gives. Product adds no deep copy of its Dates, Bitmaps or
     * AreaCoordinates. Implementing Cloneable lets the clone chain proceed instead of throwing
     * CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Writes three ints, then four longs, then objects, in exactly the order readObject reads
     * them. defaultWriteObject is not called, so only the listed fields are stored. A new field
     * must be added at the same position in both methods; otherwise every later value is read into
     * the wrong slot, or a cast throws ClassCastException.
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        out.writeInt(quantity);
        out.writeInt(itemType);
        out.writeInt(dirtyBit);

        // The longs follow the ints: id, categoryId, shoppingListId, idMwg.
        out.writeLong(id);
        out.writeLong(categoryId);
        out.writeLong(shoppingListId);
        out.writeLong(idMwg);
        out.writeObject(name);
        out.writeObject(description);
        out.writeObject(brand);
        out.writeObject(source);
        out.writeObject(comments);

        // Dates go through writeObject, so a null start or end date comes back as null.
        out.writeObject(startDate);
        out.writeObject(endDate);
        out.writeObject(internationalDisplayEndDate);
        out.writeObject(internationalEndDate);
        out.writeObject(internationalStartDate);
        out.writeObject(imageUrl);
        out.writeObject(imageUrlThumbnail);
        out.writeObject(price);
        out.writeObject(idPig);
        out.writeObject(dateModified);
        out.writeObject(idPseudoStore);
        out.writeObject(storeId);
        out.writeObject(result);
    }

    /**
     * Mirror of writeObject: each read must match the written type and position. A stream written
     * with a different order or count fails with an exception or shifts values into the wrong
     * fields.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        quantity = in.readInt();
        itemType = in.readInt();
        dirtyBit = in.readInt();

        id = in.readLong();
        categoryId = in.readLong();
        shoppingListId = in.readLong();
        idMwg = in.readLong();
        // Each cast assumes the slot holds a String or null; a Date found here would throw
        // ClassCastException.
        name = (String)in.readObject();
        description = (String)in.readObject();
        brand = (String)in.readObject();
        source = (String)in.readObject();
        comments = (String)in.readObject();

        startDate = (Date)in.readObject();
        endDate = (Date)in.readObject();
        internationalDisplayEndDate = (String)in.readObject();
        internationalEndDate = (String)in.readObject();
        internationalStartDate = (String)in.readObject();
        imageUrl = (String)in.readObject();
        imageUrlThumbnail = (String)in.readObject();
        price = (String)in.readObject();
        idPig = (String)in.readObject();
        // dateModified sits between idPig and idPseudoStore, the same slot it has in writeObject.
        dateModified = (Date)in.readObject();
        idPseudoStore = (String)in.readObject();
        storeId = (String)in.readObject();
        result = (String)in.readObject();
    }

    @Override
    public int hashCode() {
        // equals matches two products by idPig, by idMwg or by the local id, whichever both hold,
        // so no one field is shared by every pair of equal products: all products hash alike.
        return 133;
    }

    /**
     * Example: A has idPig "x" and idMwg 5; B has a null idPig and idMwg 5. The idPig test is
     * skipped because B's is null, and idMwg 5 == 5 makes them equal. If both idMwg values were 0
     * as well, only the local ids would be compared.
     */
    @Override
    public boolean equals(Object that) {
        boolean equals;

        if ((this == that)) {
            equals = true;
        } else if (!(that instanceof Product)) {
            equals = false;
        }else {
            Product prod = (Product) that;

            // idPig decides whenever both sides have one, even if their idMwg or local ids differ.
            if(this.idPig != null && prod.getIdPig() != null) {
                equals = this.idPig.equals(prod.getIdPig());
            }
            else if(this.idMwg != 0 && prod.getIdMwg() != 0) {
                equals = this.idMwg == prod.getIdMwg();
            }
            else {
                // Local ids are compared even when one side has an idPig or idMwg that the other
                // lacks.
                equals = this.id == prod.getId();
            }
        }

        return equals;
    }
}
