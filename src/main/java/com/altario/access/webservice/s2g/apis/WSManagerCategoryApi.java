/*
 * Fetches the category list. getCategories sends a GET through the shared WebServiceManager and
 * lets a CategoriesParser, bound to the caller's delegate, handle the reply. The single instance
 * is created on the first getInstance call.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.CategoryCallbackDelegate;
import com.altario.access.webservice.s2g.handlers.CategoriesParser;

public class WSManagerCategoryApi {

    private static WSManagerCategoryApi instance;

    /**
     * The private constructor leaves getInstance as the only way to obtain the object.
     */
    private WSManagerCategoryApi() { }

    public static WSManagerCategoryApi getInstance() {
        if(instance == null) {
            instance = new WSManagerCategoryApi();
        }
        return instance;
    }

    public void getCategories(CategoryCallbackDelegate delegate, String url, String authorization, String acceptType) {
        WSHandler handler = new WSHandler(new CategoriesParser(delegate));
        WebServiceManager.getInstance().getRequest(url, authorization, acceptType, handler);
    }
}
