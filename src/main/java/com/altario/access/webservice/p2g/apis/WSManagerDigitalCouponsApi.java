package com.altario.access.webservice.p2g.apis;

import com.altario.CircularData.p2g.data.Coupon;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.p2g.callback.DigitalCouponsDelegate;
import com.altario.access.webservice.p2g.handlers.DigitalCouponLoadToCardHandler;
import com.altario.access.webservice.p2g.handlers.DigitalCouponRemoveFromCardHandler;
import com.altario.access.webservice.p2g.handlers.DigitalCouponsListParser;

/**
 * Singleton class : Handles the various Coupons web service requests.
 * 
 */
public class WSManagerDigitalCouponsApi
{
    /* -------- Private fields -------- */
    private static WSManagerDigitalCouponsApi instance = null;

    private static String couponsApiKey = null;

    private static String serviceUrl = null;

    /* -------- Singleton instance -------- */
    public static WSManagerDigitalCouponsApi getInstance()
    {
        if (instance == null) {
            instance = new WSManagerDigitalCouponsApi();
        }
        return instance;
    }

    /**
     * Sets the values of couponsApiKey and serviceUrl in case any of these values exists
     * in Application Settings.
     * 
     * @param key
     *            this is the API key in Application Settings
     * @param url
     *            this is the URL in Application Settings
     */
    public static void getWebServiceCallParameters(String key, String url)
    {
        couponsApiKey = key;
        serviceUrl = url;
    }

    /* -------- Private constructor -------- */
    private WSManagerDigitalCouponsApi()
    {
    }

    /**
     * Fetches all Coupons of the chain, or the Coupons for the given FSN number when the user is signed in.
     * 
     * @param delegate
     *            callback listener
     * @param fsnDigits
     *            FSN number of the user
     * @param chainID
     *            ID of the chain
     * @param isFsnValid
     *            whether the FSN number is added to the request
     */
    public void getCouponsList(DigitalCouponsDelegate delegate, String fsnDigits, String chainID, boolean isFsnValid)
    {
        // {ChainID}/fsn/{FSN}?filterBy=all&target=all
        // Fetches List of available Coupons for given FSN number
        StringBuilder coupons = new StringBuilder(serviceUrl);
        coupons.append(chainID);

        if (isFsnValid) {
            coupons.append("/fsn/");
            coupons.append(fsnDigits);
        }
        coupons.append("?filterBy=all");
        coupons.append("&target=all");

        WSHandler handler = new WSHandler(new DigitalCouponsListParser(delegate));
        WebServiceManager.getInstance().getRequest(coupons.toString(), couponsApiKey, null, handler);

    }

    public void submitCouponToLoyaltyCard(DigitalCouponsDelegate delegate, Coupon coupon, String fsnNumber, String chainID)
    {
        // {ChainID}/{FSN}
        // Submits one Coupons for load-to-card Coupons
        StringBuilder coupons = new StringBuilder(serviceUrl);
        coupons.append(chainID);
        coupons.append("/");
        coupons.append(fsnNumber);
        long couponID = coupon.getId();

        WSHandler handler = new WSHandler(new DigitalCouponLoadToCardHandler(delegate));
        StringBuilder str = new StringBuilder();
        str.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><Coupons><Coupon><CouponId>").append(couponID)
                .append("</CouponId></Coupon></Coupons>");

        WebServiceManager.getInstance().putRequest(coupons.toString(), couponsApiKey, null,
                "text/xml", str.toString(), handler);
    }

    public void removeFromLoyaltyCard(DigitalCouponsDelegate delegate, Coupon coupon, String fsnNumber, String chainID,
            boolean fromSL, boolean allCouponsFromSL)
    {
        // {ChainID}/{FSN}/{CouponID}
        // Deletes One coupons from Lo Card
        StringBuilder coupons = new StringBuilder(serviceUrl);
        coupons.append(chainID);
        coupons.append("/");
        coupons.append(fsnNumber);
        coupons.append("/");
        coupons.append(coupon.getId());

        WSHandler handler = new WSHandler(new DigitalCouponRemoveFromCardHandler(delegate, coupon, fromSL, allCouponsFromSL));
        WebServiceManager.getInstance().deleteRequest(coupons.toString(), couponsApiKey, null, handler);
    }
}
