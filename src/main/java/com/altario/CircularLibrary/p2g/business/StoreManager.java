package com.altario.CircularLibrary.p2g.business;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.MwgService;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.p2g.data.StoreLocatorRegion;
import com.altario.CircularData.p2g.data.WSError;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ApplicationDatabaseAdapter;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.apis.WSManagerStoreApi;
import com.altario.access.webservice.p2g.callback.StoreLocatorDelegate;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class is responsible for the communication between the application and
 * the web-service for finding a store by zip code, postal code, city, etc.
 */
public final class StoreManager implements StoreLocatorDelegate {

	/**
	 * Pseudochain id used in store search requests.
	 */
	private final String mPseudochainId;

	/**
	 * The radius of the search. This value can be obtained from the user
	 * preferences.
	 */
	private String mStoreRadius;

	/**
	 * The array list of stores found by web service.
	 */
	private ArrayList<Store> storeList = new ArrayList<Store>();
	
	/**
	 * The list with db stores
	 */
	private ArrayList<Store> dbStores = new ArrayList<Store>();
	
	/**
	 * Static singleton.
	 */
	private static StoreManager mInstance = null;

	/**
	 * Reference to the application context.
	 */
	private final Context mContext;

	/**
	 * Store Locator service URL (GET).
	 */
	private static final String STORE_SERVICE_URL = ConfigurationManager
			.getInstance().getAppConfigValueForKey("StoreLocatorServiceURL");

	/**
	 * Chain ID
	 */
	public static final String CHAIN_ID = ConfigurationManager.getInstance()
			.getRetailerConfigValueForKey("ChainID");

	/**
	 * Key passed to the store service API.
	 */
	public static final String KEY_STORE_API = ConfigurationManager
			.getInstance().getWSConfigValueForKey("StoreApiKey");

	/**
	 * Default radius for finding a store in case the value is not obtained from
	 * user preferences.
	 */
	private static final String DEFAULT_RADIUS = "20";

	/**
	 * Reference to the store details of the store clicked from the list of
	 * stores. This value is needed when retrieving details for the sister store
	 * of this store.
	 */
	private Store clickedStore;

	/**
	 * The store set as favorite/my store.
	 */
	private Store mCurrentStore;

	/**
	 * The flag indicating the store details are retrieved for a sister store or
	 * not.
	 */
	private boolean retrievingSisterStore;

	/**
	 * Reference to an activity which has been continuously using the store
	 * manager for a long period of time.
	 * */
	private Class activityToBeResumed;

	/**
	 * The link for store fulfillment.
	 */
	private String storeFulfillmentLink;

	/**
	 * Array of store services (e.g. Shop2Gro, Uma).
	 */
	private String[] storeServices;

	/**
	 * The number of calls that have been performed in order to get the
	 * information from each service.
	 */
	private int numberOfStoreServiceCalls;

	/**
	 * The flag indicating the thread which inserts a list of stores into db
	 * (insertStoresThread) should stop.
	 */
	private boolean shouldStopInsertingStores;

	/**
	 * The thread which inserts a list of stores into db.
	 */
	private Thread insertStoresThread;
	
	/**
	 * The thread which insert stores retrieved from service into store list
	 */
	private Thread addStoresToStoreListThread;

	/**
	 * The array list of regions provided by store locator service.
	 */
	private ArrayList<StoreLocatorRegion> regionsList;

	/**
	 * Singleton.
	 * 
	 * @return
	 */
	public static StoreManager getInstance() {
		// Lazily created. The static fields read ConfigurationManager when the class is
		// initialized and the constructor reads it again, so configuration must be loaded before
		// the first use of this class.
		if (mInstance == null) {
			mInstance = new StoreManager();
		}
		return mInstance;
	}

