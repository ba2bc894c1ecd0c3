package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.PaymentLinks;
import com.altario.CircularData.s2g.data.PaymentMethods;

/**
 * These callbacks are provided so the user interface can be updated with the information received
 * from the service using the WebServices API Manager.
 *
 * This is the Payment Callback delegate used by the Web Services API Manager
 *
 */

public interface PaymentCallbackDelegate extends AuthenticationCallbackDelegate{
    void getPaymentMethods(PaymentMethods methods, ErrorMessage errorMessage, int responseCode);
    void putPayment(PaymentLinks paymentLinks, ErrorMessage errorMessage, int responseCode);
    void putPayment(int responseCode);
}
