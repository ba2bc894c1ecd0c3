/*
 * Fetches ad landing page products through WSManagerAdApi and reports the outcome by broadcast.
 * The lazily created singleton sets the API key and service URL once, in its constructor. On
 * success the callback stores the list for getAdLandingProducts and broadcasts
 * NTF_PLM_PRODUCTS_READY; otherwise it broadcasts NTF_PLM_PRODUCTS_ERROR and logs.
 */
package com.altario.CircularLibrary.p2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.Product;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.access.webservice.p2g.apis.WSManagerAdApi;
import com.altario.access.webservice.p2g.callback.AdsDelegate;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class AdLandingPageProductsManager implements AdsDelegate {

    /**
     * Both values are read from ConfigurationManager when the class is first initialized.
     */
    private static final String KEY_AD_API = ConfigurationManager.getInstance().getWSConfigValueForKey("AdApiKey");
    private static final String AD_SERVICE_URL = ConfigurationManager.getInstance().getAppConfigValueForKey("AdsServiceURL");    
    private static AdLandingPageProductsManager instance;
    private Context context;
    private ArrayList<Product> adLandingProducts;


    public static AdLandingPageProductsManager getInstance() {
        if (instance == null) {
            instance = new AdLandingPageProductsManager();
        }
        return instance;
    }

    private AdLandingPageProductsManager() {
        context = DataUtils.getApplicationContext();
        adLandingProducts = new ArrayList<Product>();
        WSManagerAdApi.getInstance().setWebServiceCallParameters(KEY_AD_API, AD_SERVICE_URL);
    }
    
    public void requestAdLandingPageProducts(final String storeId, final String acid) {
    	// Until the callback arrives, getAdLandingProducts returns an empty list.
    	adLandingProducts.clear();
    	WSManagerAdApi.getInstance().requestAdLandingPageProducts(this, storeId, acid);
    }

	@Override
	public void getAdLandingPageProductsCallBack(
			ArrayList<Product> adLandingProducts, int responseCode, LogData logData, boolean connectionFailed) {
		// Success needs both HTTP 200 and no connection failure; a 200 with connectionFailed set
		// takes the error branch.
		if (responseCode == HttpURLConnection.HTTP_OK
				&& !connectionFailed) {
			// The field is replaced by the callback's list, so the next request's clear acts on
			// that list.
			this.adLandingProducts = adLandingProducts;
			context.sendBroadcast(new Intent(BusinessConstants.NTF_PLM_PRODUCTS_READY));
		} else {
			context.sendBroadcast(new Intent(BusinessConstants.NTF_PLM_PRODUCTS_ERROR));
			String errorMessage;
			// Status codes are checked before connectionFailed, so a 404 logs "Resource not found"
			// even when the flag is set; code 500 logs "500 Unexpected response code".
			if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
				errorMessage = String.format("%d Bad request", responseCode);
			} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				errorMessage = "Resource not found";
			} else if (connectionFailed) {
				errorMessage = "No Internet connection";
			} else {
				errorMessage = String.format("%d Unexpected response code", responseCode);
			}
			LogManager.getInstance().logError(errorMessage, logData.getLine(), logData.getMethod());
		}
	}

	/**
	 * This manager makes no use of ad location or ad site results.
	 */
	@Override
	public void getAdLocationsCallBack(
			HashMap<String, String> adLocationsMap, int responseCode,
			LogData logData, boolean connectionFailed) {
	}

	@Override
	public void getAdSiteCallBack(String site, int responseCode,
			LogData logData, boolean connectionFailed) {
	}
	
	public ArrayList<Product> getAdLandingProducts() {
        return adLandingProducts;
    }
	
}
