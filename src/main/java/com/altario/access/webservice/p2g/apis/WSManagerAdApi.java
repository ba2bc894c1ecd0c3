package com.altario.access.webservice.p2g.apis;

import com.altario.CircularData.DataUtils;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.p2g.callback.AdsDelegate;
import com.altario.access.webservice.p2g.handlers.AdLandingPageProductsParser;
import com.altario.access.webservice.p2g.handlers.AdLocationsParser;
import com.altario.access.webservice.p2g.handlers.AdSiteParser;

/**
 * Singleton class : Handles the various Ads web service requests.
 * 
 */
public final class WSManagerAdApi
{
    /* -------- Private static fields -------- */
    private static WSManagerAdApi instance = null;

    private static String advertismentKey = null;

    private static String serviceUrl = null;

    /* -------- Singleton instance -------- */
    public static WSManagerAdApi getInstance()
    {
        if (instance == null) {
            instance = new WSManagerAdApi();
        }
        return instance;
    }

    /**
     * Sets the values of advertismentKey and serviceUrl in case any of these values exists in Application Settings.
     * 
     * @param key
     *            this is the API key in Application Settings
     * @param url
     *            this is the URL in Application Settings
     */
    public void setWebServiceCallParameters(String key, String url)
    {
        advertismentKey = key;
        serviceUrl = url;
    }

    /**
     * Fetches the site details for given Ad app guid and Chain id.
     * 
     * @param delegate
     *            callback listener
     * @param adAppGuid
     *            Advertisement App guid
     * @param chainId
     *            ID of the chain for which user want to fetch the site
     */
    public void getAdSite(AdsDelegate delegate, String adAppGuid, String chainId)
    {
        /* Construct the url for fetching Site. */
        StringBuilder urlb = new StringBuilder();
        urlb.append(serviceUrl);
        urlb.append("site/chainid/");
        urlb.append(chainId);
        urlb.append("/adappguid/");
        urlb.append(adAppGuid);

        AdSiteParser siteParser = new AdSiteParser(delegate);
        WSHandler handler = new WSHandler(siteParser);
        WebServiceManager.getInstance().getRequest(urlb.toString(), advertismentKey, null, handler);
    }

    /**
     * Fetches Location item for Given Ad app guid and Chain id.
     * 
     * @param delegate
     *            callback listener
     * @param adAppGuid
     *            Advertisement App guid
     * @param chainId
     *            ID of the chain for which user want to fetch the site
     */
    public void getAdLocations(AdsDelegate delegate, String adAppGuid, String chainId)
    {
        /* Construct the url for fetching locations. */
        StringBuilder urlb = new StringBuilder();
        urlb.append(serviceUrl);
        urlb.append("locations/adappguid/");
        urlb.append(adAppGuid);
        urlb.append("?filterby=ChainId&filtervalue=");
        urlb.append(chainId);

        AdLocationsParser siteParser = new AdLocationsParser(delegate);
        WSHandler handler = new WSHandler(siteParser);
        WebServiceManager.getInstance().getRequest(urlb.toString(), advertismentKey, null, handler);
    }

    /**
     * Fetches Landing page data for given store id and ad campaign id.
     * 
     * @param delegate
     *            callback listener
     * @param storeId
     *            ID of the store/site for which the products have to be fetched
     * @param acid
     *            ad campaign id
     */
    public void requestAdLandingPageProducts(AdsDelegate delegate, String storeId, String acid)
    {
        /* Construct the URL with input parameters */
        StringBuilder urlb = new StringBuilder();
        urlb.append(serviceUrl);
        urlb.append("products/storeid/");
        urlb.append(storeId);
        urlb.append("/acid/");
        urlb.append(DataUtils.toUTF8EncodedString(acid));
        AdLandingPageProductsParser adLandingPageProductsParser = new AdLandingPageProductsParser(delegate);
        WSHandler handler = new WSHandler(adLandingPageProductsParser);
        WebServiceManager.getInstance().getRequest(urlb.toString(), advertismentKey, null, handler);
    }
}
