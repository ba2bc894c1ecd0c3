/*
 * Sends store-locator web-service calls. The public findStores overloads build search URLs by
 * postal code, by city and state, by coordinates or by region, and all of them funnel into one
 * private findStores that issues a JSON GET parsed by StoreParser. Region lists and store details
 * use their own parsers. All of these requests carry the static store key, which
 * setWebServiceCallParameters must set, along with the base URL, before any call. mapStoreToUser
 * works separately: it fills a caller-supplied URL template and queues a bare Volley GET whose
 * result goes to a completion handler.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.WebServiceRequestEnum;
import com.altario.access.webservice.SupportWebServiceManager;
import com.altario.access.webservice.VolleyCustomStringRequest;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.p2g.callback.StoreLocatorDelegate;
import com.altario.access.webservice.p2g.handlers.RegionsParser;
import com.altario.access.webservice.p2g.handlers.StoreDetailsParser;
import com.altario.access.webservice.p2g.handlers.StoreParser;

public final class WSManagerStoreApi {

	private static WSManagerStoreApi instance;

	private static String serviceUrl;

	private static String storeAPIKey;

	public static WSManagerStoreApi getInstance() {
		if (instance == null) {
			instance = new WSManagerStoreApi();
		}
		return instance;
	}

	private WSManagerStoreApi() {
	}

	/**
	 * Takes the key before the URL, as the shopping-list setter does; the base URL must end with a
	 * slash, since every path starts with "chain/".
	 */
	public void setWebServiceCallParameters(String storeAPIKey, String serviceUrl) {
		WSManagerStoreApi.storeAPIKey = storeAPIKey;
		WSManagerStoreApi.serviceUrl = serviceUrl;
	}

	/**
	 * For chain 5, postal code 12345, radius 10, unit mi, page 1 and size 20, the path is
	 * "chain/5/postalCode/12345/radius/10/unit/mi/page/1/size/20", followed by "?mwgservice=" and
	 * the service value.
	 */
	public void findStores(String pseudoChainId, String chainId, String zipCode, String radius, String unitOfMeasure, int pageNumber,
			int pageSize, String service, StoreLocatorDelegate delegate) {

		StringBuilder url = new StringBuilder(serviceUrl).append("chain/").append(chainId).append("/postalCode/").append(zipCode).append(
				"/radius/").append(radius).append("/unit/").append(unitOfMeasure).append("/page/").append(pageNumber).append("/size/").append(
				pageSize).append("?mwgservice=").append(service);

		findStores(url.toString(), delegate);
	}

	public void findStores(String pseudoChainId, String chainId, String city, String state, String radius, String unit, int pageNumber,
			int pageSize, String service, StoreLocatorDelegate delegate) {

		StringBuilder url = new StringBuilder(serviceUrl).append("chain/").append(chainId).append("/region/").append(state).append("/city/")
				.append(city).append("/radius/").append(radius).append("/unit/").append(unit).append("/page/").append(pageNumber).append(
						"/size/").append(pageSize).append("?mwgservice=").append(service);

		findStores(url.toString(), delegate);
	}

	/**
	 * Coordinates are appended with Java's double formatting and joined by a comma, so 40.5 and
	 * -74.25 give "/latlong/40.5,-74.25".
	 */
	public void findStores(String pseudoChainId, String chain, double latitude, double longitude, String radius,
			String unitOfMeasure, int pageNumber, int pageSize, String service, StoreLocatorDelegate delegate) {

		StringBuilder url = new StringBuilder(serviceUrl).append("chain/").append(chain).append("/latlong/").append(latitude).append(",")
				.append(longitude).append("/radius/").append(radius).append("/unit/").append(unitOfMeasure).append("/page/").append(
						pageNumber).append("/size/").append(pageSize).append("?mwgservice=").append(service);

		findStores(url.toString(), delegate);
	}

	public void findRegions(StoreLocatorDelegate delegate, String chainId) {

		StringBuilder url = new StringBuilder(serviceUrl).append("chain/").append(chainId).append("/regions");

		WSHandler handler = new WSHandler(new RegionsParser(delegate));
		WebServiceManager.getInstance().getRequest(url.toString(), storeAPIKey, null, handler);
	}

	/**
	 * Only this overload encodes its text argument, passing the region through
	 * DataUtils.toUTF8EncodedString, and it adds no radius, unit or service query.
	 */
	public void findStores(String chainId, String region, int pageNumber, int pageSize, StoreLocatorDelegate delegate) {
		StringBuilder url = new StringBuilder(serviceUrl).append("chain/").append(chainId).append("/region/").append(
				DataUtils.toUTF8EncodedString(region)).append("/page/").append(pageNumber).append("/size/").append(pageSize);

		findStores(url.toString(), delegate);
	}

	/**
	 * Shared by every findStores overload, so changing the parser or headers here affects all four
	 * searches.
	 */
	private void findStores(String url, StoreLocatorDelegate delegate) {
		WSHandler handler = new WSHandler(new StoreParser(delegate));
		WebServiceManager.getInstance().getRequest(url, storeAPIKey, "application/json", handler);
	}

	public void getStoreDetails(String chainId, String storeId, StoreLocatorDelegate delegate) {

		StringBuilder url = new StringBuilder(serviceUrl).append("chain/").append(chainId).append("/storeid/").append(storeId);

		WSHandler handler = new WSHandler(new StoreDetailsParser(delegate));
		WebServiceManager.getInstance().getRequest(url.toString(), storeAPIKey, "application/json", handler);
	}

	/**
	 * String.replace swaps every occurrence of each bracketed placeholder in the template, and a
	 * null id makes replace throw.
	 */
	public void mapStoreToUser(String url, String chainID, String storeID, String userGUID, final WSCompletionHandler delegate) {

		url = url.replace("[chainid]", chainID).replace("[storeid]", storeID).replace("[customerguid]", userGUID);

		// method 0 is a GET request
		final VolleyCustomStringRequest volleyStringRequest = new VolleyCustomStringRequest(0, url, null,
				SupportWebServiceManager.httpHeaders(null, null, null), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The response body is ignored, and success is reported with both
						// arguments null.
						delegate.onRequestFinished(null, null);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Failure passes the Volley error, converted by SupportWebServiceManager,
						// as the second argument.
						delegate.onRequestFinished(null, SupportWebServiceManager.createWSErrorFromVolleyError(error));
					}
				});

		// Volley can cancel queued requests by tag, so this enum value identifies the request.
		volleyStringRequest.setTag(WebServiceRequestEnum.GET_STORE_MAP_TO_USER);

		// Queued on SupportWebServiceManager rather than WebServiceManager, with headers built
		// from three nulls and without the store key.
		SupportWebServiceManager.getInstance().addRequest(volleyStringRequest);
	}
}
