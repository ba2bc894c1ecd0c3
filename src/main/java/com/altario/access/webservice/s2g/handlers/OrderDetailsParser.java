/*
 * Turns a single-order response into an Order with its header fields and a list of Product lines,
 * and passes it to OrderCallbackDelegate.getOrderDetailsCallback. handleResponse defers to
 * MainJSONParser for the status code and for 403, then calls parse for 200 and for 400, 404 and
 * 500. The base parse reads the body only for the error codes, so the 200 branch here is the sole
 * reader of a success body. A success sends an Order with no error, an error code sends null with
 * the parsed errorMessage, and other codes or JSON failures send null with a code.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.Order;
import com.altario.CircularData.s2g.data.Product;
import com.altario.access.webservice.s2g.callback.OrderCallbackDelegate;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order details parser class
 */
public class OrderDetailsParser extends MainJSONParser {

    private static final String STATUS_TAG = "Status";
    private static final String ORDER_ID_TAG = "OrderId";
    private static final String DATE_PLACED_TAG = "DatePlaced";
    private static final String AVAILABLE_TO_EDIT_TAG = "AvailableToEdit";
    private static final String PRODUCT_TOTAL_TAG = "ProductTotal";
    private static final String SERVICE_FEE_NAME_TAG = "ServiceFeeName";
    private static final String SERVICE_FEE_TAG = "ServiceFee";
    private static final String SPECIAL_PROMOTIONS_TAG = "SpecialPromotion";
    private static final String SALES_TAX_TOTAL_TAG = "SalesTaxTotal";
    private static final String DISCOUNT_TOTAL_TAG = "DiscountTotal";
    private static final String ORDER_TOTAL_TAG = "OrderTotal";
    private static final String FULFILLMENT_TYPE_TAG = "FulfillmentType";
    private static final String FULFILLMENT_DATE_TIME_TAG = "FulfillmentDateTime";
    private static final String ITEMS_TAG = "Items";
    private static final String BRAND_TAG = "Brand";
    private static final String NAME_TAG = "Name";
    private static final String QUANTITY_TAG = "Quantity";
    private static final String SIZE_TAG = "Size";
    private static final String CURRENT_PRICE_TAG = "CurrentPrice";
    private static final String CURRENT_UNIT_PRICE_TAG = "CurrentUnitPrice";
    private static final String REGULAR_PRICE_TAG = "RegularPrice";
    private static final String LINE_TOTAL_TAG = "LineTotal";

    /**
     * The same object as the base delegate, held with the type that offers the order callbacks.
     */
    private OrderCallbackDelegate delegate;

