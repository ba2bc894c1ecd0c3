package com.altario.access.webservice.p2g.apis;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.WebServiceRequestEnum;
import com.altario.access.webservice.SupportWebServiceManager;
import com.altario.access.webservice.VolleyJsonArrayRequest;
import com.altario.access.webservice.VolleyJsonObjectRequest;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.p2g.callback.SpecialsDelegate;
import com.altario.access.webservice.p2g.handlers.CategoryJSONParser;
import com.altario.access.webservice.p2g.handlers.CategoryParser;
import com.altario.access.webservice.p2g.handlers.CircularIndexJSONParser;
import com.altario.access.webservice.p2g.handlers.CircularItemsJSONParser;
import com.altario.access.webservice.p2g.handlers.CircularPageJSONParser;
import com.altario.access.webservice.p2g.handlers.ProductsParser;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton class : Handles the various Circulars web service requests.
 * 
 */
public class WSManagerCircularApi
{
    /* -------- Private static fields -------- */
    private static WSManagerCircularApi instance = null;

    private static String circularAPIKey = null;

    private static String serviceUrl = null;

    private final static String TAG = WSManagerCircularApi.class.getSimpleName();

    /* -------- Singleton instance -------- */
    /**
     * Singleton instance of this class
     * @return Singleton instance of this class
     */
    public static WSManagerCircularApi getInstance()
    {
        if (instance == null) {
            instance = new WSManagerCircularApi();
        }
        return instance;
    }

    /* -------- Private constructor -------- */
    private WSManagerCircularApi()
    {
    }

    /**
     * Sets the values of circularAPIKey and serviceUrl.
     * 
     * @param circularApiKey
     *            this is the API key in Application Settings
     * @param url
     *            this is the URL in Application Settings
     */
    public void setWebServiceCallParameters(String circularApiKey, String url)
    {
        circularAPIKey = circularApiKey;
        serviceUrl = url;
    }

    /**
     * Requests all the categories for given STORE ID and CHAIN ID.
     * 
     * @param delegate
     *            callback listener
     * @param chainId
     *            ID of the chain for which the categories have to be fetched.
     * @param storeId
     *            ID of the store for which the categories have to be fetched.
     */
    public void requestCategories(SpecialsDelegate delegate, String chainId, String storeId)
    {
        /* Construct the url in the format: chain/[CHAIN_ID]/store/[SITE_ID]/categories */
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(serviceUrl);
        urlBuilder.append("chain/");
        urlBuilder.append(chainId);
        urlBuilder.append("/store/");
        urlBuilder.append(storeId);
        urlBuilder.append("/categories");
        CategoryParser parser = new CategoryParser(delegate);
        WSHandler handler = new WSHandler(parser);
        WebServiceManager.getInstance().getRequest(urlBuilder.toString(), circularAPIKey, null, handler);

    }

    /**
     * Requests all the products for given CATEGORY ID, STORE ID and CHAIN ID.
     * 
     * @param delegate
     *            callback listener
     * @param categoryId
     *            ID of the category for which the products have to be fetched.
     * @param storeId
     *            ID of the store/site for which the products have to be fetched
     * @param chainId
     *            ID of the chain for which the products have to be fetched.
     */
    public void requestSpecialsProducts(SpecialsDelegate delegate, long categoryId, String storeId, String chainId)
    {
        /* Construct the url in the format: chain/[CHAIN_ID]/store/[SITE_ID]/category/[CATEGORY_ID]/items */
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(serviceUrl);
        urlBuilder.append("chain/");
        urlBuilder.append(chainId);
        urlBuilder.append("/store/");
        urlBuilder.append(storeId);
        urlBuilder.append("/category/");
        urlBuilder.append(categoryId);
        urlBuilder.append("/items");

        ProductsParser parser = new ProductsParser(delegate);
        WSHandler handler = new WSHandler(parser);
        WebServiceManager.getInstance().getRequest(urlBuilder.toString(), circularAPIKey, null, handler);
    }
    
    /**
     * Requests circular index
     * @param storeId Site ID
     * @param chainId Chain ID
     * @param delegate callback listener
     */
    public void requestCirculars(String storeId, String chainId, SpecialsDelegate delegate)
    {
        StringBuilder urlb = new StringBuilder();
        urlb.append(serviceUrl);
        urlb.append("chain/");
        urlb.append(chainId);
        urlb.append("/store/");
        urlb.append(storeId);
        WSHandler handler = new WSHandler(new CircularIndexJSONParser(delegate));
        WebServiceManager.getInstance().getRequest(urlb.toString(), circularAPIKey,
                "application/json", handler);
    }
    /**
     * Requests circular pages for circular index
     * @param delegate callback listener
     * @param storeId Site ID
     * @param chainId Chain ID
     * @param circularId Circular ID
     */
    public void requestCircularPages(SpecialsDelegate delegate, String storeId, String chainId, String circularId)
    {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(serviceUrl);
        urlBuilder.append("chain/");
        urlBuilder.append(chainId);
        urlBuilder.append("/store/");
        urlBuilder.append(storeId);
        urlBuilder.append("/");
        urlBuilder.append(circularId);
        urlBuilder.append("/pages");

        CircularPageJSONParser parser = new CircularPageJSONParser(delegate);
        WSHandler handler = new WSHandler(parser);
        WebServiceManager.getInstance().getRequest(urlBuilder.toString(), circularAPIKey,
                "application/json", handler);
    }
    
