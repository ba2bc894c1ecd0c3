package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Order;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * These callbacks are provided so the user interface can be updated with the information received
 * from the service using the WebServices API Manager.
 *
 * This is the Order Callback delegate used by the Web Services API Manager
 *
 *
 */

public interface OrderCallbackDelegate extends AuthenticationCallbackDelegate {

    void getOrdersCallback(HashMap<String, ArrayList<Order>> mapOfOrders, ErrorMessage message, int responseCode);
    void getOrderDetailsCallback(Order order, ErrorMessage errorMessage, int responseCode);
    void cancelOrderCallBack( String cancelOrderURLPrefix, ErrorMessage errorMessage, int responseCode );
    void putOrderCallback(Order order, ErrorMessage errorMessage, int responseCode);
}