	/**
	 * Constructor.
	 */
	private StoreManager() {
		mContext = DataUtils.getApplicationContext();
		mPseudochainId = ConfigurationManager.getInstance()
				.getRetailerConfigValueForKey("PseudoChainID");

		// check the build app config (DisableS2G key)
		if (ConfigurationManager.getInstance().getAppConfigValueForKey(
				"DisableS2G")
				.equalsIgnoreCase(Boolean.toString(false))) {
			String[] services = { "Shop2Gro", "Uma" };
			storeServices = services;
		} else {
			String[] services = { "Uma" };
			storeServices = services;
		}

		// the radius of search.
		if (!DataUtils.isNullOrEmpty(ConfigurationManager.getInstance()
				.getAppConfigValueForKey("StoreLocatorRadius"))) {
			// The radius saved in state config StoreRadius wins over the app config value. It is
			// read only when StoreLocatorRadius in app config is non-empty; otherwise
			// DEFAULT_RADIUS is used.
			if (DataUtils.isNullOrEmpty(ConfigurationManager.getInstance()
					.getStateConfigValueForKey("StoreRadius"))) {
				// if app config has the store radius
				mStoreRadius = ConfigurationManager.getInstance()
						.getAppConfigValueForKey("StoreLocatorRadius");
			} else {
				// if there is a saved store radius in state config
				mStoreRadius = ConfigurationManager.getInstance()
						.getStateConfigValueForKey("StoreRadius");
			}
		} else {
			mStoreRadius = DEFAULT_RADIUS;
		}
		// The API key and service URL are handed to the web service layer once, when the singleton
		// is built.
		WSManagerStoreApi.getInstance().setWebServiceCallParameters(
				KEY_STORE_API, STORE_SERVICE_URL);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// Methods
	// //////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the store locator radius from preferences.
	 * 
	 * @return
	 */
	public String getStoreRadius() {
		return mStoreRadius;
	}

	/**
	 * Changes the store radius.
	 * 
	 * @param storeRadius
	 */
	public void setStoreRadius(String storeRadius) {
		// storeRadius must not be null. An equal value skips the config write.
		if (!storeRadius.equals(mStoreRadius)) {
			// The new radius is written to app config, not to state config. A saved StoreRadius in
			// state config therefore still takes precedence in the constructor after a restart.
			mStoreRadius = storeRadius;

			// save into config
			ConfigurationManager
					.getInstance()
					.setAppConfigValue(
							"StoreLocatorRadius",
							storeRadius);
			ConfigurationManager.getInstance().saveAppConfig();
		}
	}

	/**
	 * Requests a store search by postal code.
	 * 
	 * @param postalCode
	 */
	public void requestStoreSearch(String postalCode) {
		numberOfStoreServiceCalls = 0;
		// A running insert thread checks this flag before each store and returns when it is true,
		// so a new search stops a stale insert. The flag is cleared when the next insert thread
		// starts.
		shouldStopInsertingStores = insertStoresThread != null &&
				insertStoresThread.isAlive();
		// delete all stores from db
		ApplicationDatabaseAdapter.getInstance().deleteAllStores();
		
		//clear the lists
		synchronized (storeList) {
			storeList.clear();
			dbStores.clear();
		}
		
		// One request goes to each service. Their responses reach getStoresFromService in any
		// order and are counted by numberOfStoreServiceCalls.
		for (String service : storeServices) {
			WSManagerStoreApi.getInstance().findStores(mPseudochainId,
					CHAIN_ID, postalCode, mStoreRadius,
					ConfigurationManager.getInstance()// distanceUnits
							.getRetailerConfigValueForKey("StoreLocatorUnitOfMeasure"),
					1, 32767, service, this);
		}
	}

	/**
	 * Requests a store search by current location.
	 * 
	 * @param currentLatitude
	 * @param currentLongitude
	 */
	public void requestStoreSearch(double currentLatitude,
			double currentLongitude) {
		numberOfStoreServiceCalls = 0;
		shouldStopInsertingStores = insertStoresThread != null &&
				insertStoresThread.isAlive();
		// delete all stores from db
		ApplicationDatabaseAdapter.getInstance().deleteAllStores();
		
		//clear the lists
		synchronized (storeList) {
			storeList.clear();
			dbStores.clear();
		}
		
		for (String service : storeServices) {
			WSManagerStoreApi.getInstance().findStores(mPseudochainId,
					CHAIN_ID, currentLatitude, currentLongitude, mStoreRadius,
					ConfigurationManager.getInstance()// distanceUnits
							.getRetailerConfigValueForKey("StoreLocatorUnitOfMeasure"),
					1, 32767, service, this);
		}
	}

	/**
	 * Requests a store search by city and region/state.
	 * 
	 * @param city
	 * @param regionCode
	 */
	public void requestStoreSearch(String city, String regionCode) {
		numberOfStoreServiceCalls = 0;
		shouldStopInsertingStores = insertStoresThread != null &&
				insertStoresThread.isAlive();
		// delete all stores from db
		ApplicationDatabaseAdapter.getInstance().deleteAllStores();
		
		//clear the lists
		synchronized (storeList) {
			storeList.clear();
			dbStores.clear();
		}
		
		// call the service for each type of store search
		String distanceUnits = ConfigurationManager.getInstance()
				.getRetailerConfigValueForKey("StoreLocatorUnitOfMeasure");
		for (String service : storeServices) {
			WSManagerStoreApi.getInstance().findStores(mPseudochainId,
					CHAIN_ID, city, regionCode, mStoreRadius, distanceUnits, 1,
					32767, service, this);
		}
	}

	/**
	 * Requests a store search in the given region, one page at a time.
	 * 
	 * @param regionCode
	 *            - region code
	 * @param startIndex
	 *            - the page number
	 * @param count
	 *            - the page size
	 */
	public void requestStoreSearch(String regionCode, int startIndex, int count) {
		// Unlike the other searches, this neither clears the lists, the database nor the
		// service-call counter.
		WSManagerStoreApi.getInstance().findStores(CHAIN_ID, regionCode,
				startIndex, count, this);
	}

	/**
	 * Notification from web service for all store information
	 * 
	 * @param stores
	 * @param responseCode
	 * @param logData
	 */
	@Override
	public void getStoresFromService(ArrayList<Store> stores, int responseCode,
			LogData logData, boolean shouldShowConnectionFailed) {

		// A 200 response counts as success only when no connection failure is flagged.
		if (responseCode == HttpURLConnection.HTTP_OK
				&& !shouldShowConnectionFailed) {

			// dbStores is populated only once every store service has responded
			if (numberOfStoreServiceCalls < storeServices.length - 1) {
				numberOfStoreServiceCalls++;
				addStoresToStoreList(stores, false);
			} else {
				numberOfStoreServiceCalls = 0;
				addStoresToStoreList(stores, true);
			}

		} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {

			LogManager.getInstance().logError(
					String.format("%d No content", responseCode),
					logData.getLine(), logData.getMethod());

			// the store list may still be filled by another service which
			// responded before this one
			if (numberOfStoreServiceCalls < storeServices.length - 1) {
				// update the number of service calls
				numberOfStoreServiceCalls++;
			} else {
				numberOfStoreServiceCalls = 0;
				// On the last response, a 404 is not treated as a failure when an earlier service
				// already filled storeList. Passing storeList as its own input adds nothing new,
				// because every entry matches itself by pseudostore id, but it still fills
				// dbStores and sends the ready broadcast.
				if (storeList.isEmpty()) {
					// delete the stores from the db if the store list is empty
					if (!ApplicationDatabaseAdapter.getInstance().fetchStoreList().isEmpty()) {
						ApplicationDatabaseAdapter.getInstance().deleteAllStores();
					}
					// if no stores found
					Intent intent = new Intent(BusinessConstants.NTF_STM_STORES_ERROR);
					intent.putExtra("Error code", responseCode);
					mContext.sendBroadcast(intent);
				} else {
					// there is a valid store list resulted from a previous service
					addStoresToStoreList(storeList, true);
				}
			}

		} else {
			String message;

			if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
				message = String.format("%d Bad request", responseCode);
			} else if (shouldShowConnectionFailed) {
				message = "No Internet connection";
			} else {
				message = String.format("%d Unexpected response code",
						responseCode);
			}

			LogManager.getInstance().logError(message, logData.getLine(),
					logData.getMethod());
			// Any other failure resets the counter and clears storeList even when other services
			// have not answered yet. Responses that arrive later start counting from zero again.
			numberOfStoreServiceCalls = 0;
			if (storeList != null) {
				synchronized (storeList) {
					storeList.clear();
				}
			}

			// delete all stores from the db
			if (!ApplicationDatabaseAdapter.getInstance().fetchStoreList()
					.isEmpty()) {
				ApplicationDatabaseAdapter.getInstance().deleteAllStores();
			}

			// notify that the request failed
			Intent intent = new Intent(
					BusinessConstants.NTF_STM_STORES_ERROR);
			intent.putExtra("Error code", responseCode);
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * Saves the given store as current store in the configuration.
	 * 
	 * @param currentStore
	 */
	public void setMyStore(Store currentStore) {

		mCurrentStore = currentStore;

		// save into config
		ConfigurationManager.getInstance().setStateConfigValue(
				"PseudoStoreId",
				currentStore.getPseudostoreId());


		ConfigurationManager.getInstance().setStateConfigValue(
				"StoreId",
				currentStore.getStoreId());


		ConfigurationManager.getInstance().saveStateConfig();

		// A new store requires its categories to be downloaded again.
		SpecialsListManager.getInstance().setDownloadCategoriesNeeded(true);

		// log
		StringBuffer params = new StringBuffer("<PseudoStoreId>")
				.append(currentStore.getPseudostoreId()).append("</PseudoStoreId>");
		// This exception is never thrown. It exists only so its stack trace can supply the line
		// number and method name for the log entry.
		Exception e = new Exception();
		LogManager.getInstance().logInfo(
				String.format(
						DataUtils.getApplicationContext().getResources()
								.getString(R.string.logMessage_281001), currentStore.getName()),
				BusinessConstants.LGM_EVENT_SET_STORE, params,
				e.getStackTrace()[0].getLineNumber(),
				new StringBuffer(getClass().getName()).append(" ")
						.append(e.getStackTrace()[0].getMethodName()),
				ConfigurationManager.getInstance().getAppConfigValueForKey(
						"StoreLocatorLoggingEnabled"));

		// notify UI
		Intent intent = new Intent(
				BusinessConstants.NTF_STM_MY_STORE_CHANGED);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Requests the store details and gets them with
	 * getStoreDetailsFromService, once the web service call has been performed.
	 * 
	 * @param storeId
	 */
	public void getStoreDetails(String storeId) {
		WSManagerStoreApi.getInstance().getStoreDetails(CHAIN_ID, storeId, this);
	}

	/**
	 * Gets the store details from the web service.
	 * 
	 * @param storeDetails
	 * @param responseCode
	 * @param logData
	 */
	@Override
	public void getStoreDetailsFromService(Store storeDetails,
			int responseCode, LogData logData, boolean shouldShowConnectionFailed) {

		if (responseCode == HttpURLConnection.HTTP_OK
				&& !shouldShowConnectionFailed) {
			// save the store information in the database
			ApplicationDatabaseAdapter.getInstance().saveStore(storeDetails);

			// set the store title and notify the view-controller
			if (retrievingSisterStore == false) {

				// set my store
				StoreManager.getInstance().setMyStore(storeDetails);
				if (!storeDetails.hasS2G() && storeDetails.hasSisterStore()) {
					// if the retrieved store doesn't have S2G but has a sister
					// store, we need to retrieve the sister store as well.
					for (MwgService service : storeDetails.getMwgServices()) {
						if (service.getName().equalsIgnoreCase(
								"S2GSisterStore")) {
							if (!DataUtils
									.isNullOrEmpty(ConfigurationManager
											.getInstance()
											.getStateConfigValueForKey(
													"StoreId"))) {

								// when the store is selected from the list of
								// stores, the clickedStore has value
								clickedStore = storeDetails;

							}
							retrievingSisterStore = true;
							// The sister store id is taken from the strid query parameter of the
							// S2GSisterStore service URI and then trimmed by
							// getSisterStoreIdFromUri.
							String sisterStoreID_s = Uri.parse(service.getUri())
									.getQueryParameter("strid");
							// from the sisterstore url, parse the sister store
							// id
							StoreManager.getInstance().getStoreDetails(
									getInstance().getSisterStoreIdFromUri(sisterStoreID_s));
							// Returning here holds back STORE_DETAILS_READY until the sister
							// store's details arrive. That second response enters the branch below
							// because retrievingSisterStore is now true.
							return;
						}
					}
				} else {
					Intent intent = new Intent(
							BusinessConstants.NTF_STM_STORE_DETAILS_READY);
					mContext.sendBroadcast(intent);
				}
			}
			// the store returned is the sister store
			if (retrievingSisterStore) {
				// The flag is cleared before broadcasting, so the next details response is handled
				// as a primary store again.
				retrievingSisterStore = false;
				// set the sister store information to the stores database
				setSisterStoreInformation(storeDetails);

				Intent intent = new Intent(
						BusinessConstants.NTF_STM_STORE_DETAILS_READY);
				intent.putExtra("Result list", storeDetails);
				mContext.sendBroadcast(intent);
			}

		} else {
			String message;
			if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
				message = String.format("%d Bad request", responseCode);
			} else if (shouldShowConnectionFailed) {
				message = "No Internet connection";
			} else {
				message = String.format("%d Unexpected response code",
						responseCode);
			}

			LogManager.getInstance().logError(message, logData.getLine(),
					logData.getMethod());

			if (retrievingSisterStore) {
				Intent intent = new Intent(
						BusinessConstants.NTF_STM_STORE_DETAILS_ERROR);
				mContext.sendBroadcast(intent);
			} else {
				Intent intent = new Intent(
						BusinessConstants.NTF_STM_STORE_DETAILS_ERROR);
				mContext.sendBroadcast(intent);
			}
			// The flag is cleared on every failure, so a failed sister lookup does not leave the
			// next response treated as a sister store.
			retrievingSisterStore = false;
		}
	}

	/**
	 * Get all available store locator regions for the chain.
	 */
	public void getRegions() {
		WSManagerStoreApi.getInstance().findRegions(this, CHAIN_ID);
	}

	/**
	 * Notification about the regions.
	 */
	@Override
	public void getRegionsFromService(ArrayList<StoreLocatorRegion> regions,
			int responseCode, LogData logData,
			boolean shouldShowConnectionFailed) {

		if (responseCode == HttpURLConnection.HTTP_OK) {
			regionsList = regions;
			Intent intent = new Intent(
					BusinessConstants.NTF_STM_REGIONS_READY);
			mContext.sendBroadcast(intent);
		} else {

			// A failed request empties the previous regions rather than keeping stale ones.
			if (regionsList != null) {
				regionsList.clear();
			}

			// notify that the request failed
			Intent intent = new Intent(
					BusinessConstants.NTF_STM_REGIONS_ERROR);
			mContext.sendBroadcast(intent);

			String message;
			if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
				message = String.format("%d Bad request", responseCode);
			} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				message = String.format("%d No content", responseCode);
			} else if (shouldShowConnectionFailed) {
				message = "No Internet connection";
			} else {
				message = String.format("%d Unexpected response code",
						responseCode);
			}

			LogManager.getInstance().logError(message, logData.getLine(),
					logData.getMethod());
		}
	}

