package com.altario.access.webservice.p2g.apis;

import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.p2g.callback.ApplicationConfigDelegate;
import com.altario.access.webservice.p2g.handlers.ApplicationConfigParser;

/**
 * Singleton class : Handles the various Application Config web service requests.
 * 
 */
public final class WSManagerAppConfigApi
{
    /* -------- Private static fields -------- */
    private static WSManagerAppConfigApi instance = null;

    private static String appConfigKey = null;

    private static String serviceUrl = null;

    /* -------- Singleton instance -------- */
    public static WSManagerAppConfigApi getInstance()
    {
        if (instance == null) {
            instance = new WSManagerAppConfigApi();
        }
        return instance;
    }

    /* -------- Private constructor -------- */
    private WSManagerAppConfigApi()
    {
    }

    /**
     * Sets the values of appConfigKey and serviceUrl in case any of these values exists in Application Settings.
     * 
     * @param key
     *            this is the API key in Application Settings
     * @param url
     *            this is the URL in Application Settings
     */
    public void setWebServiceCallParameters(String key, String url)
    {
        appConfigKey = key;
        serviceUrl = url;
    }

    /**
     * Fetches the application configuration with the given name. The result is passed to the delegate.
     * 
     * @param delegate
     *            callback listener
     * @param mode
     *            name of the configuration to fetch, appended to the service URL
     */
    public void getAppConfig(ApplicationConfigDelegate delegate, String mode)
    {
        /* Construct the url for fetching Application config. */
        StringBuilder urlb = new StringBuilder();
        urlb.append(serviceUrl);
        urlb.append(mode);
        WSHandler handler = new WSHandler(new ApplicationConfigParser(delegate));
        WebServiceManager.getInstance().getRequest(urlb.toString(), appConfigKey, "application/json", handler);
    }
}
