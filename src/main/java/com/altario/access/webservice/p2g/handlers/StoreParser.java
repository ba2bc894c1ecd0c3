/*
 * Parses a JSON store search reply into a list of Store objects and passes it to a
 * StoreLocatorDelegate through getStoresFromService. handleResponse saves the HTTP status in
 * responseCode. On a 200 it runs parse; otherwise it reports the status with a LogData. parse
 * walks the Stores array, copies each field only when its key is present, and ends with one
 * delegate call. A JSONException becomes a connectionFailed report with the last flag true.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.MwgService;
import com.altario.CircularData.p2g.data.Store;
import com.altario.access.webservice.JSONParser;
import com.altario.access.webservice.p2g.callback.StoreLocatorDelegate;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreParser extends JSONParser {

	private static final String STORES_TAG = "Stores";
	private static final String CHAIN_ID_TAG = "ChainId";
	private static final String STORE_ID_TAG = "StoreId";
	private static final String PSEUDO_STORE_ID_TAG = "PseudoStoreId";
	private static final String NAME_TAG = "Name";
	private static final String SCHEDULE_TAG = "Schedule";
	private static final String ADDRESS_TAG = "Address";
	private static final String ADDRESS_1_TAG = "Address1";
	private static final String CITY_TAG = "City";
	private static final String STATE_TAG = "State";
	private static final String POSTAL_CODE_TAG = "PostalCode";
	private static final String PHONE_TAG = "Phone";
	private static final String MWG_SERVICES_TAG = "MwgServices";
	private static final String SERVICE_NAME_TAG = "ServiceName";
	private static final String URI_TAG = "Uri";
	private static final String DISTANCE_TAG = "Distance";
	private static final String LATITUDE_TAG = "Latitude";
	private static final String LONGITUDE_TAG = "Longitude";
	private StoreLocatorDelegate delegate;
	/**
	 * This is assigned only when the reply holds a non-null Stores array. Otherwise it keeps its
	 * earlier value, which is null for a new parser, and the delegate receives that value.
	 */
	private ArrayList<Store> stores;
	/**
	 * A new list is made for each store that has MwgServices, so no two stores share one. A store
	 * without MwgServices keeps the Store default.
	 */
	ArrayList<MwgService> mwgServices;

	public StoreParser(StoreLocatorDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		responseCode = response.getStatusLine().getStatusCode();
		if (responseCode == 200) {
			try {
				parse(response);
			} catch (JSONException e) {
				// A JSONException anywhere in the array discards the stores parsed so far; the
				// delegate receives null with the failure flag.
				this.connectionFailed();
				e.printStackTrace();
			}
		} else {
			// Element 0 of this never-thrown Exception's stack trace is handleResponse itself, so
			// LogData records this line and method name.
			Exception e = new Exception();
			LogData logData = new LogData(null,
					e.getStackTrace()[0].getLineNumber(), new StringBuffer(
							getClass().getName()).append(" ").append(
									e.getStackTrace()[0].getMethodName()));
			delegate.getStoresFromService(null, responseCode, logData, false);
		}
	}

	@Override
	public void parse(HttpResponse httpResponse) throws JSONException,
	IOException {
		JSONObject baseObject = new JSONObject(read(httpResponse.getEntity()
				.getContent()));
		JSONObject storeJSONObject;
		if (baseObject.has(STORES_TAG) && !baseObject.isNull(STORES_TAG)) {
			JSONArray storesArray = baseObject.getJSONArray(STORES_TAG);
			stores = new ArrayList<Store>();

			for (int i = 0; i < storesArray.length(); i++) {
				storeJSONObject = storesArray.getJSONObject(i);
				Store store = new Store();
				// Every key here is guarded by has, so an object with none of them still becomes
				// an empty Store in the list. Each array entry must be an object, or getJSONObject
				// throws.
				if (storeJSONObject.has(CHAIN_ID_TAG)) {
					store.setChainId(storeJSONObject.getString(CHAIN_ID_TAG));
				}
				if (storeJSONObject.has(STORE_ID_TAG)) {
					store.setStoreId(storeJSONObject.getString(STORE_ID_TAG));
				}
				if (storeJSONObject.has(PSEUDO_STORE_ID_TAG)) {
					store.setPseudostoreId(storeJSONObject
							.getString(PSEUDO_STORE_ID_TAG));
				}
				if (storeJSONObject.has(NAME_TAG)) {
					store.setName(storeJSONObject.getString(NAME_TAG));
				}
				if (storeJSONObject.has(MWG_SERVICES_TAG)
						&& !storeJSONObject.isNull(MWG_SERVICES_TAG)) {
					JSONArray mwgServicesArray = storeJSONObject
							.getJSONArray(MWG_SERVICES_TAG);
					mwgServices = new ArrayList<MwgService>();

					for (int j = 0; j < mwgServicesArray.length(); j++) {
						JSONObject mwgServiceJSONObject = mwgServicesArray
								.getJSONObject(j);

						MwgService mwgService = new MwgService();
						if (mwgServiceJSONObject.has(SERVICE_NAME_TAG)) {
							mwgService.setName(mwgServiceJSONObject
									.getString(SERVICE_NAME_TAG));

							// Case is ignored, and flags are only raised, so a store listing
							// "shop2gro" and "S2GSISTERSTORE" gets both flags.
							if (mwgServiceJSONObject
									.getString(SERVICE_NAME_TAG)
									.equalsIgnoreCase("Shop2Gro")) {
								store.setHasS2G(true);
							}
							if (mwgServiceJSONObject
									.getString(SERVICE_NAME_TAG)
									.equalsIgnoreCase("S2GSisterStore")) {
								store.setHasSisterStore(true);
							}
						}
						if (mwgServiceJSONObject.has(URI_TAG)) {
							mwgService.setUri(mwgServiceJSONObject
									.getString(URI_TAG));
						}
						mwgServices.add(mwgService);
					}
					store.setMwgServices(mwgServices);
				}
				if (storeJSONObject.has(SCHEDULE_TAG)) {
					store.setHours(storeJSONObject.getString(SCHEDULE_TAG));
				}
				if (storeJSONObject.has(ADDRESS_TAG)
						&& !storeJSONObject.isNull(ADDRESS_TAG)) {
					JSONObject addressJSONObject = storeJSONObject
							.getJSONObject(ADDRESS_TAG);
					if (addressJSONObject.has(ADDRESS_1_TAG)) {
						store.setAddress(addressJSONObject
								.getString(ADDRESS_1_TAG));
					}
					if (addressJSONObject.has(CITY_TAG)) {
						store.setCity(addressJSONObject.getString(CITY_TAG));
					}
					if (addressJSONObject.has(STATE_TAG)) {
						store.setState(addressJSONObject.getString(STATE_TAG));
					}
					if (addressJSONObject.has(POSTAL_CODE_TAG)) {
						store.setZipCode(addressJSONObject
								.getString(POSTAL_CODE_TAG));
					}
				}
				if (storeJSONObject.has(PHONE_TAG)) {
					store.setPhone(storeJSONObject.getString(PHONE_TAG));
				}
				// Distance also checks isNull, so a JSON null leaves it unset. Latitude and
				// Longitude only check presence, so a null there makes getDouble throw and the
				// whole reply fails.
				if (storeJSONObject.has(DISTANCE_TAG)
						&& !storeJSONObject.isNull(DISTANCE_TAG)) {
					store.setDistance(storeJSONObject.getDouble(DISTANCE_TAG));
				}
				if (storeJSONObject.has(LATITUDE_TAG)) {
					store.setLatitude(storeJSONObject.getDouble(LATITUDE_TAG));
				}
				if (storeJSONObject.has(LONGITUDE_TAG)) {
					store.setLongitude(storeJSONObject
							.getDouble(LONGITUDE_TAG));
				}
				// Stores are appended in array order, so the delegate sees them in the order the
				// server sent them.
				stores.add(store);
			}
		}
		delegate.getStoresFromService(stores, responseCode, null, false);
	}

	@Override
	public void connectionFailed() {
		Exception e = new Exception();
		LogData logData = new LogData(
				null,
				e.getStackTrace()[0].getLineNumber(),
				new StringBuffer(getClass().getName()).append(" ").append(
						e.getStackTrace()[0].getMethodName()));
		// The null list and the true flag set this path apart from the non-200 path, which passes
		// false.
		delegate.getStoresFromService(null, responseCode, logData, true);
	}
}
