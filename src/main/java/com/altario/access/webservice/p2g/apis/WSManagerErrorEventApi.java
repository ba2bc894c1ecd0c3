package com.altario.access.webservice.p2g.apis;

import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.p2g.handlers.ErrorEventHandler;

/**
 * Singleton class : Handles the various Log web service requests.
 * 
 */
public class WSManagerErrorEventApi
{
    private static WSManagerErrorEventApi instance = null;

    private static String errorEventKey = null;

    private static String serviceUrl = null;

    public static WSManagerErrorEventApi getInstance()
    {
        if (instance == null) {
            instance = new WSManagerErrorEventApi();
        }
        return instance;
    }

    /**
     * Sets the Url and Key
     * 
     * @param key
     *            Error log API key
     * @param url
     *            Error log URL.
     * @param webServiceUrl
     *            ignored
     */
    public void setWebServiceCallParameters(String key, String url, String webServiceUrl)
    {
        errorEventKey = key;
        serviceUrl = url;
    }

    /**
     * Sends a fatal-type error to a server via web service request. Posts errorLog string to the web service url composed of
     * append server url and "Fatal" parameter. Response is ignored.
     * 
     * @param fatalLog
     */
    public void sendFatalLog(String fatalLog)
    {
        StringBuilder coupons = new StringBuilder(serviceUrl);
        coupons.append("logType/fatal");

        WSHandler handler = new WSHandler(new ErrorEventHandler(fatalLog));
        WebServiceManager.getInstance().postRequest(coupons.toString(), errorEventKey, null,
                "text/xml", fatalLog, handler, true);
    }

    /**
     * Sends an error-type error to a server via web service request. Posts errorLog string to the web service url composed of
     * append server url and "Error" parameter. Response is ignored.
     * 
     * @param errorLog
     */
    public void sendErrorLog(String errorLog)
    {
        StringBuilder coupons = new StringBuilder(serviceUrl);
        coupons.append("logType/error");

        WSHandler handler = new WSHandler(new ErrorEventHandler(errorLog));
        WebServiceManager.getInstance().postRequest(coupons.toString(), errorEventKey, null,
                "text/xml", errorLog, handler, true);
    }

    /**
     * Sends a warning to a server via web service request. Posts warningLog string to the web service url composed of
     * append server url, "warning" parameter and given id. Response is ignored.
     * 
     * @param warningLog
     * @param id
     *            event id added to the request
     */
    public void sendWarningLog(String warningLog, int id)
    {
        StringBuilder coupons = new StringBuilder(serviceUrl);
        coupons.append("logType/warning?id=").append(id);

        WSHandler handler = new WSHandler(new ErrorEventHandler(warningLog));
        WebServiceManager.getInstance().postRequest(coupons.toString(), errorEventKey, null,
                "text/xml", warningLog, handler, true);
    }

    /**
     * Sends an info log to a server via web service request. Posts infoLog string to the web service url composed of
     * append server url, "info" parameter and given id. Response is ignored.
     * 
     * @param infoLog
     * @param id
     *            event id added to the request
     */
    public void sendInfoLog(String infoLog, int id)
    {
        StringBuilder coupons = new StringBuilder(serviceUrl);
        coupons.append("logType/info?id=").append(id);

        WSHandler handler = new WSHandler(new ErrorEventHandler(infoLog));
        WebServiceManager.getInstance().postRequest(coupons.toString(), errorEventKey, null,
                "text/xml", infoLog, handler, true);
    }

}
