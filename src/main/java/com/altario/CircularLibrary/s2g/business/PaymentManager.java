/*
 * Handles the payment step of checkout through one shared instance: it fetches the payment methods
 * offered for the selected fulfillment option and sends the chosen methods to the checkout's
 * payment link. Each request enqueues a MethodInfo with ServicesApiEntryManager and calls
 * WSManagerPaymentApi with this object as the delegate. The callback dequeues that entry unless
 * the status is 401; on 401 it stops the cart summary timer and requests a new token instead.
 * Outcomes are announced as broadcast Intents. Apart from the fetched methods and the returned
 * links, the fields only hold selections that callers set and read through the setters and
 * getters, and putPayment sends selectedPaymentMethods.
 */
package com.altario.CircularLibrary.s2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Payment;
import com.altario.CircularData.s2g.data.PaymentLinks;
import com.altario.CircularData.s2g.data.PaymentMethods;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.access.webservice.s2g.apis.WSManagerPaymentApi;
import com.altario.access.webservice.s2g.callback.PaymentCallbackDelegate;

import java.util.ArrayList;

public class PaymentManager implements PaymentCallbackDelegate {

    /**
     * Taken once when the singleton is built and used for every broadcast.
     */
    private Context context = DataUtils.getApplicationContext();

    /*Singleton*/
    private static PaymentManager instance;

    /**
     * Creates the instance on the first call; the selections stored below are therefore shared by
     * every screen that uses this manager.
     */
    public static PaymentManager getInstance() {
        if (instance == null) {
            instance = new PaymentManager();
        }
        return instance;
    }

    /**
     * Filled only by a getPaymentMethods callback that returns 200.
     */
    private PaymentMethods paymentMethods;
    /**
     * This is what putPayment sends; it must be set through setSelectedPaymentMethods beforehand,
     * otherwise null is passed to the API.
     */
    private PaymentMethods selectedPaymentMethods;
    /**
     * Stored only by the three-argument putPayment callback on 200.
     */
    private PaymentLinks paymentLinks;
    private Payment selectedPrimaryPayment;
    /**
     * These lists and selections are neither read nor computed here; they are only stored and
     * returned for callers.
     */
    private ArrayList<Payment> primaryPaymentMethods;
    private ArrayList<Payment> nonPrimaryNonMultiplePaymentMethods;
    private ArrayList<Payment> nonPrimaryMultiplePaymentMethods;
    private ArrayList<Payment> selectedNonPrimaryNonMultiplePaymentMethods;
    private ArrayList<Payment> selectedNonPrimaryMultiplePaymentList;
    /**
     * Held only for callers; no request here sends it.
     */
    private String promoCodes;

    private PaymentManager() {
    }

