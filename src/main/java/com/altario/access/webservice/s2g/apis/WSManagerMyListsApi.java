/*
 * Fetches the lists resource with a GET through WebServiceManager and hands the reply to a
 * MyListsParser bound to the caller's MyListsCallbackDelegate. getInstance lazily creates the one
 * shared instance.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.MyListsCallbackDelegate;
import com.altario.access.webservice.s2g.handlers.MyListsParser;

public class WSManagerMyListsApi {

    private static WSManagerMyListsApi instance;

    private WSManagerMyListsApi() { }

    public static WSManagerMyListsApi getInstance() {
        if(instance == null) {
            instance = new WSManagerMyListsApi();
        }
        return instance;
    }

    /**
     * No body is sent; url, authorization and the accept type define the whole request.
     */
    public void getMyLists(MyListsCallbackDelegate delegate, String url, String authorization, String acceptType) {
        WSHandler handler = new WSHandler(new MyListsParser(delegate));
        WebServiceManager.getInstance().getRequest(url, authorization, acceptType, handler);
    }
}
