/*
 * Reads an order-history response into Order objects, groups them by status, and hands the
 * resulting map to OrderCallbackDelegate.getOrdersCallback. The status code and 403 handling come
 * from MainJSONParser. For 400, 404 and 500 the base parse reads the body into errorMessage before
 * the switch here runs; for 200 the body is read only here. The map is a field, so it persists
 * across responses handled by the same parser.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.Order;
import com.altario.access.webservice.s2g.callback.OrderCallbackDelegate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orders parser class; groups the parsed orders by their status
 */
public class OrdersParser extends MainJSONParser {

    private static final String ORDERS_TAG = "Orders";
    private static final String ORDER_ID_TAG = "OrderId";
    private static final String STATUS_TAG = "Status";
    private static final String DATE_PLACED_TAG = "DatePlaced";
    private static final String PRODUCT_TOTAL_TAG = "ProductTotal";
    private static final String ORDER_TOTAL_TAG = "OrderTotal";
    private static final String FULFILLMENT_TYPE_TAG = "FulfillmentType";
    private static final String FULFILLMENT_DATE_TIME_TAG = "FulfillmentDateTime";
    private static final String LINKS_TAG = "Links";
    private static final String REL_TAG = "Rel";
    private static final String URI_TAG = "Uri";

    private OrderCallbackDelegate delegate;
    /**
     * Maps each status string to the orders carrying it, in the order they appear in the response;
     * HashMap keeps no order between statuses.
     */
    private HashMap<String, ArrayList<Order>> ordersMap;

    public OrdersParser(OrderCallbackDelegate delegate) {
        super(delegate);
        this.delegate = delegate;
        this.ordersMap = new HashMap<String, ArrayList<Order>>();
    }

    /**
     * Decides what to do depending on the Response Code
     *
     * @param response - HttpResponse object with response from the server
     * @throws java.io.IOException
     */
    @Override
    public void handleResponse(HttpResponse response) throws IOException {
        super.handleResponse(response);

        switch (this.responseCode) {
            case 200:
                try {
                    parse(response);
                } catch (JSONException e) {
                    connectionFailed();
                    e.printStackTrace();
                }
                break;
            case 400:
            case 404:
            case 500:
                try {
                    parse(response);
                } catch (JSONException e) {
                    connectionFailed();
                    e.printStackTrace();
                }
                break;
            case 403:
                break;
            default:
                // Any other code skips parsing and reports null orders with the raw status.
                delegate.getOrdersCallback(null, null, this.responseCode);
                break;
        }
    }

    @Override
    public void parse(HttpResponse response) throws JSONException, IOException {
        super.parse(response);


        switch (this.responseCode) {
            case 200:
                String json = read(response.getEntity().getContent());
                JSONObject finalResult = new JSONObject(json);

                if (finalResult.has(ORDERS_TAG) && !finalResult.isNull(ORDERS_TAG)) {
                    // A missing or null Orders key still leads to a callback, with the map as it
                    // stands (empty on a fresh parser).
                    JSONArray availableDatesJSONArray = finalResult.getJSONArray(ORDERS_TAG);

                    for (int i = 0; i < availableDatesJSONArray.length(); i++) {
                        JSONObject orderJSONObject = availableDatesJSONArray.getJSONObject(i);

                        Order order = new Order();

                        if (orderJSONObject.has(ORDER_ID_TAG)) {
                            order.setOrderID(orderJSONObject.getString(ORDER_ID_TAG));
                        }

                        if (orderJSONObject.has(STATUS_TAG)) {
                            order.setStatus(orderJSONObject.getString(STATUS_TAG));
                        }

                        if (orderJSONObject.has(DATE_PLACED_TAG)) {
                            // DatePlaced stays a raw string, while FulfillmentDateTime below is
                            // converted with the 1 to 24 hour pattern.
                            order.setDatePlaced(orderJSONObject.getString(DATE_PLACED_TAG));
                        }

                        if (orderJSONObject.has(PRODUCT_TOTAL_TAG)) {
                            order.setProductTotal(orderJSONObject.getString(PRODUCT_TOTAL_TAG));
                        }

                        if (orderJSONObject.has(ORDER_TOTAL_TAG)) {
                            order.setOrderTotal(orderJSONObject.getString(ORDER_TOTAL_TAG));
                        }

                        if (orderJSONObject.has(FULFILLMENT_TYPE_TAG)) {
                            order.setFulfillmentType(orderJSONObject.getString(FULFILLMENT_TYPE_TAG));
                        }

                        if (orderJSONObject.has(FULFILLMENT_DATE_TIME_TAG)) {
                            order.setFulfillmentDateTime(DataUtils.datefromString(orderJSONObject.getString(FULFILLMENT_DATE_TIME_TAG), "yyyy-MM-dd'T'kk:mm:ss"));
                        }

                        // Links become a Rel-to-Uri map: a link missing either key is skipped, and
                        // a repeated Rel keeps the last Uri.
                        if (orderJSONObject.has(LINKS_TAG) && !orderJSONObject.isNull(LINKS_TAG)) {
                            JSONArray linksArray = orderJSONObject.getJSONArray(LINKS_TAG);
                            HashMap<String, String> links = new HashMap<String, String>();

                            for (int j = 0; j < linksArray.length(); j++) {
                                JSONObject linkObject = linksArray.getJSONObject(j);

                                if (linkObject.has(REL_TAG) && linkObject.has(URI_TAG)) {
                                    links.put(linkObject.getString(REL_TAG), linkObject.getString(URI_TAG));
                                }
                            }
                            order.setLinks(links);
                        }

                        // Groups the order under its status. For example, statuses Open, Closed,
                        // Open in that order give {Open=[first, third], Closed=[second]}. HashMap
                        // also accepts a null key, so orders whose getStatus() returns null share
                        // one group.
                        if (this.ordersMap.containsKey(order.getStatus())) {
                            this.ordersMap.get(order.getStatus()).add(order);
                        } else {
                            ArrayList<Order> ordersSection = new ArrayList<Order>();
                            ordersSection.add(order);
                            this.ordersMap.put(order.getStatus(), ordersSection);
                        }
                    }
                }

                // The field itself is passed and never cleared, so a second response adds to the
                // groups from the first.
                delegate.getOrdersCallback(ordersMap, null, responseCode);

                break;
            case 403:
                break;
            default:
                // Unlike MyListsParser and FulfillmentTimesParser, the error callback here carries
                // null data alongside errorMessage.
                delegate.getOrdersCallback(null, this.errorMessage, this.responseCode);
                break;
        }
    }

    @Override
    public void connectionFailed() {
        // Does not set -1, so a JSON failure reports the HTTP code; for example, 200 with a null
        // map.
        delegate.getOrdersCallback(null, null, this.responseCode);
    }

}
