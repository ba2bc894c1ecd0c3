/*
 * Serializable trio of strings: a link for authorizing a payment and the URIs for success and
 * cancellation callbacks, all null until their setters run.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;

public class PaymentLinks implements Serializable {
    private String authorizePaymentLink;
    /**
     * Same field names as in Payment, but the two objects are separate and setting one does not
     * update the other.
     */
    private String successCallbackUri;
    private String cancelCallbackUri;

    public PaymentLinks() {
    }

    public String getAuthorizePaymentLink() {
        return authorizePaymentLink;
    }

    public void setAuthorizePaymentLink(String authorizePaymentLink) {
        this.authorizePaymentLink = authorizePaymentLink;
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
}