    /**
     * Requests sorted circular items
     * @param delegate callback listener
     * @param storeId Site ID
     * @param chainId Chain ID
     * @param circularId Circular ID
     * @param page Circular page number
     */
    public void requestCircularItems(SpecialsDelegate delegate, String storeId, String chainId, String circularId,
            int page)
    {

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(serviceUrl);
        urlBuilder.append("chain/");
        urlBuilder.append(chainId);
        urlBuilder.append("/store/");
        urlBuilder.append(storeId);
        urlBuilder.append("/");
        urlBuilder.append(circularId);
        urlBuilder.append("/pages/");
        urlBuilder.append(page);
        urlBuilder.append("/items");

        CircularItemsJSONParser parser = new CircularItemsJSONParser(delegate);
        WSHandler handler = new WSHandler(parser);
        WebServiceManager.getInstance().getRequest(urlBuilder.toString(), circularAPIKey,
                "application/json", handler);
    }

    //////////////////////////// ASYNCHRONOUS CALLS ////////////////////////////

    public void requestCategoriesAsynchronously(final SpecialsDelegate delegate, final String chainId,
            final String storeId)
    {

        /* Construct the url in the format: chain/[CHAIN_ID]/store/[SITE_ID]/categories */
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(serviceUrl);
        urlBuilder.append("chain/");
        urlBuilder.append(chainId);
        urlBuilder.append("/store/");
        urlBuilder.append(storeId);
        urlBuilder.append("/categories");

        final VolleyJsonArrayRequest categoriesRequest = new VolleyJsonArrayRequest(urlBuilder.toString(),
                SupportWebServiceManager.httpHeaders(circularAPIKey, "application/json", null),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response)
                    {
                        CategoryJSONParser parser = new CategoryJSONParser(delegate);
                        parser.setResponseCode(200);
                        try {
                            parser.parse(response);
                        } catch (JSONException e) {
                            Log.d(TAG, e.getMessage());
                            parser.connectionFailed();
                        } catch (IOException e) {
                            Log.d(TAG, e.getMessage());
                            parser.connectionFailed();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                    	Exception e1 = new Exception();
            			LogData logObj = new LogData(null, e1
            					.getStackTrace()[0].getLineNumber(), new StringBuffer(TAG)
            					.append(" ").append(
            							e1.getStackTrace()[0].getMethodName()));
                        /*
                         * if responceCode is null and timeout not then his is one of error cause of (No network, DNS lokup and SSL
                         * handshake errors)
                         */
                        if (error.networkResponse instanceof NetworkResponse) {
                            NetworkResponse response = error.networkResponse;
                            
                            delegate.getCategoriesCallback(null, response.statusCode, logObj,false);
                        } else {
                            delegate.getCategoriesCallback(null, -1, logObj, true);

                        }
                    }
                });
        categoriesRequest.setTag(WebServiceRequestEnum.GET_CIRCULAR_CATEGORIES);
        SupportWebServiceManager.getInstance().addRequest(categoriesRequest);
    }

    public void requestCircularItemsAsynchronously(final SpecialsDelegate delegate, final String storeId,
            final String chainId, final String circularId, final int page)
    {

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(serviceUrl);
        urlBuilder.append("chain/");
        urlBuilder.append(chainId);
        urlBuilder.append("/store/");
        urlBuilder.append(storeId);
        urlBuilder.append("/");
        urlBuilder.append(circularId);
        urlBuilder.append("/pages/");
        urlBuilder.append(page);
        urlBuilder.append("/items");
        VolleyJsonObjectRequest circularItemsRequest = new VolleyJsonObjectRequest(Method.GET, urlBuilder.toString(),
                SupportWebServiceManager.httpHeaders(circularAPIKey, "application/json", null), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        CircularItemsJSONParser parser = new CircularItemsJSONParser(delegate);
                        parser.setResponseCode(200);
                        try {
                            parser.parse(response);
                        } catch (JSONException e) {
                            Log.d("TAG", e.getMessage());
                            parser.connectionFailed();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                    	Exception e1 = new Exception();
            			LogData logObj = new LogData(null, e1
            					.getStackTrace()[0].getLineNumber(), new StringBuffer(TAG)
            					.append(" ").append(
            							e1.getStackTrace()[0].getMethodName()));
                        /*
                         * if responceCode is null and timeout not then his is one of error cause of (No network, DNS lokup and SSL
                         * handshake errors)
                         */
                        if (error.networkResponse instanceof NetworkResponse) {
                            NetworkResponse response = error.networkResponse;
                            delegate.getCircularItemsCallback(null, response.statusCode, logObj, false);
                        } else {
                            delegate.getCircularItemsCallback(null, -1, logObj, true);

                        }
                    }
                });
        circularItemsRequest.setTag(WebServiceRequestEnum.GET_CIRCULARS_ITEMS);
        SupportWebServiceManager.getInstance().addRequest(circularItemsRequest);
    }
}
