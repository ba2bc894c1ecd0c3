/*
 * Wraps the order endpoints: listing orders, reading one order's details, placing an order and
 * cancelling one. Each is a single WebServiceManager call whose reply goes to a parser bound to
 * the OrderCallbackDelegate. The instance is created lazily by getInstance and holds no request
 * state, so the calls are independent of one another.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.OrderCallbackDelegate;
import com.altario.access.webservice.s2g.handlers.CancelOrderParser;
import com.altario.access.webservice.s2g.handlers.OrderDetailsParser;
import com.altario.access.webservice.s2g.handlers.OrdersParser;
import com.altario.access.webservice.s2g.handlers.PutOrderParser;

public class WSManagerOrderApi {

    private static WSManagerOrderApi instance;

    private WSManagerOrderApi() { }

    public static WSManagerOrderApi getInstance() {
        if(instance == null) {
            instance = new WSManagerOrderApi();
        }
        return instance;
    }

    public void getOrders(OrderCallbackDelegate delegate, String url, String authorization, String acceptType) {
        WSHandler handler = new WSHandler(new OrdersParser(delegate));
        WebServiceManager.getInstance().getRequest(url, authorization, acceptType, handler);
    }

    /**
     * Placement is a POST with an empty body and a null content type, and PutOrderParser handles
     * its reply.
     */
    public void postOrder(OrderCallbackDelegate delegate, String url, String authorization, String acceptType) {
        WSHandler handler = new WSHandler(new PutOrderParser(delegate));
        WebServiceManager.getInstance().postRequest(url, authorization, acceptType, null, "", handler, false);
    }

    /**
     * Cancelling is a DELETE that, unlike the cart deletes, passes an accept type.
     */
    public void cancelOrder(OrderCallbackDelegate delegate, String url, String authorization, String acceptType) {
        WSHandler handler = new WSHandler(new CancelOrderParser(delegate));
        WebServiceManager.getInstance().deleteRequest(url, authorization, acceptType, handler);
    }

    public void getOrderDetails(OrderCallbackDelegate delegate, String url, String authorization, String acceptType) {
        WSHandler handler = new WSHandler(new OrderDetailsParser(delegate));
        WebServiceManager.getInstance().getRequest(url, authorization, acceptType, handler);
    }
}
