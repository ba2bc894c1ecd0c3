/*
 * Extends ShoppingListItem with the data of one loyalty program: its type, message, start and end
 * dates, amounts and a limit each paired with a label string, a program link, image links and
 * bitmaps, a list of point values and a list of transactions. Identity rests on the inherited id
 * alone through matching hashCode and equals, so collections find or remove a reward by id even
 * when its other fields differ.
 */
package com.altario.CircularData.p2g.data;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Date;

/**
 * Loyalty reward or points program shown in the rewards screens and the shopping list.
 * rewardType tells the program kind: 0 balance, 1 points, 3 benefit, 4 fuel reward. The images
 * are transient, as a reward travels to its details screen as a Serializable extra.
 */
public class Reward extends ShoppingListItem {
    private int rewardType;
    private String message;
    private Date startDate;
    private Date endDate;
    /**
     * Amounts and the limit are Strings, not numbers, so comparing or adding them requires parsing
     * them first.
     */
    private String totalAmount;
    private String totalAmountLabel;
    private String expirationAmount;
    private String expirationAmountLabel;
    private String limit;
    private String limitLabel;
    private String textString;
    private String programLink;
    private String programLinkLabel;
    private String imageUrl;
    private String fullImageUri;
    /**
     * Because both bitmaps are transient, a reward that has been serialized and read back has null
     * in image and fullImage.
     */
    private transient Bitmap image;
    private transient Bitmap fullImage;
    /**
     * points stays null until setPoints is called, while transactionList starts as an empty list;
     * code reading points must handle null, but can iterate transactionList at once unless
     * setTransactionList was given null.
     */
    private ArrayList<PointValue> points;
    private ArrayList<Transaction> transactionList = new ArrayList<Transaction>();

    public Reward() {
    }

    public int getRewardType() {
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTotalAmountLabel() {
        return totalAmountLabel;
    }

    public void setTotalAmountLabel(String totalAmountLabel) {
        this.totalAmountLabel = totalAmountLabel;
    }

    public String getExpirationAmount() {
        return expirationAmount;
    }

    public void setExpirationAmount(String expirationAmount) {
        this.expirationAmount = expirationAmount;
    }

    public String getExpirationAmountLabel() {
        return expirationAmountLabel;
    }

    public void setExpirationAmountLabel(String expirationAmountLabel) {
        this.expirationAmountLabel = expirationAmountLabel;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getLimitLabel() {
        return limitLabel;
    }

    public void setLimitLabel(String limitLabel) {
        this.limitLabel = limitLabel;
    }

    public String getTextString() {
        return textString;
    }

    public void setTextString(String textString) {
        this.textString = textString;
    }

    public String getProgramLink() {
        return programLink;
    }

    public void setProgramLink(String programLink) {
        this.programLink = programLink;
    }

    public String getProgramLinkLabel() {
        return programLinkLabel;
    }

    public void setProgramLinkLabel(String programLinkLabel) {
        this.programLinkLabel = programLinkLabel;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setFullImageUri(String fullImageUri) {
        this.fullImageUri = fullImageUri;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setFullImage(Bitmap fullImage) {
        this.fullImage = fullImage;
    }

    public ArrayList<PointValue> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<PointValue> points) {
        this.points = points;
    }

    public ArrayList<Transaction> getTransactionList() {
        return transactionList;
    }

    public void setTransactionList(ArrayList<Transaction> transactionList) {
        this.transactionList = transactionList;
    }

    /**
     * Uses only id, so it stays in line with equals, and folds the 64-bit id into an int by XOR of
     * its high and low halves, as Long.hashCode does; e.g. id 5 gives 5, and id 4294967296 gives
     * 1.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    /**
     * The check is instanceof Reward, so a plain ShoppingListItem with the same id is never equal
     * to a reward.
     */
    @Override
    public boolean equals(Object that) {
        // Two rewards are equal when their ids match, whatever their other fields hold.
        return this == that
                || that instanceof Reward
                && this.id == ((Reward) that).getId();
    }
}