    public void getPaymentMethodsFromService() {
        String paymentLinks = DataUtils.getUrlFromSharedPreferences("payments");
        // The selected fulfillment option is appended directly, with no separator added here; for
        // a validated base ending in "/payments/" and the option "pickup", the request goes to
        // ".../payments/pickup".
        StringBuilder paymentPrepareUrlAction = new StringBuilder(DataUtils.getValidServiceUrl(paymentLinks));
        String paymentsMethodName = CheckoutManager.getInstance().getSelectedFulfillmentOption();
        paymentPrepareUrlAction.append(paymentsMethodName);
        ServicesApiEntryManager.getInstance().enqueueMethodInfo(new MethodInfo(this.getClass().getCanonicalName(), instance, DataUtils.getMethodName(2), null));
        // The media type comes from the app configuration key "PaymentsMediaTypeName" rather than
        // a fixed string; putPayment uses the same key.
        WSManagerPaymentApi.getInstance().getPaymentMethods(this, paymentPrepareUrlAction.toString(), DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"), ConfigurationManager.getInstance().getAppConfigValueForKey("PaymentsMediaTypeName"));
    }

    /**
     * Callback for getPaymentMethodsFromService. It shares its name with the no-argument getter
     * but receives the response, and it treats only 200 as success.
     */
    public void getPaymentMethods(PaymentMethods paymentMethods, ErrorMessage errorMessage, int errorCode) {
        if (errorCode == 200) {
            ServicesApiEntryManager.getInstance().dequeueMethodInfo();
            // Replaces any previously fetched methods before receivers are told they are ready.
            setPaymentMethods(paymentMethods);
            Intent intent = new Intent(BusinessConstants.NTF_CKM_PAYMENTS_READY);
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(BusinessConstants.NTF_CKM_PAYMENTS_ERROR);
            intent.putExtra("Error code", errorCode);
            intent.putExtra("Error Message", errorMessage);
            // 401 means the token expired: request a new one instead of reporting the error
            if (errorCode == 401) {
                CartManager.getInstance().stopGetCartSummaryTimer();
                ServicesApiEntryManager.getInstance().createAuthorizationToken();
            } else {
                ServicesApiEntryManager.getInstance().dequeueMethodInfo();
                context.sendBroadcast(intent);
            }
        }
    }

    public void putPayment() {
        ServicesApiEntryManager.getInstance().enqueueMethodInfo(new MethodInfo(this.getClass().getCanonicalName(), instance, DataUtils.getMethodName(2), null));
        // The chosen methods go to the checkout's "payment" workflow link, so CheckoutManager must
        // already hold a checkout.
        String payment = CheckoutManager.getInstance().getCheckout().getWorkflowLinks().get("payment");
        WSManagerPaymentApi.getInstance().putPayment(this, payment, DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"), ConfigurationManager.getInstance().getAppConfigValueForKey("PaymentsMediaTypeName"), getSelectedPaymentMethods());
    }

    /**
     * Callback variant that carries only a status. It broadcasts the same actions as the
     * three-argument variant, but it adds no error message and stores nothing.
     */
    public void putPayment(int errorCode) {
        if (errorCode == 200) {
            ServicesApiEntryManager.getInstance().dequeueMethodInfo();
            Intent intent = new Intent(BusinessConstants.NTF_CKM_PUT_PAYMENTS_READY);
            context.sendBroadcast(intent);
        } else {
            Intent errorIntent = new Intent(BusinessConstants.NTF_CKM_PUT_PAYMENTS_ERROR);
            errorIntent.putExtra("Error code", errorCode);
            // A 401 leaves the queued entry in place and the error intent unsent while a new token
            // is requested.
            if (errorCode == 401) {
                CartManager.getInstance().stopGetCartSummaryTimer();
                ServicesApiEntryManager.getInstance().createAuthorizationToken();
            } else {
                ServicesApiEntryManager.getInstance().dequeueMethodInfo();
                context.sendBroadcast(errorIntent);
            }
        }
    }

    /**
     * Callback variant that also keeps the links returned on 200, which callers read through
     * getPaymentLinks.
     */
    public void putPayment(PaymentLinks paymentLinks, ErrorMessage errorMessage, int errorCode) {
        if (errorCode == 200) {
            ServicesApiEntryManager.getInstance().dequeueMethodInfo();
            this.paymentLinks = paymentLinks;
            Intent intent = new Intent(BusinessConstants.NTF_CKM_PUT_PAYMENTS_READY);
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(BusinessConstants.NTF_CKM_PUT_PAYMENTS_ERROR);
            intent.putExtra("Error code", errorCode);
            intent.putExtra("Error Message", errorMessage);
            if (errorCode == 401) {
                CartManager.getInstance().stopGetCartSummaryTimer();
                ServicesApiEntryManager.getInstance().createAuthorizationToken();
            } else {
                ServicesApiEntryManager.getInstance().dequeueMethodInfo();
                context.sendBroadcast(intent);
            }
        }
    }

    /*Authorization*/
    public void authenticationTokenCallback(ErrorMessage errorMessage, int responseCode) {
        // Forwards token results to ServicesApiEntryManager, which handles them the same way as
        // for the order manager.
        ServicesApiEntryManager.getInstance().authenticationTokenCallback(errorMessage, responseCode);
    }

    /*Getters & Setters*/
    public PaymentMethods getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(PaymentMethods paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public PaymentMethods getSelectedPaymentMethods() {
        return selectedPaymentMethods;
    }

    public void setSelectedPaymentMethods(PaymentMethods selectedPaymentMethods) {
        this.selectedPaymentMethods = selectedPaymentMethods;
    }

    public Payment getSelectedPrimaryPayment() {
        return selectedPrimaryPayment;
    }

    public void setSelectedPrimaryPayment(Payment selectedPrimaryPayment) {
        this.selectedPrimaryPayment = selectedPrimaryPayment;
    }

    public String getPromoCodes() {
        return promoCodes;
    }

    public void setPromoCodes(String promoCodes) {
        this.promoCodes = promoCodes;
    }

    public PaymentLinks getPaymentLinks() {
        return paymentLinks;
    }

    public ArrayList<Payment> getNonPrimaryNonMultiplePaymentMethods() {
        return nonPrimaryNonMultiplePaymentMethods;
    }

    public void setNonPrimaryNonMultiplePaymentMethods(ArrayList<Payment> nonPrimaryNonMultiplePaymentMethods) {
        this.nonPrimaryNonMultiplePaymentMethods = nonPrimaryNonMultiplePaymentMethods;
    }

    public ArrayList<Payment> getPrimaryPaymentMethods() {
        return primaryPaymentMethods;
    }

    public void setPrimaryPaymentMethods(ArrayList<Payment> primaryPaymentMethods) {
        this.primaryPaymentMethods = primaryPaymentMethods;
    }

    public ArrayList<Payment> getNonPrimaryMultiplePaymentMethods() {
        return nonPrimaryMultiplePaymentMethods;
    }

    public void setNonPrimaryMultiplePaymentMethods(ArrayList<Payment> nonPrimaryMultiplePaymentMethods) {
        this.nonPrimaryMultiplePaymentMethods = nonPrimaryMultiplePaymentMethods;
    }

    public ArrayList<Payment> getSelectedNonPrimaryNonMultiplePaymentMethods() {
        return selectedNonPrimaryNonMultiplePaymentMethods;
    }

    public void setSelectedNonPrimaryNonMultiplePaymentMethods(ArrayList<Payment> selectedNonPrimaryNonMultiplePaymentMethods) {
        this.selectedNonPrimaryNonMultiplePaymentMethods = selectedNonPrimaryNonMultiplePaymentMethods;
    }

    public ArrayList<Payment> getSelectedNonPrimaryMultiplePaymentList() {
        return selectedNonPrimaryMultiplePaymentList;
    }

    public void setSelectedNonPrimaryMultiplePaymentList(ArrayList<Payment> selectedNonPrimaryMultiplePaymentList) {
        this.selectedNonPrimaryMultiplePaymentList = selectedNonPrimaryMultiplePaymentList;
    }

}
