package com.altario.access.webservice.p2g.apis;

import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.WebServiceRequest;
import com.altario.access.webservice.p2g.handlers.FacebookFeedHandler;

import org.apache.http.client.methods.HttpGet;

public class WSManagerFacebook
{
    private static WSManagerFacebook instance = null;

    public static WSManagerFacebook getInstance()
    {
        if (instance == null) {
            instance = new WSManagerFacebook();
        }
        return instance;
    }

    public void getPublicFacebookFeed(String chainId, int maxItemsInFeed, String chainName, String facebookUsername)
    {
        WSHandler handler = new WSHandler(new FacebookFeedHandler());
        // Only the page id is used to build the RSS feed URL
        getRequest("http://www.facebook.com/feeds/page.php?id=" + facebookUsername + "&format=rss20", null, null, handler);
    }

    /**
     * Executes a GET request on the given URL. If there are no pending requests it will call the request immediately.
     * 
     * @param service
     *            - webservice URL
     * @param authorization
     *            - authorization key to be added to the header
     * @param contentType
     *            - not used
     * @param responseParser
     *            - parser to be used to process web service results
     */
    protected void getRequest(String service, String authorization, String contentType, WSHandler responseParser)
    {
        HttpGet get = new HttpGet(service);
        if (authorization != null) {
            get.addHeader("Authorization", authorization);
        }
        get.addHeader("User-Agent", "");
        try {
            // add the request to the queue
            WebServiceManager.getInstance().getRequestsList().add(new WebServiceRequest(get, responseParser, null));

            // execute the request immediately if this is the first one in the queue
            if (WebServiceManager.getInstance().getRequestsList().size() == 1) {
                WebServiceManager.getInstance().executeRequest();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            responseParser.connectionFailed();
        }
    }
}
