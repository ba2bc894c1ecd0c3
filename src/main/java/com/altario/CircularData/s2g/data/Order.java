/*
 * Serializable record of one placed order: identifiers, status, monetary totals, fees, promotion
 * text, a fulfillment date, a link map and the products it contains. Amounts are held as strings,
 * so no arithmetic or formatting happens here and the totals are not checked against each other or
 * against the product list. Each getter returns the stored object itself and each setter replaces
 * it without copying.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Order implements Serializable {
    private String orderID;
    /**
     * Kept as text, unlike fulfillmentDateTime, which is a Date; no parsing links the two.
     */
    private String datePlaced;
    private String status;
    /**
     * productTotal, orderTotal, serviceFee, salesTaxTotal and discountTotal are all strings, so a
     * caller wanting to compare or add them must parse them itself.
     */
    private String productTotal;
    private String fulfillmentType;
    private String orderTotal;
    /**
     * java.util.Date is mutable and the getter returns this same instance, so changing it through
     * the getter alters the order.
     */
    private Date fulfillmentDateTime;
    /**
     * getLinks returns null until setLinks is called, so lookups on a fresh Order need a null
     * check.
     */
    private HashMap<String, String> links;
    private String errorOrderText;
    private String serviceFeeName;
    private String serviceFee;
    private String specialPromotion;
    private String salesTaxTotal;
    /**
     * Defaults to false, so an order that was never filled in reads as not editable.
     */
    private boolean availableToEdit;
    /**
     * Serializing an Order also serializes each Product here, which requires Product to be
     * Serializable.
     */
    private ArrayList<Product> products;
    private String discountTotal;

    public Order() {

    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getDatePlaced() {
        return datePlaced;
    }

    public void setDatePlaced(String datePlaced) {
        this.datePlaced = datePlaced;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProductTotal() {
        return productTotal;
    }

    public void setProductTotal(String productTotal) {
        this.productTotal = productTotal;
    }

    public String getFulfillmentType() {
        return fulfillmentType;
    }

    public void setFulfillmentType(String fulfillmentType) {
        this.fulfillmentType = fulfillmentType;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(String orderTotal) {
        this.orderTotal = orderTotal;
    }

    public Date getFulfillmentDateTime() {
        return fulfillmentDateTime;
    }

    public void setFulfillmentDateTime(Date fulfillmentDateTime) {
        this.fulfillmentDateTime = fulfillmentDateTime;
    }

    public HashMap<String, String> getLinks() {
        return links;
    }

    public void setLinks(HashMap<String, String> links) {
        this.links = links;
    }

    public String getErrorOrderText() {
        return errorOrderText;
    }

    public void setErrorOrderText(String errorOrderText) {
        this.errorOrderText = errorOrderText;
    }

    public String getServiceFeeName() {
        return serviceFeeName;
    }

    public void setServiceFeeName(String serviceFeeName) {
        this.serviceFeeName = serviceFeeName;
    }

    public String getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(String serviceFee) {
        this.serviceFee = serviceFee;
    }

    public String getSpecialPromotion() {
        return specialPromotion;
    }

    public void setSpecialPromotion(String specialPromotion) {
        this.specialPromotion = specialPromotion;
    }

    public String getSalesTaxTotal() {
        return salesTaxTotal;
    }

    public void setSalesTaxTotal(String salesTaxTotal) {
        this.salesTaxTotal = salesTaxTotal;
    }

    public boolean isAvailableToEdit() {
        return availableToEdit;
    }

    public void setAvailableToEdit(boolean availableToEdit) {
        this.availableToEdit = availableToEdit;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    public String getDiscountTotal() {
        return discountTotal;
    }

    public void setDiscountTotal(String discountTotal) {
        this.discountTotal = discountTotal;
    }
}
