/*
 * Holds the cart's total price and total quantity as strings, so any arithmetic on them needs
 * parsing first; both start null until set.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;

/**
 * Cart totals as the service gives them, kept as text.
 */
public class CartSummary implements Serializable {
    private String totalPrice;
    private String totalQuantity;

    public CartSummary() {
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setTotalQuantity(String totalQuantity) {
        this.totalQuantity = totalQuantity;
    }
}
