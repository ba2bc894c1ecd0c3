/*
 * Fetches the map of service URLs with a single GET. It wraps a ServicesApiEntryParser, built
 * around the caller's delegate, in a WSHandler and passes it, along with the given URL, token and
 * format, to WebServiceManager. The class's only state is its instance, created on the first
 * getInstance call.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.ServicesApiEntryCallbackDelegate;
import com.altario.access.webservice.s2g.handlers.ServicesApiEntryParser;

/**
 * This class initiates the web service calls to the API for services entry service
 */
public class WSManagerServicesEntryApi {

    private static WSManagerServicesEntryApi instance;

    public static WSManagerServicesEntryApi getInstance() {
        if (instance == null) {
            instance = new WSManagerServicesEntryApi();
        }

        return instance;
    }

    /**
     * All three arguments are forwarded unchanged; nothing is validated here.
     */
    public void getServiceUrls(ServicesApiEntryCallbackDelegate responseDelegate, String requestUrl, String authToken, String acceptFormat) {
        WSHandler handler = new WSHandler(new ServicesApiEntryParser(responseDelegate));
        WebServiceManager.getInstance().getRequest(requestUrl, authToken, acceptFormat, handler);
    }
}
