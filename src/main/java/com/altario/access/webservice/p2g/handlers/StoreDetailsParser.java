/*
 * Turns one store's JSON details reply into a Store and hands it to a StoreLocatorDelegate through
 * getStoreDetailsFromService. handleResponse saves the HTTP status in the inherited responseCode.
 * On a 200 it runs parse; on any other status it reports that status with a LogData. parse fills
 * the ids, the service names, the MwgServices and the Store section, then makes one delegate call.
 * A JSONException from parse goes to connectionFailed, which reports with the last flag true,
 * while a non-200 status reports with it false.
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

public class StoreDetailsParser extends JSONParser {

	private static final String CHAIN_ID_TAG = "ChainId";
	private static final String STORE_ID_TAG = "StoreId";
	private static final String PSEUDO_STORE_ID_TAG = "PseudoStoreId";
	private static final String SERVICES_TAG = "Services";
	private static final String NAME_TAG = "Name";
	private static final String MWG_SERVICES_TAG = "MwgServices";
	private static final String SERVICE_NAME_TAG = "ServiceName";
	private static final String URI_TAG = "Uri";
	private static final String SECTIONS_TAG = "Sections";
	private static final String TYPE_IDENTIFIER_TAG = "TypeIdentifier";
	private static final String SCHEDULE_TAG = "Schedule";
	private static final String PHONE_TAG = "Phone";
	private static final String ADDRESS_TAG = "Address";
	private static final String ADDRESS_1_TAG = "Address1";
	private static final String CITY_TAG = "City";
	private static final String STATE_TAG = "State";
	private static final String POSTAL_CODE_TAG = "PostalCode";
	private static final String LATITUDE_TAG = "Latitude";
	private static final String LONGITUDE_TAG = "Longitude";
	private StoreLocatorDelegate delegate;

	public StoreDetailsParser(StoreLocatorDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		// The status is saved before branching so that parse and connectionFailed, which both pass
		// responseCode to the delegate, report this same value.
		responseCode = response.getStatusLine().getStatusCode();
		if (responseCode == 200) {
			try {
				parse(response);
			} catch (JSONException e) {
				// A malformed body, or a required key that is missing, makes org.json throw; the
				// delegate then gets a null store. An IOException from reading the body is not
				// caught here and leaves this method.
				this.connectionFailed();
				e.printStackTrace();
			}
		} else {
			// This Exception is never thrown. Element 0 of its stack trace is this method's own
			// frame, which gives the line number and the method name stored in LogData after the
			// class name and a space.
			Exception e = new Exception();
			LogData logData = new LogData(null,
					e.getStackTrace()[0].getLineNumber(), new StringBuffer(
							getClass().getName()).append(" ").append(
									e.getStackTrace()[0].getMethodName()));
			delegate.getStoreDetailsFromService(null, responseCode, logData,
					false);
		}
	}

	@Override
	public void parse(HttpResponse httpResponse) throws JSONException,
	IOException {
		// The whole body must be one JSON object, or the constructor throws JSONException.
		JSONObject baseObject = new JSONObject(read(httpResponse.getEntity()
				.getContent()));
		Store store = new Store();

		if (baseObject.has(CHAIN_ID_TAG)) {
			store.setChainId(baseObject.getString(CHAIN_ID_TAG));
		}
		if (baseObject.has(STORE_ID_TAG)) {
			store.setStoreId(baseObject.getString(STORE_ID_TAG));
		}
		if (baseObject.has(PSEUDO_STORE_ID_TAG)) {
			store.setPseudostoreId(baseObject.getString(PSEUDO_STORE_ID_TAG));
		}

		// Checking isNull as well as has lets an explicit JSON null skip the list instead of
		// throwing. Each entry must be an object with a Name, or the whole reply fails.
		if (baseObject.has(SERVICES_TAG)
				&& !baseObject.isNull(SERVICES_TAG)) {
			JSONArray servicesArray = baseObject
					.getJSONArray(SERVICES_TAG);
			ArrayList<String> services = new ArrayList<String>();

			for (int i = 0; i < servicesArray.length(); i++) {
				JSONObject serviceJSONObject = servicesArray
						.getJSONObject(i);
				services.add(serviceJSONObject.getString(NAME_TAG));				
			}
			store.setServices(services);
		}

		if (baseObject.has(MWG_SERVICES_TAG)
				&& !baseObject.isNull(MWG_SERVICES_TAG)) {
			JSONArray mwgServicesArray = baseObject
					.getJSONArray(MWG_SERVICES_TAG);
			ArrayList<MwgService> mwgServices = new ArrayList<MwgService>();

			for (int j = 0; j < mwgServicesArray.length(); j++) {
				JSONObject mwgServiceJSONObject = mwgServicesArray
						.getJSONObject(j);

				MwgService mwgService = new MwgService();
				if (mwgServiceJSONObject.has(SERVICE_NAME_TAG)) {
					mwgService.setName(mwgServiceJSONObject
							.getString(SERVICE_NAME_TAG));

					// The comparisons ignore case and only ever set the flags to true, so
					// "SHOP2GRO" alone sets hasS2G. An entry without ServiceName is still added
					// and carries only its Uri.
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

		if (baseObject.has(SECTIONS_TAG)
				&& !baseObject.isNull(SECTIONS_TAG)) {
			JSONArray sectionsArray = baseObject
					.getJSONArray(SECTIONS_TAG);

			for (int i = 0; i < sectionsArray.length(); i++) {

				JSONObject sectionJSONObject = sectionsArray
						.getJSONObject(i);
				// If two sections match "Store" (in any case), the later one overwrites the name,
				// hours, phone and coordinates taken from the first.
				if (sectionJSONObject
						.has(TYPE_IDENTIFIER_TAG)
						&& sectionJSONObject
						.getString(TYPE_IDENTIFIER_TAG)
						.equalsIgnoreCase("Store")) {

					// Unlike the address parts, Name, Schedule, Phone, Latitude and Longitude are
					// read with no has check, so a missing one throws and the reply ends in
					// connectionFailed.
					store.setName(sectionJSONObject
							.getString(NAME_TAG));
					store.setHours(sectionJSONObject
							.getString(SCHEDULE_TAG));
					store.setPhone(sectionJSONObject
							.getString(PHONE_TAG));

					if (sectionJSONObject.has(ADDRESS_TAG)
							&& !sectionJSONObject.isNull(ADDRESS_TAG)) {
						JSONObject addressJSONObject = sectionJSONObject
								.getJSONObject(ADDRESS_TAG);
						if (addressJSONObject.has(ADDRESS_1_TAG)) {
							store.setAddress(addressJSONObject
									.getString(ADDRESS_1_TAG));
						}
						if (addressJSONObject.has(CITY_TAG)) {
							store.setCity(addressJSONObject
									.getString(CITY_TAG));
						}
						if (addressJSONObject.has(STATE_TAG)) {
							store.setState(addressJSONObject
									.getString(STATE_TAG));
						}
						if (addressJSONObject
								.has(POSTAL_CODE_TAG)) {
							store.setZipCode(addressJSONObject
									.getString(POSTAL_CODE_TAG));
						}
					}
					store.setLatitude(sectionJSONObject
							.getDouble(LATITUDE_TAG));
					store.setLongitude(sectionJSONObject
							.getDouble(LONGITUDE_TAG));
				}
			}
		}
		// A reply with none of the optional keys still delivers a Store, with only its defaults,
		// null LogData and the flag false.
		delegate.getStoreDetailsFromService(store, responseCode, null, false);
	}

	@Override
	public void connectionFailed() {
		Exception e = new Exception();
		LogData logData = new LogData(
				null,
				e.getStackTrace()[0].getLineNumber(),
				new StringBuffer(getClass().getName()).append(" ").append(
						e.getStackTrace()[0].getMethodName()));
		delegate.getStoreDetailsFromService(null, responseCode, logData, true);
	}
}