	/**
	 * This method adds the retrieved list of stores received from service
	 * to a local list of stores. This method is called once for each store
	 * service call.
	 * @param retrievedStores - list of stores coming from service
	 * @param allStoresRetrieved - boolean showing if all store services
	 * have been called
	 */
	private void addStoresToStoreList(final ArrayList<Store> retrievedStores, final boolean allStoresRetrieved) {
		// Each service response gets its own thread, and each one merges into the shared
		// storeList. A store is matched by pseudostore id, so a store returned by more than one
		// service is kept once, and the copy added first wins.
		final Thread previousThread = addStoresToStoreListThread;
		addStoresToStoreListThread = new Thread(){
			public void run() {
				if (previousThread != null) {
					try {
						previousThread.join();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				synchronized (storeList) {
				if (!storeList.isEmpty()) {
					if (!retrievedStores.isEmpty()) {
						// check if the storeID is already in the store list
						for (Store newStore : retrievedStores) {
							boolean hasStore = false;
							for (Store s : storeList) {
								if (s.getPseudostoreId().equals(newStore.getPseudostoreId()))
									hasStore = true;
							}
							if (hasStore == false)
								storeList.add(newStore);
						}
					}
				} else if (!retrievedStores.isEmpty())
					// if storeList is empty, add all stores received from service
					storeList.addAll(retrievedStores);
				if (allStoresRetrieved) {
					//dbStores are all added at the end
					dbStores.addAll(storeList);
					mContext.sendBroadcast(new Intent(BusinessConstants.NTF_STM_STORES_READY));
					insertStoreList(dbStores);
				}
				}
				
			}
		};
		addStoresToStoreListThread.start();
	}
	
	/**
	 * Used for inserting stores into the database from dbStores.
	 */
	public void insertStoreList(final ArrayList<Store> storeList) {
		insertStoresThread = new Thread() {
			public void run() {
				Store dbStore;
				// check if there are stores in the db which are not in the list retrieved from API
				for (Store store : getmStores()) {
					if (!storeList.contains(store)) {
						// check for the case of my store
						if (!store.getPseudostoreId().equals(ConfigurationManager.getInstance().getStateConfigValueForKey("PseudoStoreId"))) {
							// if the store is not my store, delete the store from db
							ApplicationDatabaseAdapter.getInstance().deleteStore(store);
						}
						// if the store is my store, the distance property must be set to -1
						else {
							// A distance of -1 marks my store as outside the current search
							// results while keeping its row.
							store.setDistance(-1.0);
							ApplicationDatabaseAdapter.getInstance().updateStoreDistance(store);
						}
					}
				}
				// check if the store is already in the db. If so, update it with the API data.
				// If not, just save the store into db
				for (int i = 0; i < storeList.size(); i++) {
					// The flag is checked before each store, so stores already written before a
					// stop stay in the database.
					if (!shouldStopInsertingStores && insertStoresThread == this) {
						dbStore = ApplicationDatabaseAdapter.getInstance().fetchStore(storeList.get(i).getStoreId());
						if (dbStore != null) {
							// save the store properties
							ApplicationDatabaseAdapter.getInstance().updateStoreWithApiData(storeList.get(i));
						} else {
							// save store into db
							ApplicationDatabaseAdapter.getInstance().saveStore(storeList.get(i));
						}
					} else {
						//stop inserting into db because a new list has been received from service
						return;
					}
				}
			}
		};
		shouldStopInsertingStores = false;
		insertStoresThread.start();
	}
	
	/**
	 * Updates the store records in the database for the given user.
	 */
	public void mapStoreToUser() {
		String storeLocatorSaveUrl = ConfigurationManager.getInstance()
				.getAppConfigValueForKey("MapStoreToUserURL");
		String chainId = ConfigurationManager.getInstance()
				.getRetailerConfigValueForKey("ChainID");
		// mCurrentStore must be set, by setMyStore or getmCurrentStore, before this call. The
		// completion handler ignores both the response and the error.
		String storeId = mCurrentStore.getStoreId();
		String userGuid = ConfigurationManager.getInstance()
				.getStateConfigValueForKey("UserGuid");
		WSManagerStoreApi.getInstance().mapStoreToUser(storeLocatorSaveUrl,
				chainId, storeId, userGuid, new WSCompletionHandler() {

					// do nothing on the completion of the request
					@Override
					public void onRequestFinished(Object aResponse,
							WSError aError) {
						return;
					}
				});
	}

	/**
	 * Saves in the local storage information related to the sister store.
	 * 
	 * @param sisterStore
	 *            - contains information related to the sister store.
	 */
	public void setSisterStoreInformation(Store sisterStore) {

		// update the clickedStore with the sister store information
		clickedStore.setSisterStorePseudoId(sisterStore.getPseudostoreId());
		clickedStore.setSisterStoreId(sisterStore.getStoreId());

		// update the matching store from the list of stores
		for (Store store : storeList) {
			// The pseudostore id is compared here ignoring case, while the de-duplication in
			// addStoresToStoreList compares it exactly.
			if (store.getPseudostoreId().equalsIgnoreCase(
					clickedStore.getPseudostoreId())) {
				store.setSisterStorePseudoId(sisterStore
						.getPseudostoreId());
				store.setSisterStoreId(sisterStore.getStoreId());
			}
		}

		// update the sister store ID of the clicked store in the db
		ApplicationDatabaseAdapter.getInstance().updateSisterStoreId(
				clickedStore);
	}

	/**
	 * Returns the current store.
	 */
	public Store getmCurrentStore() {
		String currentStoreId = ConfigurationManager.getInstance()
				.getStateConfigValueForKey("StoreId");
		// With no StoreId saved, the last in-memory store is returned, which may be null.
		if (!DataUtils.isNullOrEmpty(currentStoreId)) {
			mCurrentStore = ApplicationDatabaseAdapter.getInstance().fetchStore(currentStoreId);
		}
		return mCurrentStore;
	}

	/**
	 * Returns the sister store of the current store.
	 */
	public Store getSisterStore() {
		// Requires a current store; a null from getmCurrentStore throws here.
		return ApplicationDatabaseAdapter.getInstance().fetchStore(getmCurrentStore().getSisterStoreId());
	}

	/**
	 * Returns the array of stores in the database.
	 */
	public ArrayList<Store> getmStores() {
		return ApplicationDatabaseAdapter.getInstance().fetchStoreList();
	}

	/**
	 * Return the array of stores got from web service.
	 */
	public ArrayList<Store> getManagerStoresList() {
		return storeList;
	}

	/**
	 * Clears the store list
	 */
	public void clearStoreList() {
		if (storeList != null && !storeList.isEmpty()) {
			storeList.clear();
		}
	}

	/**
	 * Returns the link for store fulfillment.
	 * 
	 * @return
	 */
	public String getStoreFulfillmentLink() {
		return storeFulfillmentLink;
	}

	/**
	 * Sets the link for the store fulfillment.
	 * 
	 * @param storeFulfillmentLink
	 */
	public void setStoreFulfillmentLink(String storeFulfillmentLink) {
		this.storeFulfillmentLink = storeFulfillmentLink;
	}

	/**
	 * Sets if the sister store is currently retrieved.
	 */
	public void setRetrievingSisterStore(boolean retrievingSisterStore) {
		this.retrievingSisterStore = retrievingSisterStore;
	}

	/**
	 * Sets the store which has been clicked in the list of stores.
	 */
	public void setClickedStore(Store clickedStore) {
		this.clickedStore = clickedStore;
	}

	/**
	 * Gets the activity which is expected to call methods from the StoreManager
	 * in more than one screen.
	 * 
	 * @return
	 */
	public Class getActivityToBeResumed() {
		return activityToBeResumed;
	}

	/**
	 * Sets the activity which is expected to call methods from the StoreManager
	 * in more than one screen.
	 * 
	 * @param activityToBeResumed
	 */
	public void setActivityToBeResumed(Class activityToBeResumed) {
		this.activityToBeResumed = activityToBeResumed;
	}

	/**
	 * Removes the first run of four alphanumeric characters from the given
	 * value and returns the rest.
	 */
	public String getSisterStoreIdFromUri(String storeUri) {
		 // Any four consecutive letters or digits match; find() takes the leftmost such run.
		 String regex = "[0-9a-zA-Z]{4}";
		 String matchedPrefix = "";
		 	      
	     Matcher matcher = Pattern.compile(regex).matcher(storeUri);
	     if (matcher.find()) {
	    	 matchedPrefix = matcher.group(0);
	     }
		
		// replaceFirst removes only the first occurrence of the matched text. For example,
		// "ab12cd34" matches "ab12" and returns "cd34", while "ab12xab12" returns "xab12".
		// storeUri must not be null, since the matcher is built on it.
		return storeUri.replaceFirst(Pattern.quote(matchedPrefix), "");
	}

}
