package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularData.s2g.data.ErrorMessage;

import java.util.ArrayList;

/**
 * These callbacks are provided so the user interface can be updated with the information received
 * from the service using the WebServices API manager.
 *
 * This is the Category Callback delegate used by the Web Services API Manager
 *
 *
 */

public interface CategoryCallbackDelegate extends AuthenticationCallbackDelegate {
    void getCategories(ArrayList<Category> categoryList, ErrorMessage message, int responseCode);

}
