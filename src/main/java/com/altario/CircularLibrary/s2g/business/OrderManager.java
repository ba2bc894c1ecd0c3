/*
 * Runs the order calls of the checkout flow through one shared instance: listing orders, placing
 * the order for the current checkout, cancelling it and fetching its details. Each request method
 * first enqueues a MethodInfo with ServicesApiEntryManager, then passes itself to
 * WSManagerOrderApi as the delegate, so the matching callback runs when the response arrives. A
 * callback dequeues that entry on success or on any status other than 401, stores the result in
 * fields and broadcasts an Intent through the application context. On 401 the entry stays queued,
 * the cart summary timer is stopped and a new authorization token is requested.
 */
package com.altario.CircularLibrary.s2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Order;
import com.altario.access.webservice.s2g.apis.WSManagerOrderApi;
import com.altario.access.webservice.s2g.callback.OrderCallbackDelegate;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderManager implements OrderCallbackDelegate {

    /**
     * Resolved once, when the singleton is constructed; every broadcast below goes through it.
     */
    private Context context = DataUtils.getApplicationContext();

    private static OrderManager instance;

    /**
     * Creates the instance on the first call and returns the same object afterwards, so all fields
     * below are shared by every caller.
     */
    public static OrderManager getInstance() {
        if (instance == null) {
            instance = new OrderManager();
        }
        return instance;
    }

    /**
     * Set only by a getOrdersCallback that returns 200, which replaces the previous map as a
     * whole; null until then.
     */
    private HashMap<String, ArrayList<Order>> ordersList;

    /**
     * Every cancel response sets this, whatever its status, and only a 200 from the orders list
     * clears it, so callers can tell the cached list may be stale.
     */
    public boolean shouldRefreshOrdersList;

    private OrderManager() {
    }

    /*Orders*/
    public void getOrders() {
        // The entry is queued before the request goes out, so it is already present when the
        // callback dequeues it.
        ServicesApiEntryManager.getInstance().enqueueMethodInfo(new MethodInfo(this.getClass().getCanonicalName(), instance, DataUtils.getMethodName(2), null));
        WSManagerOrderApi.getInstance().getOrders(this, DataUtils.getUrlFromSharedPreferences("orders"), DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"), "application/vnd.altario.orders+json");
    }

    /**
     * Only exactly 200 counts as success; every other status takes the error branch.
     */
    public void getOrdersCallback(HashMap<String, ArrayList<Order>> orders, ErrorMessage errorMessage, int errorCode) {
        if (errorCode == 200) {
            ServicesApiEntryManager.getInstance().dequeueMethodInfo();
            shouldRefreshOrdersList = false;
            ordersList = orders;
            Intent intent = new Intent(BusinessConstants.NTF_OM_ORDERS_READY);
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(BusinessConstants.NTF_OM_ORDERS_ERROR);
            intent.putExtra("Error code", errorCode);
            intent.putExtra("Error Message", errorMessage);
            // 401 means the token expired: request a new one instead of reporting the error
            if (errorCode == 401) {
                // On this path the error intent built above is not broadcast and the queued entry
                // is not removed.
                CartManager.getInstance().stopGetCartSummaryTimer();
                ServicesApiEntryManager.getInstance().createAuthorizationToken();
            } else {
                ServicesApiEntryManager.getInstance().dequeueMethodInfo();
                context.sendBroadcast(intent);
            }
        }
    }

    /*Checkout*/
    private Order currentOrder;
    /**
     * Snapshot of the cart items taken when putOrder starts, kept for callers through
     * getCartItemsJSONString.
     */
    private String cartItemsJSONString;

    /*Orders*/
    public void putOrder() {
        // Read before posting, so it reflects the cart that was submitted even if the cart changes
        // later.
        cartItemsJSONString = CartManager.getInstance().getCart().getCartItemsJSONString();
        // The order is posted to the "order" workflow link of the current checkout, so
        // CheckoutManager must already hold a checkout.
        String checkoutOrderLinkUrl = CheckoutManager.getInstance().getCheckout().getWorkflowLinks().get("order");
        ServicesApiEntryManager.getInstance().enqueueMethodInfo(new MethodInfo(this.getClass().getCanonicalName(), instance, DataUtils.getMethodName(2), null));
        WSManagerOrderApi.getInstance().postOrder(this, checkoutOrderLinkUrl, DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"), "application/vnd.altario.order-summary+json");
    }

    public void putOrderCallback(Order orderSummary, ErrorMessage errorMessage, int errorCode) {
        // Placing an order succeeds only on 201; the returned summary becomes currentOrder, which
        // cancelOrder and getOrderDetails then read.
        if (errorCode == 201) {
            ServicesApiEntryManager.getInstance().dequeueMethodInfo();
            setCurrentOrder(orderSummary);
            Intent intent = new Intent(BusinessConstants.NTF_OM_PUT_ORDER_READY);
            context.sendBroadcast(intent);
        } else {
            Intent putOrderErrorIntent = new Intent(BusinessConstants.NTF_OM_PUT_ORDER_ERROR);
            putOrderErrorIntent.putExtra("Error code", errorCode);
            putOrderErrorIntent.putExtra("Error Message", errorMessage);
            // As in getOrdersCallback, a 401 leaves the entry queued and sends no error broadcast.
            if (errorCode == 401) {
                CartManager.getInstance().stopGetCartSummaryTimer();
                ServicesApiEntryManager.getInstance().createAuthorizationToken();
            } else {
                ServicesApiEntryManager.getInstance().dequeueMethodInfo();
                context.sendBroadcast(putOrderErrorIntent);
            }
        }
    }

    public void cancelOrder() {
        ServicesApiEntryManager.getInstance().enqueueMethodInfo(new MethodInfo(this.getClass().getCanonicalName(), instance, DataUtils.getMethodName(2), null));
        // currentOrder must be set by a successful putOrderCallback or by setCurrentOrder,
        // otherwise this throws NullPointerException; the cancel request targets the order's
        // "self" link.
        String getOrderDetailsLinkUrl = currentOrder.getLinks().get("self");
        WSManagerOrderApi.getInstance().cancelOrder(this, getOrderDetailsLinkUrl, DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"), "application/json");
    }

    public void cancelOrderCallBack(String SuccessMessage, ErrorMessage errorMessage, int errorCode) {
        // Set before the status is checked, so even a failed cancel marks the orders list for
        // refresh.
        shouldRefreshOrdersList = true;
        // A cancel succeeds only on 204.
        if (errorCode == 204) {
            ServicesApiEntryManager.getInstance().dequeueMethodInfo();
            Intent intent = new Intent(BusinessConstants.NTF_OM_CANCEL_ORDER_SUCCESS);
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(BusinessConstants.NTF_OM_CANCEL_ORDER_ERROR);
            // The first parameter reaches receivers as the "Message" extra, and only on the error
            // path.
            intent.putExtra("Message", SuccessMessage);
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

    public void getOrderDetails() {
        ServicesApiEntryManager.getInstance().enqueueMethodInfo(new MethodInfo(this.getClass().getCanonicalName(), instance, DataUtils.getMethodName(2), null));
        // Uses the same "self" link and the same precondition on currentOrder as cancelOrder, with
        // the order-detail media type.
        String getOrderDetailsLinkUrl = currentOrder.getLinks().get("self");
        WSManagerOrderApi.getInstance().getOrderDetails(this, getOrderDetailsLinkUrl, DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"), "application/vnd.altario.order-detail+json");
    }

    public void getOrderDetailsCallback(Order orderSummary, ErrorMessage errorMessage, int errorCode) {
        if (errorCode == 200) {
            ServicesApiEntryManager.getInstance().dequeueMethodInfo();
            Intent intent = new Intent(BusinessConstants.NTF_OM_GET_ORDER_DETAILS_READY);
            // The details are not stored here; receivers get them only from the "ExtraOrder"
            // extra.
            intent.putExtra("ExtraOrder", orderSummary);
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(BusinessConstants.NTF_OM_GET_ORDER_DETAILS_ERROR);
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
        // Token responses are forwarded so that ServicesApiEntryManager handles them in one place.
        ServicesApiEntryManager.getInstance().authenticationTokenCallback(errorMessage, responseCode);
    }

    /*Getters & Setters*/
    public HashMap<String, ArrayList<Order>> getOrdersList() {
        return ordersList;
    }

    public Order getCurrentOrder() {
        return currentOrder;
    }

    public void setCurrentOrder(Order currentOrder) {
        this.currentOrder = currentOrder;
    }

    public String getCartItemsJSONString() {
        return cartItemsJSONString;
    }
}
