/*
 * Starts the product requests: a product list, product details, nutritional data and search
 * suggestions, each sent as a GET through WebServiceManager with a WSHandler around a parser that
 * receives the ProductCallbackDelegate. Three methods take their inputs in an Object[] whose
 * positions matter. Index 0 always holds the URL. For details, index 1 is the accept format; for
 * nutritional data, index 1 is the Product handed to the parser.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.CircularData.s2g.data.Product;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.ProductCallbackDelegate;
import com.altario.access.webservice.s2g.handlers.ProductDetailsParser;
import com.altario.access.webservice.s2g.handlers.ProductNutritionalParser;
import com.altario.access.webservice.s2g.handlers.ProductSuggestionsParser;
import com.altario.access.webservice.s2g.handlers.ProductsParser;

/**
 * This class initiates the web service calls to the API for product service
 */
public class WSManagerProductApi {

    private static WSManagerProductApi instance;

    public static WSManagerProductApi getInstance() {
        if (instance == null) {
            instance = new WSManagerProductApi();
        }

        return instance;
    }

    public void getProducts(ProductCallbackDelegate responseDelegate, String requestUrl, String authToken, String acceptFormat) {
        WSHandler handler = new WSHandler(new ProductsParser(responseDelegate));
        WebServiceManager.getInstance().getRequest(requestUrl, authToken, acceptFormat, handler);
    }

    /**
     * params needs at least two entries, and both must be non-null, since toString is called on
     * each.
     */
    public void getProductDetails(ProductCallbackDelegate responseDelegate, Object[] params, String authToken) {
        WSHandler handler = new WSHandler(new ProductDetailsParser(responseDelegate));
        //Strip the string of newline and other whitespace, as it will be part of the URL
        String requestUrl = params[0].toString().replaceAll("\\s", "");
        String acceptFormat = params[1].toString();

        WebServiceManager.getInstance().getRequest(requestUrl, authToken, acceptFormat, handler);
    }

    public void getProductNutritional(ProductCallbackDelegate responseDelegate, Object[] params, String authToken, String acceptFormat) {
        // params[1] must be a Product and params[0] a String, because both are cast rather than
        // converted, so another type throws ClassCastException.
        WSHandler handler = new WSHandler(new ProductNutritionalParser(responseDelegate, (Product)params[1]));
        WebServiceManager.getInstance().getRequest((String)params[0], authToken, acceptFormat, handler);
    }

    public void getProductSuggestions(ProductCallbackDelegate responseDelegate, Object[] params, String authToken, String acceptFormat) {
        WSHandler handler = new WSHandler(new ProductSuggestionsParser(responseDelegate));
        // Only params[0] is read. It is converted with toString, so any non-null object is
        // accepted.
        WebServiceManager.getInstance().getRequest(params[0].toString(), authToken, acceptFormat, handler);
    }
}
