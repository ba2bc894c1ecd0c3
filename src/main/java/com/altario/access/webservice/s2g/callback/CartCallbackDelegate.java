package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.CartSubstitutions;
import com.altario.CircularData.s2g.data.CartSummary;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.ShoppingCart;

/**
 * These callbacks are provided so the user interface can be updated with the information received
 * from the service using the WebServices API manager.
 *
 * This is the Cart Callback delegate used by the Web Services API Manager
 *
 *
 */

public interface CartCallbackDelegate extends AuthenticationCallbackDelegate{


    /**
     * This method returns the cart summary information
     *
     * @param message The human-readable message
     * @param responseCode The Response Code
     */
    void getCartSummaryCallback(CartSummary cartsummary, ErrorMessage message, int responseCode, Boolean isHttpError);

    void putCartCommentsCallback(ErrorMessage errorMessage, int responseCode);

    void getCartCommentsCallback(String notesText, ErrorMessage errorMessage, int responseCode);

    void addToCartCallback(Product productDetails, ErrorMessage errorMessage, int responseCode);

    void emptyCartCallback(ErrorMessage errorMessage, int responseCode);

    void deleteCallback(Product productDetails, ErrorMessage errorMessage, int responseCode);

    void updateCallback(Product productDetails, ErrorMessage errorMessage, int responseCode);

    void getCartProductsCallback(ShoppingCart shoppingCartObjectContainingProducts, ErrorMessage errorMessage, int responseCode, Boolean isHttpError);

    void getCartSubstitutionsCallback(CartSubstitutions substitutions, ErrorMessage errorMessage, int responseCode);

    void putCartSubstitutionsCallback(ErrorMessage errorMessage, int responseCode);
}
