package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.Checkout;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Fulfillment;
import com.altario.CircularData.s2g.data.FulfillmentDate;
import com.altario.CircularData.s2g.data.FulfillmentTime;
import com.altario.CircularData.s2g.data.MyList;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * These callbacks are provided so the user interface can be updated with the information received
 * from the service using the WebServices API manager.
 *
 * This is the Checkout Callback delegate used by the Web Services API Manager
 *
 *
 */

public interface CheckoutCallbackDelegate extends AuthenticationCallbackDelegate{


    void createListCallback(MyList list, ErrorMessage message, int responseCode);
    void getCheckoutCallback(Checkout checkout, ErrorMessage errorMessage, int responseCode);
    void getFulfillmentCallback(Fulfillment fulfillment, ErrorMessage errorMessage, int responseCode);
    void getFulfillmentDatesCallback(ArrayList<FulfillmentDate> fulfillmentDateList, ErrorMessage message, int responseCode);
    void getFulfillmentOptionsCallback(HashMap<String,String> fulfillmentOptionLinks, ErrorMessage message, int responseCode);
    void getFulfillmentTimesCallback(ArrayList<FulfillmentTime> fulfillmentTimeList, ErrorMessage message, int responseCode);
    void populateListCallback(ErrorMessage errorMessage, int responseCode);
    void putCheckoutBillingAddressCallback(ErrorMessage message, int responseCode);
    void putCheckoutCallback(ErrorMessage errorMessage, int responseCode);
    void putCheckoutDeliveryAddressCallback(ErrorMessage errorMessage, int responseCode);
    void putFulfillmentTimeCallback(ErrorMessage message, int responseCode);


}
