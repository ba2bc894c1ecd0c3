package com.altario.access.webservice.p2g.callback;

import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.Product;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Callbacks for the three ad calls. Each callback receives the parsed result, the HTTP status
 * code, optional log data and a success flag. On error the result argument is null, so check
 * success or null before use. The ad site result is a single URL string, not a list.
 */
public interface AdsDelegate {
	/**
	 * Called after getting the result of the [GET] ad locations call.
	 * 
	 * <pre>
	 *  NOTE: will be sent null on error
	 * </pre>
	 * 
	 * @param adsLocation
	 *            The advertisement data
	 * @param statusCode
	 *            The HTTP status code
	 * @param logData
	 *            The log data associated to the call and error (may be null)
	 * @param success
	 *            Indicates whether or not the call was successful
	 */
	public abstract void getAdLocationsCallBack(
			HashMap<String, String> adsLocation, int statusCode,
			LogData logData, boolean success);

	/**
	 * Called after getting result of the [GET] ad landing page products call
	 * 
	 * <pre>
	 * NOTE: will be sent null on error
	 * </pre>
	 * 
	 * @param adLandingProductsData
	 *            The products data
	 * @param statusCode
	 *            The HTTP status code
	 * @param logData
	 *            The log data associated to the call and error (may be null)
	 * @param success
	 *            Indicates whether or not the call was successful
	 */
	public abstract void getAdLandingPageProductsCallBack(
			ArrayList<Product> adLandingProductsData, int statusCode,
			LogData logData, boolean success);

	/**
	 * Called after getting result of the [GET] ad site call
	 * 
	 * <pre>
	 *  NOTE: will be sent null on error
	 * </pre>
	 * 
	 * @param adSiteData
	 *            URl of the landing site
	 * @param statusCode
	 *            The HTTP status code
	 * @param logData
	 *            The log data associated to the call and error (may be null)
	 * @param success
	 *            Indicates whether or not the call was successful
	 */
	public abstract void getAdSiteCallBack(String adSiteData, int statusCode,
			LogData logData, boolean success);

}
