package com.altario.access.webservice.p2g.callback;

import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.p2g.data.StoreLocatorRegion;

import java.util.ArrayList;

/**
 * The delegate class for [GET] requests to retrieve data from the client
 * API.
 * 
 */

public interface StoreLocatorDelegate {
	/**
	 * Used to inform the caller of the result for a [GET] request to retrieve a geographic region of
	 * stores from the client API.
	 * 
	 * <pre>
	 * NOTE: will be sent null on error
	 * </pre>
	 * 
	 * @param regArr
	 *            The list of geographic regions to display
	 * @param statusCode
	 *            The HTTP status code
	 * @param logData
	 *            The log data associated to the call and error (may be null)
	 * @param success
	 *            Indicates whether or not the call was successful
	 */
	public abstract void getRegionsFromService(
			ArrayList<StoreLocatorRegion> regArr, int statusCode,
			LogData logData, boolean success);

	/**
	 * Used to inform the caller of the result for a [GET] request to retrieve a list of stores from
	 * the client API.
	 * 
	 * <pre>
	 * NOTE: will be sent null on error
	 * </pre>
	 * 
	 * @param storesArr
	 *            The list of stores
	 * @param statusCode
	 *            The HTTP status code
	 * @param logData
	 *            The log data associated to the call and error (may be null)
	 * @param success
	 *            Indicates whether or not the call was successful
	 */
	public abstract void getStoresFromService(ArrayList<Store> storesArr,
			int statusCode, LogData logData, boolean success);

	/**
	 * Used to inform the caller of the result for a [GET] request to retrieve details of a store from
	 * the client API.
	 * 
	 * <pre>
	 * NOTE: will be sent null on error
	 * </pre>
	 * 
	 * @param specifiedStore
	 *            The specified store
	 * @param statusCode
	 *            The HTTP status code
	 * @param logData
	 *            The log data associated to the call and error (may be null)
	 * @param success
	 *            Indicates whether or not the call was successful
	 */
	public abstract void getStoreDetailsFromService(Store specifiedStore,
			int statusCode, LogData logData, boolean success);
}