    public OrderDetailsParser(OrderCallbackDelegate delegate) {
        super(delegate);
        this.delegate = delegate;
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
                    // Only this branch forces -1 before connectionFailed, so the delegate can tell
                    // a success body that failed to parse (-1) from an error body that failed
                    // (400, 404 or 500).
                    responseCode = -1;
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
                // Codes outside 200, 400, 403, 404 and 500 report the raw status and leave the
                // body unread.
                delegate.getOrderDetailsCallback(null, null, this.responseCode);
                break;
        }
    }

    @Override
    public void parse(HttpResponse response) throws JSONException, IOException {
        // Runs first so that, for error codes, the body is consumed and errorMessage is filled
        // before the default branch below uses it.
        super.parse(response);


        switch (this.responseCode) {
            case 200:
                String json = read(response.getEntity().getContent());
                JSONObject finalResult = new JSONObject(json);

                // Built even when the body holds none of the tags; the delegate then receives an
                // Order on which no setter was called.
                Order order = new Order();

                if (finalResult.has(ORDER_ID_TAG)) {
                    order.setOrderID(finalResult.getString(ORDER_ID_TAG));
                }

                if (finalResult.has(STATUS_TAG)) {
                    order.setStatus(finalResult.getString(STATUS_TAG));
                }

                if (finalResult.has(DATE_PLACED_TAG)) {
                    order.setDatePlaced(finalResult.getString(DATE_PLACED_TAG));
                }

                if (finalResult.has(AVAILABLE_TO_EDIT_TAG)) {
                    // getBoolean accepts a JSON boolean or the string true or false in any case;
                    // anything else throws JSONException, which leads to the -1 callback.
                    order.setAvailableToEdit(finalResult.getBoolean(AVAILABLE_TO_EDIT_TAG));
                }

                if (finalResult.has(PRODUCT_TOTAL_TAG)) {
                    // Money amounts are kept as the strings the server sent; no numeric conversion
                    // happens here.
                    order.setProductTotal(finalResult.getString(PRODUCT_TOTAL_TAG));
                }

                if (finalResult.has(SERVICE_FEE_NAME_TAG)) {
                    order.setServiceFeeName(finalResult.getString(SERVICE_FEE_NAME_TAG));
                }

                if (finalResult.has(SERVICE_FEE_TAG)) {
                    order.setServiceFee(finalResult.getString(SERVICE_FEE_TAG));
                }

                if (finalResult.has(SPECIAL_PROMOTIONS_TAG)) {
                    order.setSpecialPromotion(finalResult.getString(SPECIAL_PROMOTIONS_TAG));
                }

                if (finalResult.has(SALES_TAX_TOTAL_TAG)) {
                    order.setSalesTaxTotal(finalResult.getString(SALES_TAX_TOTAL_TAG));
                }

                if (finalResult.has(DISCOUNT_TOTAL_TAG)) {
                    order.setDiscountTotal(finalResult.getString(DISCOUNT_TOTAL_TAG));
                }

                if (finalResult.has(ORDER_TOTAL_TAG)) {
                    order.setOrderTotal(finalResult.getString(ORDER_TOTAL_TAG));
                }

                if (finalResult.has(FULFILLMENT_TYPE_TAG)) {
                    order.setFulfillmentType(finalResult.getString(FULFILLMENT_TYPE_TAG));
                }

                if (finalResult.has(FULFILLMENT_DATE_TIME_TAG)) {
                    // This uses the datefromString overload without a SimpleDateFormat argument,
                    // with the same pattern, where kk is the hour field in the range 1 to 24.
                    order.setFulfillmentDateTime(DataUtils.datefromString(finalResult.getString(FULFILLMENT_DATE_TIME_TAG), "yyyy-MM-dd'T'kk:mm:ss"));
                }

                // When Items is missing or null, setProducts is never called.
                if (finalResult.has(ITEMS_TAG) && !finalResult.isNull(ITEMS_TAG)) {
                    JSONArray itemsArray = finalResult.getJSONArray(ITEMS_TAG);


                    ArrayList<Product> products = new ArrayList<Product>();

                    for (int i = 0; i < itemsArray.length(); i++) {
                        Product product = new Product();
                        // This is a cast rather than getJSONObject, so a non-object element throws
                        // ClassCastException, which is not a JSONException and passes through
                        // handleResponse.
                        JSONObject productJSONObject = (JSONObject) itemsArray.get(i);

                        // Brand is the only item field that also skips an explicit JSON null.
                        if (productJSONObject.has(BRAND_TAG) && !productJSONObject.isNull(BRAND_TAG)) {
                            product.setBrand(productJSONObject.getString(BRAND_TAG));
                        }

                        if (productJSONObject.has(NAME_TAG)) {
                            product.setName(productJSONObject.getString(NAME_TAG));
                        }

                        if (productJSONObject.has(QUANTITY_TAG)) {
                            // getInt truncates a JSON number, so 2.5 becomes 2.
                            product.setQuantity(productJSONObject.getInt(QUANTITY_TAG));
                        }

                        if (productJSONObject.has(SIZE_TAG)) {
                            product.setSize(productJSONObject.getString(SIZE_TAG));
                        }

                        if (productJSONObject.has(CURRENT_PRICE_TAG)) {
                            product.setCurrentPrice(productJSONObject.getString(CURRENT_PRICE_TAG));
                        }

                        if (productJSONObject.has(CURRENT_UNIT_PRICE_TAG)) {
                            product.setCurrentUnitPrice(productJSONObject.getString(CURRENT_UNIT_PRICE_TAG));
                        }

                        if (productJSONObject.has(REGULAR_PRICE_TAG)) {
                            product.setRegularPrice(productJSONObject.getString(REGULAR_PRICE_TAG));
                        }

                        if (productJSONObject.has(LINE_TOTAL_TAG)) {
                            product.setLineTotal(productJSONObject.getString(LINE_TOTAL_TAG));
                        }

                        // Products keep the order of the Items array.
                        products.add(product);
                    }

                    order.setProducts(products);
                }

                delegate.getOrderDetailsCallback(order, null, responseCode);

                break;
            case 403:
                break;
            default:
                // Reached for 400/404/500 after super.parse. The delegate receives the status
                // code and errorMessage.
                delegate.getOrderDetailsCallback(null, errorMessage, this.responseCode);
                break;
        }
    }

    @Override
    public void connectionFailed() {
        // Reports whatever responseCode holds: -1 after a failed 200 body, otherwise the HTTP
        // code, for example 403 when the authentication body could not be parsed.
        delegate.getOrderDetailsCallback(null, null, this.responseCode);
    }

}
