/*
 * Serializable bundle of the available Payment entries, the payment policy text and a PromoCode;
 * fields are stored and returned by reference.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PaymentMethods implements Serializable {
    /**
     * Serializing this list does not carry each Payment's logo, since that field is transient.
     */
    private ArrayList<Payment> paymentList;
    private String paymentPolicy;
    private PromoCode promoCode;

    public PaymentMethods() {

    }

    public ArrayList<Payment> getPaymentList() {
        return paymentList;
    }

    public void setPaymentList(ArrayList<Payment> paymentList) {
        this.paymentList = paymentList;
    }

    public String getPaymentPolicy() {
        return paymentPolicy;
    }

    public void setPaymentPolicy(String paymentPolicy) {
        this.paymentPolicy = paymentPolicy;
    }

    public PromoCode getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(PromoCode promoCode) {
        this.promoCode = promoCode;
    }
}
