package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Facet;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.SortLink;

import java.util.ArrayList;

/**
 * These callbacks are provided so the user interface can be updated with the information received
 * from the service using the WebServices API Manager.
 *
 * This is the Product Callback delegate used by the Web Services API Manager
 *
 *
 */

public interface ProductCallbackDelegate extends AuthenticationCallbackDelegate {
    void getProducts(ArrayList<Product> productList, ArrayList<Facet> facets, ArrayList<SortLink> sorts, String selectedSort, ErrorMessage message, int responseCode);
    void getProductDetails(Product product, ErrorMessage message, int responseCode);
    void getProductNutritional(Product product, int responseCode);
    void getProductSuggestions(ArrayList<String> suggestionList, ErrorMessage message, int responseCode);
}
