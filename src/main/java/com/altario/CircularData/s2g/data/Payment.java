/*
 * Serializable description of one payment method and the user's entry for it: display name and
 * message, card number and amount, length limits for the card number, flags saying which inputs
 * the method needs, callback URIs and a logo. Each accessor reads or writes one field directly
 * with no validation. The logo is a transient Android BitmapDrawable, so serialization skips it
 * while imageLink, a string, is kept.
 */
package com.altario.CircularData.s2g.data;

import android.graphics.drawable.BitmapDrawable;

import java.io.Serializable;

public class Payment implements Serializable {
    /**
     * Primitive fields default to 0 or false, so an unset id reads as 0 and every flag reads as
     * false.
     */
    private int id;
    private String name;
    private String message;
    private String cardNumber;
    /**
     * Capitalized field behind getAmount and setAmount; it is text, so any numeric check is left
     * to callers.
     */
    private String Amount;
    /**
     * Both length bounds start at 0 and nothing here ensures the minimum does not exceed the
     * maximum; no method in this class compares cardNumber with them.
     */
    private int cardNumberMinimumLength;
    private int cardNumberMaximumLength;
    private boolean requiresAmount;
    private boolean primaryOption;
    private boolean allowMultiple;
    private boolean requiresCardNumber;
    private boolean requiresNumeric;
    /**
     * Backs isSelected and setSelected; the setter's parameter is named selected, so its
     * assignment reaches this field without needing this.
     */
    private boolean isSelected;
    private boolean vendor;
    /**
     * Per-method callback URIs, held alongside the same pair in PaymentLinks; the two classes do
     * not reference each other.
     */
    private String successCallbackUri;
    private String cancelCallbackUri;
    private String imageLink;
    /**
     * Transient, so after a Payment is deserialized this is null and must be set again with
     * setImageLogo before use.
     */
    private transient BitmapDrawable imageLogo;

    public Payment() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public int getCardNumberMinimumLength() {
        return cardNumberMinimumLength;
    }

    public void setCardNumberMinimumLength(int cardNumberMinimumLength) {
        this.cardNumberMinimumLength = cardNumberMinimumLength;
    }

    public int getCardNumberMaximumLength() {
        return cardNumberMaximumLength;
    }

    public void setCardNumberMaximumLength(int cardNumberMaximumLength) {
        this.cardNumberMaximumLength = cardNumberMaximumLength;
    }

    public boolean isRequiresAmount() {
        return requiresAmount;
    }

    public void setRequiresAmount(boolean requiresAmount) {
        this.requiresAmount = requiresAmount;
    }

    public boolean isPrimaryOption() {
        return primaryOption;
    }

    public void setPrimaryOption(boolean primaryOption) {
        this.primaryOption = primaryOption;
    }

    public boolean isAllowMultiple() {
        return allowMultiple;
    }

    public void setAllowMultiple(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
    }

    public boolean isRequiresCardNumber() {
        return requiresCardNumber;
    }

    public void setRequiresCardNumber(boolean requiresCardNumber) {
        this.requiresCardNumber = requiresCardNumber;
    }

    public boolean isRequiresNumeric() {
        return requiresNumeric;
    }

    public void setRequiresNumeric(boolean requiresNumeric) {
        this.requiresNumeric = requiresNumeric;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isVendor() {
        return vendor;
    }

    public void setVendor(boolean vendor) {
        this.vendor = vendor;
    }

    public String getSuccessCallbackUri() {
        return successCallbackUri;
    }

    public void setSuccessCallbackUri(String successCallbackUri) {
        this.successCallbackUri = successCallbackUri;
    }

    public String getCancelCallbackUri() {
        return cancelCallbackUri;
    }

    public void setCancelCallbackUri(String cancelCallbackUri) {
        this.cancelCallbackUri = cancelCallbackUri;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public BitmapDrawable getImageLogo() {
        return imageLogo;
    }

    public void setImageLogo(BitmapDrawable imageLogo) {
        this.imageLogo = imageLogo;
    }
}
