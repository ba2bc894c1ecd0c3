/*
 * Keeps one shared in-memory copy of the user's shopping list, grouped into named sections, and
 * keeps the local database and a remote list service in step with it. Each request to
 * WSManagerShoppingListApi passes this object as the delegate, and its result arrives later in the
 * matching callback method, which updates the database and tells the UI through broadcast intents.
 * Product changes are saved locally first with a dirty bit, then sent to the server;
 * submitItemsList pushes every dirty product, then startShoppingListDownload fetches the list and
 * mergeOnlineListWithLocalList reconciles it. createShoppingList followed by
 * getAllShoppingListsCallback stores the ShoppingListId that every later request reads from state
 * config. Requests that need a signed-in user broadcast "signInNeeded" instead, and some of them
 * queue themselves in SignInManager first.
 */
package com.altario.CircularLibrary.p2g.business;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.PointValue;
import com.altario.CircularData.p2g.data.Product;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.ShoppingListData;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularData.p2g.data.Transaction;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ApplicationDatabaseAdapter;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.access.persistence.FileManager;
import com.altario.access.webservice.p2g.apis.WSManagerDigitalCouponsApi;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi;
import com.altario.access.webservice.p2g.callback.ShoppingListDelegate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Serves as both caller and ShoppingListDelegate: every request method passes this (or
 * getInstance(), the same object) so the web service reports back to the callbacks below.
 */
public final class ShoppingListManager implements ShoppingListDelegate {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ShoppingListManager instance;
    /**
     * These static values are read from ConfigurationManager once, when the class is first
     * initialised, so later configuration changes do not reach them.
     */
    private static final String SHOPPING_LIST_SERVICE_URL = ConfigurationManager.getInstance().getAppConfigValueForKey("ShoppingListsServiceURL");
    private static final String KEY_SHOPPING_LIST_API = ConfigurationManager.getInstance().getWSConfigValueForKey("ShoppingListApiKey");
    private static final String LIST_NAME = ConfigurationManager.getInstance().getRetailerConfigValueForKey("ListName");
    private static final String CHAIN_ID = ConfigurationManager.getInstance().getRetailerConfigValueForKey("ChainID");
    private static final String KEY_COUPONS_API = ConfigurationManager.getInstance().getWSConfigValueForKey("CouponsApiKey");
    private static final String COUPONS_SERVICE_URL = ConfigurationManager.getInstance().getAppConfigValueForKey("CouponsServiceURL");
    private static final String EMAIL_SUBJECT = ConfigurationManager.getInstance().getRetailerConfigValueForKey("EmailSubject");
    /**
     * Compared with Coupon.getIsRemovable using equalsIgnoreCase, so "true" and "TRUE" also count
     * as removable.
     */
    private static final String COUPON_IS_REMOVABLE= "True";
    /**
     * Written by updateShoppingList from params[0] and read in submitItemsListCallback: true
     * downloads the list again after a successful submit, false only broadcasts
     * NTF_SLM_PRODUCTS_READY.
     */
    private boolean refreshSl;
    /**
     * Records which bulk delete ran last (true for checked-off only); it is exposed through
     * isDeleteOnlyCheckedOff.
     */
    private boolean deleteOnlyCheckedOff;
    private boolean checkedOffSection;
    /**
     * Holds the device clock time taken in updateShoppingList or updateDate; isProductValid
     * compares end dates with it, and while it is null every product is judged invalid.
     */
    private Date serverTime;
    /**
     * Number of removable coupons found by the last bulk delete; a nonzero value means that delete
     * went through DigitalCouponManager instead of the product path.
     */
    private int removableCouponsCount;
    private final Context context;
    private ArrayList<String> sortedSLItemsTypes;
    /**
     * Section name to items, in the order the database fetch returned them;
     * readSLItemsFromDatabase clears the current map and then replaces it, so a caller still
     * holding the old map sees it emptied, not refreshed.
     */
    private LinkedHashMap<String, ArrayList<ShoppingListItem>> shoppingListItemsMap;
    /**
     * Section name to rewards, each section sorted by name in readRewardsFromDatabase.
     */
    private LinkedHashMap<String,ArrayList<Reward>> rewardsMap;
    /**
     * Filled on the first getShoppingListCategories call and then reused without rereading the
     * database.
     */
    private ArrayList<Category> slCategories;
    private boolean hasModified;
    private Reward selectedReward;
    /**
     * Only stored and returned through its getter and setter in this class.
     */
    private ArrayList<ShoppingListItem> shoppingListItemArrayList;

    private ShoppingListManager() {
        refreshSl=true;
        checkedOffSection=false;
        // The application context is used for every broadcast and resource string sent from this
        // object.
        context = DataUtils.getApplicationContext();
        shoppingListItemsMap = new LinkedHashMap<>();
        rewardsMap = new LinkedHashMap<>();
        shoppingListItemArrayList = new ArrayList<>();

        //Set the retrieve online shopping list web service details
        WSManagerShoppingListApi.getInstance().setWebServiceCallParameters(KEY_SHOPPING_LIST_API, SHOPPING_LIST_SERVICE_URL);
        // The coupons API receives its key and URL here, once, when the singleton is built.
        WSManagerDigitalCouponsApi.getWebServiceCallParameters(KEY_COUPONS_API, COUPONS_SERVICE_URL);

        // Fixed order of item source names, returned as-is by getSortedSLItemsTypes;
        // "CustomerDefined" and "Recipe" match the source values used by addTextProduct and
        // setCheckedStatus.
        sortedSLItemsTypes = new ArrayList<>();
        sortedSLItemsTypes.add("CustomerDefined");
        sortedSLItemsTypes.add("Circular");
        sortedSLItemsTypes.add("ShoppingApp");
        sortedSLItemsTypes.add("DigitalCoupons");
        sortedSLItemsTypes.add("Coupons");
        sortedSLItemsTypes.add("Recipe");
        sortedSLItemsTypes.add("Rewards");
    }

    /**
     * Not synchronised; the first caller creates the instance, which also configures both web
     * service APIs in the constructor.
     */
    public static ShoppingListManager getInstance() {
        if(instance == null) {
            instance = new ShoppingListManager();
        }
        return instance;
    }

    /**
     * With refresh false this returns whatever map is cached, which is empty until some method has
     * read the database.
     */
    public LinkedHashMap<String, ArrayList<ShoppingListItem>> getSLItemsMap(boolean refresh) {
        if(refresh) {
            readSLItemsFromDatabase();
        }
        return shoppingListItemsMap;
    }

    /**
     * With refresh false this returns the cached rewards map, which stays empty until a read or
     * addRewardsToRL has run.
     */
    public LinkedHashMap<String, ArrayList<Reward>> getRewardsMap(boolean refresh) {
        if(refresh) {
            readRewardsFromDatabase();
        }
        return rewardsMap;
    }


    /**
     * Read shopping list items from database and fill the shoppingListItemsMap
     */
    private LinkedHashMap<String, ArrayList<ShoppingListItem>> readSLItemsFromDatabase() {
        // Clearing before reassigning empties the map object that earlier callers of getSLItemsMap
        // may still hold.
        shoppingListItemsMap.clear();
        shoppingListItemsMap = ApplicationDatabaseAdapter.getInstance().fetchShoppingList();
        return shoppingListItemsMap;
    }

    /**
     * Read rewards from the database, sorted by name in each section
     */
    private LinkedHashMap<String, ArrayList<Reward>> readRewardsFromDatabase() {
        rewardsMap.clear();
        rewardsMap = ApplicationDatabaseAdapter.getInstance().fetchRewards();

        // Sorting uses String.compareTo, which is case-sensitive: "Zucchini" sorts before "apple"
        // because uppercase letters have lower code points.
        for (String key : rewardsMap.keySet()) {
            Collections.sort(rewardsMap.get(key), new Comparator<Reward>() {
                @Override
                public int compare(Reward lhs, Reward rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
        }

        return rewardsMap;
    }

    /**
     * The list name and chain id come from retailer config and the user GUID from state config;
     * the outcome arrives in createShoppingListCallback.
     */
    public void createShoppingList() {
    	WSManagerShoppingListApi.getInstance().setWebServiceCallParameters(KEY_SHOPPING_LIST_API, SHOPPING_LIST_SERVICE_URL);
    	WSManagerShoppingListApi.getInstance().createShoppingList(this, LIST_NAME, CHAIN_ID,
    			ConfigurationManager.getInstance().getStateConfigValueForKey("UserGuid"));
    }

	@Override
	public void createShoppingListCallback(ShoppingListData shoppingList, int responseCode, LogData logData, boolean connectionFailed) {
		// The ShoppingListData passed in is not used; on success the list id is learned by
		// fetching all lists instead.
		String errorLogMessage = "";

		//Shopping list created successfully
		if(responseCode == 200 && !connectionFailed) {
			//Try to retrieve the shopping list ID
			WSManagerShoppingListApi.getInstance().setWebServiceCallParameters(KEY_SHOPPING_LIST_API, SHOPPING_LIST_SERVICE_URL);
			WSManagerShoppingListApi.getInstance().getAllShoppingLists(this, ConfigurationManager.getInstance().getStateConfigValueForKey("UserGuid"));
		}
		else {
			// Response codes are tested before connectionFailed, so a failed connection is only
			// reported as such when the code is not 400, 404 or 409.
			if(responseCode == 400) {
				context.sendBroadcast(new Intent(BusinessConstants.NTF_SLM_CREATE_SL_ERROR));
				errorLogMessage = "%d Bad request";
				errorLogMessage = String.format(errorLogMessage, responseCode);
			}
			else if(responseCode == 404) {
				context.sendBroadcast(new Intent(BusinessConstants.NTF_SLM_CREATE_SL_ERROR));
				errorLogMessage = "Resource not found";
			}
			else if(responseCode == 409) {
				//The shopping list already exists, retrieve its ID
				WSManagerShoppingListApi.getInstance().setWebServiceCallParameters(KEY_SHOPPING_LIST_API, SHOPPING_LIST_SERVICE_URL);
				// A 409 means a list already exists, so it is looked up the same way as after a
				// successful create; this is the only failure branch that both logs an error and
				// goes on, and it broadcasts no error.
				WSManagerShoppingListApi.getInstance().getAllShoppingLists(this, ConfigurationManager.getInstance().getStateConfigValueForKey("UserGuid"));
				errorLogMessage = "%d Conflict";
				errorLogMessage = String.format(errorLogMessage, responseCode);
			}
			else if(connectionFailed) {
				context.sendBroadcast(new Intent(BusinessConstants.NTF_SLM_CREATE_SL_ERROR));
				errorLogMessage = "No Internet connection";
			}
			else {
				context.sendBroadcast(new Intent(BusinessConstants.NTF_SLM_CREATE_SL_ERROR));
				errorLogMessage = "%d Unexpected response code";
				errorLogMessage = String.format(errorLogMessage, responseCode);
			}

			// Every failure branch reaches this log call, so logData must be non-null whenever the
			// request did not succeed.
			LogManager.getInstance().logError(errorLogMessage, logData.getLine(), logData.getMethod());
        }
    }

	@Override
	public void getAllShoppingListsCallback(ArrayList<ShoppingListData> shoppingLists, int responseCode, LogData logData, boolean connectionFailed) {
		String errorLogMessage = "";
		
		if(responseCode == 200 && !connectionFailed) {
			// Stays empty when no list name matches LIST_NAME, and that empty id is still saved
			// and NTF_SLM_CREATE_SL_DONE still broadcast.
			String sl_id = "";

			for (ShoppingListData shoppingListData: shoppingLists) {
				// The loop does not stop at a match, so with two lists named "Groceries" and
				// "groceries" the id of the later one in the response is kept.
				if (shoppingListData.getName().equalsIgnoreCase(LIST_NAME)) {
					sl_id = shoppingListData.getId();
				}
			}

			// saveStateConfig persists the id so later requests and app restarts read the same
			// ShoppingListId.
			ConfigurationManager.getInstance().setStateConfigValue("ShoppingListId", sl_id);
			ConfigurationManager.getInstance().saveStateConfig();
			context.sendBroadcast(new Intent(BusinessConstants.NTF_SLM_CREATE_SL_DONE));
		}
		else {
			context.sendBroadcast(new Intent(BusinessConstants.NTF_SLM_CREATE_SL_ERROR));
			
			if(responseCode == 400) {
				errorLogMessage = "%d Bad request";
				errorLogMessage = String.format(errorLogMessage, responseCode);
			}
			else if(responseCode == 404) {
				errorLogMessage = "%d No content";
				errorLogMessage = String.format(errorLogMessage, responseCode);
			}
			else if(connectionFailed) {
				errorLogMessage = "No Internet connection";
			}
			else {
				errorLogMessage = "%d Unexpected response code";
				errorLogMessage = String.format(errorLogMessage, responseCode);
			}

			LogManager.getInstance().logError(errorLogMessage, logData.getLine(), logData.getMethod());
		}
	}

    /**
     * Start retrieving the items from the shopping list
     */
    public void startShoppingListDownload() {
    	// The local list is loaded first so that getShoppingListCallback can compare the server
    	// items against it in mergeOnlineListWithLocalList.
    	if(SignInManager.getInstance().isUserSignedIn()) {
    		//Request the shopping list products
    		readSLItemsFromDatabase();

            String _shoppingListId = ConfigurationManager.getInstance().getStateConfigValueForKey("ShoppingListId");
            String _storeId = ConfigurationManager.getInstance().getStateConfigValueForKey("StoreId");
            String _defaultStoreId = ConfigurationManager.getInstance().getRetailerConfigValueForKey("DefaultStoreId");
            WSManagerShoppingListApi.getInstance().setWebServiceCallParameters(KEY_SHOPPING_LIST_API, SHOPPING_LIST_SERVICE_URL);

            //Choose the storeID that should be used to retrieve the shopping list
            if (StoreManager.getInstance().getmCurrentStore() != null) {
                WSManagerShoppingListApi.getInstance().getShoppingList(this, _storeId, _shoppingListId,
                        ConfigurationManager.getInstance().getStateConfigValueForKey("UserGuid"));
            } else {
                WSManagerShoppingListApi.getInstance().getShoppingList(this, _defaultStoreId, _shoppingListId,
                        ConfigurationManager.getInstance().getStateConfigValueForKey("UserGuid"));
            }
    	}
    	else {
    		// The hold list is cleared so only this call is kept; DataUtils.getMethodName(2)
    		// supplies the method name stored in MethodInfo, with no parameters.
    		SignInManager.getInstance().getInvokedHoldMethodsList().clear();
    		
    		SignInManager.getInstance().getInvokedHoldMethodsList().add(
    				new MethodInfo(this.getClass().getCanonicalName(), this, DataUtils.getMethodName(2), null));

			Intent mwgIntent = new Intent("signInNeeded");
			context.sendBroadcast(mwgIntent);
    	}
    }

    @Override
	public void getShoppingListCallback(ArrayList<ShoppingListItem> receivedSlItems, int responseCode, LogData logData,
			boolean connectionFailed) {
		String errorLogMessage ="";

		// The merge runs before the retrieval date is recorded and before NTF_SLM_PRODUCTS_READY,
		// so listeners always see merged data; getCategoryList reads LastSlRetrievalDate to decide
		// whether to show the points section.
		if(responseCode == 200 && !connectionFailed) {
			mergeOnlineListWithLocalList(receivedSlItems);
			Date lastDownloadDate = Calendar.getInstance().getTime();

			ConfigurationManager.getInstance().setStateConfigValue("LastSlRetrievalDate",
					DataUtils.getDateStringFromDate(lastDownloadDate, "yyyy-MM-dd'T'kk:mm:ss", null));
			context.sendBroadcast(new Intent(BusinessConstants.NTF_SLM_PRODUCTS_READY));
		}

		else {
			// A failed download still broadcasts NTF_SLM_PRODUCTS_READY, marked with the
			// "connectionerror" extra, so listeners can show the local list together with an
			// error.
			Intent mwgIntent = new Intent(BusinessConstants.NTF_SLM_PRODUCTS_READY);
			mwgIntent.putExtra("connectionerror","connectionerror");
			context.sendBroadcast(mwgIntent);
			if(responseCode == 400) {
				errorLogMessage = "%d Bad request";
				errorLogMessage = String.format(errorLogMessage, responseCode);
			}
			else if(responseCode == 404) {
				errorLogMessage = "Resource not found";
			}
			else if(connectionFailed) {
				errorLogMessage = "No Internet connection";
			}
			else {
				errorLogMessage = "%d Unexpected response code";
				errorLogMessage = String.format(errorLogMessage, responseCode);
			}

			LogManager.getInstance().logError(errorLogMessage, logData.getLine(), logData.getMethod());
		}
	}


    /**
     * Add a product to the shopping list.
     * @param params[0]: Product
     * @param params[1]: Category ID
     */
    public void addProductToShoppingList(Object[] params) {
    	// params must hold a Product then a Long; any other types throw ClassCastException at
    	// these casts before the sign-in check.
    	Product productToSave = (Product) params[0];
    	Long categoryId = (Long) params[1];

    	if(SignInManager.getInstance().isUserSignedIn()) {
			// The category id is set before insertion so the stored row lands in the chosen
			// section.
			productToSave.setCategoryId(categoryId);

			//Use the current store, or the retailer's default store if none is selected
			if(StoreManager.getInstance().getmCurrentStore() != null) {
				productToSave.setIdPseudoStore(StoreManager.getInstance().getmCurrentStore().getPseudostoreId());
				productToSave.setStoreId(StoreManager.getInstance().getmCurrentStore().getStoreId());
			}
			else {
				productToSave.setIdPseudoStore(ConfigurationManager.getInstance().getRetailerConfigValueForKey("DefaultPseudoStoreID"));
				productToSave.setStoreId(ConfigurationManager.getInstance().getRetailerConfigValueForKey("DefaultStoreId"));
			}

			// Dirty bit 3 marks a product that exists only locally; the id returned by the insert
			// becomes the product id that later callbacks and submitItemsListCallback match on.
			productToSave.setDirtyBit(3);
			productToSave.setId(ApplicationDatabaseAdapter.getInstance().insertShoppingListItem(productToSave));

			// The image is stored under the last path component of its URL, the same name
			// deleteProductLocally and setCheckedStatus later use to find it.
			if(productToSave.getImage() != null) {
				FileManager.getInstance().saveImage(productToSave.getImage(),
						FileManager.getInstance().getLastPathComponent(productToSave.getImageUrl()), true, false);
			}

			//Build the log information for the product that will be added
			StringBuffer logParameters = new StringBuffer();
			logParameters.append("<Name>").append(productToSave.getName()).append("</Name>");
			logParameters.append("<ItemId>").append(productToSave.getIdMwg()).append("</ItemId>");
			logParameters.append("<CategoryId>").append(productToSave.getCategoryId()).append("</CategoryId>");
			logParameters.append("<Source>").append("Circular").append("</Source>");
			logParameters.append("<ListId>").append(ConfigurationManager.getInstance().getStateConfigValueForKey("ShoppingListId")).append("</ListId>");
			// The exception is never thrown; its first stack frame supplies this method's line
			// number and name for the log entry.
			Exception e = new Exception();

			//Log info - Item added to the shopping list, circular source
			String infoMessage = DataUtils.getApplicationContext().getString(R.string.logMessage_270009);
			LogManager.getInstance().logInfo(infoMessage, BusinessConstants.LGM_EVENT_ADD_TO_LIST, logParameters,
					e.getStackTrace()[0].getLineNumber(),
					new StringBuffer(this.getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()),
					ConfigurationManager.getInstance().getAppConfigValueForKey("ShoppingListLoggingEnabled"));

			String shoppingListId = ConfigurationManager.getInstance().getStateConfigValueForKey("ShoppingListId");
			WSManagerShoppingListApi.getInstance().setWebServiceCallParameters(KEY_SHOPPING_LIST_API, SHOPPING_LIST_SERVICE_URL);
			// The result arrives in addSingleProductCallback, which keeps dirty bit 3 on failure
			// so the product is sent again as an add by the next submit.
			WSManagerShoppingListApi.getInstance().addSingleProduct(this, productToSave, shoppingListId,
					ConfigurationManager.getInstance().getStateConfigValueForKey("UserGuid"));
    	}
    	else {
			// Unlike startShoppingListDownload and updateShoppingList, no hold method is
			// registered here, so nothing runs this call again after sign-in.
			Intent mwgIntent = new Intent("signInNeeded");
			context.sendBroadcast(mwgIntent);
    	}
    }

    /**
     * No sign-in check is made; a name already present as a customer-defined product in the same
     * category raises its quantity by one instead of adding a second row.
     */
    public void addTextProduct(String productName, long categoryId) {
    	//Check if a customer defined product with the name productName exists in product the database table
    	//and is in the chosen target section.
    	//If yes then increase the quantity of the product by one then persist.
    	//Else create the product and persist.
    	Product existingProduct = ApplicationDatabaseAdapter.getInstance().fetchCustomerDefinedProduct(productName, categoryId);

    	if(existingProduct != null) {
    		addExistingProductWithAmount(existingProduct, 1);
    	}
    	else {
    		Product textProduct = new Product();
    		textProduct.setName(productName);
    		textProduct.setCategoryId(categoryId);
    		textProduct.setQuantity(1);
    		textProduct.setSource("CustomerDefined");
    		textProduct.setDirtyBit(3);
    		// Item type 2 is the product type tested throughout this class, and a zero IdMwg is
    		// used for a typed-in item.
    		textProduct.setIdMwg(0L);
    		textProduct.setItemType(2);

    		//Save the product to the database
			textProduct.setId(ApplicationDatabaseAdapter.getInstance().insertShoppingListItem(textProduct));

			String shoppingListId = ConfigurationManager.getInstance().getStateConfigValueForKey("ShoppingListId");
			WSManagerShoppingListApi.getInstance().setWebServiceCallParameters(KEY_SHOPPING_LIST_API, SHOPPING_LIST_SERVICE_URL);
			WSManagerShoppingListApi.getInstance().addSingleProduct(this, textProduct, shoppingListId,
					ConfigurationManager.getInstance().getStateConfigValueForKey("UserGuid"));
    	}
    }

    /**
     * Increase the quantity of an existing product with the newAmount and persist.
     * @param product: Product that has to be persisted with new values for quantity.
     * @param newAmount: Amount to add to the quantity.
     */
    private void addExistingProductWithAmount(Product product, int newAmount) {
    	//A product that is not yet on the server is added again, otherwise it is updated
    	if(product.getDirtyBit() == 3) {
    		// Example: quantity 998 plus newAmount 5 gives 1003, which the check below lowers to
    		// the maximum.
    		product.setQuantity(product.getQuantity() + newAmount);

    		//Quantity is capped at 999
    		if(product.getQuantity() > BusinessConstants.MAX_PRODUCT_QUANTITY) {
    			product.setQuantity(BusinessConstants.MAX_PRODUCT_QUANTITY);
    		}

    		ApplicationDatabaseAdapter.getInstance().updateProductAmount(product);
			String shoppingListId = ConfigurationManager.getInstance().getStateConfigValueForKey("ShoppingListId");
			WSManagerShoppingListApi.getInstance().setWebServiceCallParameters(KEY_SHOPPING_LIST_API, SHOPPING_LIST_SERVICE_URL);
			// The server has never received this product, so it is sent with addSingleProduct
			// rather than updateSingleProduct.
			WSManagerShoppingListApi.getInstance().addSingleProduct(this, product, shoppingListId,
					ConfigurationManager.getInstance().getStateConfigValueForKey("UserGuid"));
    	}
    	else {
    		//A product marked for delete gets the new amount as its quantity and is no longer dirty
    		if(product.getDirtyBit() == 1) {
    			product.setQuantity(newAmount);

        		//Quantity is capped at 999
        		if(product.getQuantity() > BusinessConstants.MAX_PRODUCT_QUANTITY) {
        			product.setQuantity(BusinessConstants.MAX_PRODUCT_QUANTITY);
        		}
        		
        		// Dropping the dirty bit to 0 cancels the pending delete locally before the update
        		// request is sent.
        		product.setDirtyBit(0);
        		ApplicationDatabaseAdapter.getInstance().updateProductDirtyBit(product);
    		}
    		else {
    			// Reached for dirty bits 0 and 2 and also for 4 to 6; the dirty bit itself is left
    			// unchanged.
    			product.setQuantity(product.getQuantity() + newAmount);

        		//Quantity is capped at 999
        		if(product.getQuantity() > BusinessConstants.MAX_PRODUCT_QUANTITY) {
        			product.setQuantity(BusinessConstants.MAX_PRODUCT_QUANTITY);
        		}
    		}
    		
    		Date modificationDate = Calendar.getInstance().getTime();
    		product.setDateModified(modificationDate);
    		// The new quantity and modification date are saved before the request, so the local
    		// row is already current if the update fails.
    		ApplicationDatabaseAdapter.getInstance().updateProductOnReading(product);
			String shoppingListId = ConfigurationManager.getInstance().getStateConfigValueForKey("ShoppingListId");
			WSManagerShoppingListApi.getInstance().setWebServiceCallParameters(KEY_SHOPPING_LIST_API, SHOPPING_LIST_SERVICE_URL);
			WSManagerShoppingListApi.getInstance().updateSingleProduct(getInstance(), product, shoppingListId,
					ConfigurationManager.getInstance().getStateConfigValueForKey("UserGuid"));
    	}
    }

	/**
	 * Only 201 counts as success here, unlike the 200 and 204 checks of the other callbacks.
	 */
	@Override
	public void addSingleProductCallback(Product product, int responseCode, LogData logData, boolean connectionFailed) {
		String errorLogMessage = "";

		//Error response code
		if(responseCode != 201 || connectionFailed){
			if(product != null) {
				// Setting dirty bit 3 keeps the product queued as an add, so the next
				// submitItemsList sends it again.
				product.setDirtyBit(3);
			}

			ApplicationDatabaseAdapter.getInstance().updateProductDirtyBit(product);

			if(responseCode == 400) {
				errorLogMessage = "%d Bad request";
				errorLogMessage = String.format(errorLogMessage, responseCode);
			}
			else if(responseCode == 404) {
				errorLogMessage = "Resource not found";
			}
			else if(connectionFailed) {
				errorLogMessage = "No Internet connection";
			}
			else {
				errorLogMessage = "%d Unexpected response code";
				errorLogMessage = String.format(errorLogMessage, responseCode);
			}

			LogManager.getInstance().logError(errorLogMessage, logData.getLine(), logData.getMethod());
		}
		//Product created successfully
		else {
			// The product returned by the API is saved through updateProductPIG, and dirty bit 0
			// then marks it as matching the server.
			product.setDirtyBit(0);
			ApplicationDatabaseAdapter.getInstance().updateProductPIG(product);
			ApplicationDatabaseAdapter.getInstance().updateProductDirtyBit(product);
		}
	}

	/**
     * Update the quantity of a shopping list product.
     * @param product: Shopping list product.
     * @param newAmount: New quantity for the product
     */
    public void updateSLProductAmount(Product product, int newAmount) {
		product.setQuantity(newAmount);
		Date modificationDate = Calendar.getInstance().getTime();
		product.setDateModified(modificationDate);

		//Update the modified product in the database
		ApplicationDatabaseAdapter.getInstance().updateProductAmount(product);
		ApplicationDatabaseAdapter.getInstance().updateProductDateModified(product);

		//Report the changes to server
		String shoppingListId = ConfigurationManager.getInstance().getStateConfigValueForKey("ShoppingListId");
		WSManagerShoppingListApi.getInstance().setWebServiceCallParameters(KEY_SHOPPING_LIST_API, SHOPPING_LIST_SERVICE_URL);
		WSManagerShoppingListApi.getInstance().updateSingleProduct(getInstance(), product, shoppingListId,
				ConfigurationManager.getInstance().getStateConfigValueForKey("UserGuid"));
    }

    /**
     * Dirty bit 3 is kept so a product the server never received stays queued as an add; any other
     * product gets 2, a pending update.
     */
    private void updateSingleProductFailed(Product product) {
    	ApplicationDatabaseAdapter.getInstance().updateProductAmount(product);
		
		if(product.getDirtyBit() != 3) {
    		product.setDirtyBit(2);
    		ApplicationDatabaseAdapter.getInstance().updateProductDirtyBit(product);
		}
    }

	@Override
	public void updateSingleProductCallback(Product product, int responseCode, LogData logData, boolean connectionFailed) {
		String errorLogMessage = "";
		
		// Success is decided by the 204 code alone; on success nothing more is saved, since the
		// amount was stored before the request.
		if(responseCode != 204) {
			updateSingleProductFailed(product);
			
			if(responseCode == 400) {
				errorLogMessage = "%d Bad request";
				errorLogMessage = String.format(errorLogMessage, responseCode);
			}
			else if(responseCode == 404) {
				errorLogMessage = "Resource not found";
			}
			else if(connectionFailed) {
				errorLogMessage = "No Internet connection";
			}
			else {
				errorLogMessage = "%d Unexpected response code";
				errorLogMessage = String.format(errorLogMessage, responseCode);
			}

			LogManager.getInstance().logError(errorLogMessage, logData.getLine(), logData.getMethod());
		}
	}

    /**
     * With no dirty products nothing is submitted and the list is downloaded at once, so in that
     * case the download happens whatever refreshSl says.
     */
    private void submitItemsList(Date dateOfModification) {
    	//Get the list of items that have been changed locally and report them to server
    	ArrayList<Product> dirtyProducts = ApplicationDatabaseAdapter.getInstance().fetchDirtyProducts();

    	if(dirtyProducts == null || dirtyProducts.isEmpty()) {
    		startShoppingListDownload();
    	}
    	else {
    		for (Product dirtyProduct : dirtyProducts) {
                // Every dirty product is stamped with the same time, the serverTime taken in
                // updateShoppingList.
                dirtyProduct.setDateModified(dateOfModification);
            }

			String shoppingListId = ConfigurationManager.getInstance().getStateConfigValueForKey("ShoppingListId");
			WSManagerShoppingListApi.getInstance().setWebServiceCallParameters(KEY_SHOPPING_LIST_API, SHOPPING_LIST_SERVICE_URL);
			WSManagerShoppingListApi.getInstance().submitItemsList(this, dirtyProducts, shoppingListId,
					ConfigurationManager.getInstance().getStateConfigValueForKey("UserGuid"));
    	}
    }

    /**
     * The list is reread from the database so the UI shows the unsent local state, flagged with
     * "connectionerror".
     */
    private void submitItemsListFailed() {
    	//Update the shopping list on UI
    	readSLItemsFromDatabase();
    	Intent mwgIntent = new Intent(BusinessConstants.NTF_SLM_PRODUCTS_READY);
		mwgIntent.putExtra("connectionerror","connectionerror");
		context.sendBroadcast(mwgIntent);
    }

	@Override
	public void submitItemsListCallback(ArrayList<Product> updatedProducts, int responseCode, LogData logData, boolean connectionFailed) {
		String errorLogMessage ="";
		
		// Each result from the server is matched to a dirty product by getId, the local id
		// returned by insertShoppingListItem.
		if(responseCode == 200 && !connectionFailed){
			//Get the list of dirty products from database and loop to check for differences
        	ArrayList<Product> dirtyProducts = ApplicationDatabaseAdapter.getInstance().fetchDirtyProducts();
        	
        	if(dirtyProducts != null && updatedProducts != null) {
        		for (Product updatedProduct : updatedProducts) {
        			//Loop again and try to find out which dirty product should be updated
        			for (Product dirtyProduct : dirtyProducts) {
						if (dirtyProduct.getId() == updatedProduct.getId()) {
							//Update locally the product state
							if (updatedProduct.getResult().equals("Added")) {
								// "Added" stores the server-side PIG and clears the dirty bit;
								// "Updated" only clears it; "Deleted" removes the local row.
								dirtyProduct.setIdPig(updatedProduct.getIdPig());
								dirtyProduct.setDirtyBit(0);
								ApplicationDatabaseAdapter.getInstance().updateProductPIG(dirtyProduct);
								ApplicationDatabaseAdapter.getInstance().updateProductDirtyBit(dirtyProduct);
							} else if (updatedProduct.getResult().equals("Updated")) {
								dirtyProduct.setDirtyBit(0);
								ApplicationDatabaseAdapter.getInstance().updateProductDirtyBit(dirtyProduct);
							} else if (updatedProduct.getResult().equals("Deleted")) {
								ApplicationDatabaseAdapter.getInstance().deleteShoppingListItem(dirtyProduct);
							} else if (updatedProduct.getResult().equals("Error")
									|| updatedProduct.getResult().equals("Rejected")) {
								// "Error" and "Rejected" move 1, 2 and 3 to 4, 5 and 6, for
								// example a rejected local add goes from 3 to 6; result strings
								// not listed leave the product unchanged.
								updateDirtyState(dirtyProduct);
								ApplicationDatabaseAdapter.getInstance().updateProductDirtyBit(dirtyProduct);
							}
						}
					}
            	}
            }

        	//Get the list of shopping list items from server for the user
        	if(refreshSl) {
        		startShoppingListDownload();
        	}
        	else {
        		context.sendBroadcast(new Intent(BusinessConstants.NTF_SLM_PRODUCTS_READY));
        	}
		}
		else {
			submitItemsListFailed();
			
			if(responseCode == 400) {
				errorLogMessage = "%d Bad request";
				errorLogMessage = String.format(errorLogMessage, responseCode);
			}
			else if(responseCode == 404) {
				errorLogMessage = "Resource not found";
			}
			else if(connectionFailed) {
				errorLogMessage = "No Internet connection";
			}
			else {
				errorLogMessage = "%d Unexpected response code";
				errorLogMessage = String.format(errorLogMessage, responseCode);
			}

			LogManager.getInstance().logError(errorLogMessage, logData.getLine(), logData.getMethod());
		}
	}

    /**
     * Makes two passes over every section: the first counts coupons (item type 0) whose
     * isRemovable is "True", the second removes each of them through DigitalCouponManager.
     * Products are deleted in this method only when no removable coupon is found. Example: two
     * removable coupons give a count of 2 and two deleteCouponFromLoyaltyCard calls, and no
     * product deletion starts here.
     */
    public void deleteAllCouponsAndProducts() {
        deleteOnlyCheckedOff = false;
        removableCouponsCount = 0;

        for (ArrayList<ShoppingListItem> items : shoppingListItemsMap.values()) {
            for (ShoppingListItem item : items) {
                if (item.getItemType().intValue() == 0) {
                    Coupon coupon = (Coupon) item;
                    if (coupon.getIsRemovable().equalsIgnoreCase(COUPON_IS_REMOVABLE)) {
                        removableCouponsCount++;
                    }
                }
            }
        }

        if(removableCouponsCount != 0) {
            for (ArrayList<ShoppingListItem> items : shoppingListItemsMap.values()) {
                for (ShoppingListItem item : items) {
                    if (item.getItemType().intValue() == 0) {
                        Coupon coupon = (Coupon) item;
                        if (coupon.getIsRemovable().equalsIgnoreCase(COUPON_IS_REMOVABLE)) {
                            DigitalCouponManager.getInstance().deleteCouponFromLoyaltyCard(coupon, true,true);
                        }
                    }
                }
            }
        }
        else {
            // The order is: drop rows added offline, mark the rest for delete, remove images,
            // clear the in-memory map, then ask the server to delete all products.
            ApplicationDatabaseAdapter.getInstance().deleteOfflineAddedProducts(false);
            ApplicationDatabaseAdapter.getInstance().markProductsForDelete(false);
            FileManager.getInstance().deleteProductImages(false);
            shoppingListItemsMap.clear();
            deleteAllProducts();
        }
    }

    /**
     * Same two-stage logic as deleteAllCouponsAndProducts but limited to the "Checked Off"
     * section; with no such section the count stays 0 and the product path runs.
     */
    public void deleteAllCheckedOffProducts() {
        deleteOnlyCheckedOff = true;
        removableCouponsCount = 0;

        if(shoppingListItemsMap.containsKey("Checked Off")) {
            for (ShoppingListItem item : shoppingListItemsMap.get("Checked Off")) {
                if (item.getItemType().intValue() == 0) {
                    Coupon coupon = (Coupon) item;
                    if (coupon.getIsRemovable().equalsIgnoreCase(COUPON_IS_REMOVABLE)) {
                        removableCouponsCount++;
                    }
                }
            }
        }

        if(removableCouponsCount != 0) {
            if(shoppingListItemsMap.containsKey("Checked Off")) {
                for (ShoppingListItem item : shoppingListItemsMap.get("Checked Off")) {
                    if (item.getItemType().intValue() == 0) {
                        Coupon coupon = (Coupon) item;
                        if (coupon.getIsRemovable().equalsIgnoreCase(COUPON_IS_REMOVABLE)) {
                            DigitalCouponManager.getInstance().deleteCouponFromLoyaltyCard(coupon, true,true);
                        }
                    }
                }
            }
        }
        else {
            ApplicationDatabaseAdapter.getInstance().deleteOfflineAddedProducts(true);
            ApplicationDatabaseAdapter.getInstance().markProductsForDelete(true);
            FileManager.getInstance().deleteProductImages(true);
            // The marked products are sent through updateShoppingList with refresh false, so a
            // successful submit only broadcasts NTF_SLM_PRODUCTS_READY.
            updateShoppingList(new Object[]{false});
        }
    }

    /**
     * The outcome arrives in deleteAllProductsCallback.
     */
    public void deleteAllProducts() {
		String shoppingListId = ConfigurationManager.getInstance().getStateConfigValueForKey("ShoppingListId");
		WSManagerShoppingListApi.getInstance().setWebServiceCallParameters(KEY_SHOPPING_LIST_API, SHOPPING_LIST_SERVICE_URL);
		WSManagerShoppingListApi.getInstance().deleteAllProducts(this, shoppingListId,
				ConfigurationManager.getInstance().getStateConfigValueForKey("UserGuid"));
    }

	@Override
	public void deleteAllProductsCallback(int responseCode, LogData logData, boolean connectionFailed) {
		String errorLogMessage ="";
		
		// Local product rows are removed only on 204, but NTF_SLM_LIST_DELETED is broadcast in
		// both branches, so listeners get the same notice on failure.
		if(responseCode == 204) {
			ApplicationDatabaseAdapter.getInstance().deleteShoppingListProducts(false);
			context.sendBroadcast(new Intent(BusinessConstants.NTF_SLM_LIST_DELETED));
		}
		else {
			context.sendBroadcast(new Intent(BusinessConstants.NTF_SLM_LIST_DELETED));
			
			if(connectionFailed) {
				errorLogMessage = "No Internet connection";
			}
			else {
				errorLogMessage = "%d Unexpected response code";
				errorLogMessage = String.format(errorLogMessage, responseCode);
			}

			LogManager.getInstance().logError(errorLogMessage, logData.getLine(), logData.getMethod());
		}
	}

	/**
     * Delete a product shopping list from server and local.
     * @param deletedItem: Product to be deleted
     * @param categoryName: Category name where the product has to be deleted
     */
    public void deleteProductShoppingList(ShoppingListItem deletedItem, String categoryName) {
        // Only products (type 2) go through the dirty-bit path; coupons (type 0) go to
        // DigitalCouponManager, and other types only leave the in-memory section below.
        if (deletedItem.getItemType().intValue() == 2) {
            Product deletedProduct = (Product) deletedItem;
            //If product is just added in local and it's not yet in server, then delete directly from local, else delete from server too
            if (deletedProduct.getDirtyBit() == 3) {
                deleteProductLocally(deletedProduct);
            } else {
                //Mark the product as deleted and persist
                deletedProduct.setDirtyBit(1);
                ApplicationDatabaseAdapter.getInstance().updateProductDirtyBit(deletedProduct);
            }

            // A product deleted locally keeps dirty bit 3, so only products just marked with 1
            // reach the server request; the rest take the sticky-broadcast branch.
            if (deletedProduct.getDirtyBit() == 1) {
                String shoppingListId = ConfigurationManager.getInstance().getStateConfigValueForKey("ShoppingListId");
                WSManagerShoppingListApi.getInstance().setWebServiceCallParameters(KEY_SHOPPING_LIST_API, SHOPPING_LIST_SERVICE_URL);
                WSManagerShoppingListApi.getInstance().deleteSingleProduct(this, deletedProduct, shoppingListId,
                        ConfigurationManager.getInstance().getStateConfigValueForKey("UserGuid"));
            } else {
                //Notify currently opened view controller
                Intent intent = new Intent(BusinessConstants.NTF_SLM_PRODUCT_DELETE_DONE);
                intent.putExtra("ExtraProduct", deletedProduct);
                // A sticky broadcast is also delivered to receivers that register after it was
                // sent.
                context.sendStickyBroadcast(intent);
            }

        } else if (deletedItem.getItemType().intValue() == 0) {
        	DigitalCouponManager.getInstance().deleteCouponFromLoyaltyCard((Coupon)deletedItem, true,false);
        }

        // ArrayList.remove uses equals, so nothing is removed when the item is not in the named
        // section; an emptied section is dropped from the map.
        ArrayList<ShoppingListItem> plist = shoppingListItemsMap.get(categoryName);

        if (plist != null) {
            //Delete the product from the view
            plist.remove(deletedItem);

            //If the list becomes empty, then the category header will be deleted from UI
            if (plist.isEmpty()) {
                shoppingListItemsMap.remove(categoryName);
            }

        }
    }

    @Override
	public void deleteSingleProductCallback(Product deletedProduct, int responseCode, LogData logData, boolean connectionFailed) {
		String errorLogMessage = "";
		
		// Only 204 deletes the local row; any other result ends with dirty bit 4, since the bit is
		// set to 1 and then moved on by updateDirtyState.
		if(responseCode == 204) {
			deleteProductLocally(deletedProduct);
		}
		
		else {
			deletedProduct.setDirtyBit(1);
			updateDirtyState(deletedProduct);
			if(responseCode == 400) {
				errorLogMessage = "%d Bad request";
				errorLogMessage = String.format(errorLogMessage, responseCode);
			}
			else if(responseCode == 404) {
				errorLogMessage = "Resource not found";
			}
			else if(connectionFailed) {
				errorLogMessage = "No Internet connection";
			}
			else {
				errorLogMessage = "%d Unexpected response code";
				errorLogMessage = String.format(errorLogMessage, responseCode);
			}

			LogManager.getInstance().logError(errorLogMessage, logData.getLine(), logData.getMethod());
		}
	}

	/**
	 * Changes only the database and image files, never shoppingListItemsMap, which is why
	 * mergeOnlineListWithLocalList can call it while iterating the map; rewards and non-removable
	 * coupons are left as they are.
	 */
	public void deleteProductLocally(ShoppingListItem deletedItem) {
        if (deletedItem.getItemType().intValue() == 2) {
            Product deletedProduct = (Product) deletedItem;
            //Delete the product from local database
            ApplicationDatabaseAdapter.getInstance().deleteShoppingListItem(deletedProduct);

            //Delete the product image if exists
            if (deletedProduct.getImageUrl() != null) {
                FileManager.getInstance().deleteImage(
                		FileManager.getInstance().getLastPathComponent(deletedProduct.getImageUrl()), true);
            }

        } else if (deletedItem.getItemType().intValue() == 0) {
            Coupon deletedCoupon = (Coupon) deletedItem;
            if(deletedCoupon.getIsRemovable().equalsIgnoreCase(COUPON_IS_REMOVABLE)) {
                ApplicationDatabaseAdapter.getInstance().deleteShoppingListItem(deletedItem);
            }
        }
    }

    /**
     * The store id comes from the PseudoStoreId state key and the sender from UserEmail; the
     * result arrives in emailShoppingListCallback.
     */
    public void emailShoppingList(String recipientAddress) {
        String storeId = ConfigurationManager.getInstance().getStateConfigValueForKey("PseudoStoreId");
        String shoppingListId = ConfigurationManager.getInstance().getStateConfigValueForKey("ShoppingListId");
        String senderAddress = ConfigurationManager.getInstance().getStateConfigValueForKey("UserEmail");
        WSManagerShoppingListApi.getInstance().setWebServiceCallParameters(KEY_SHOPPING_LIST_API, SHOPPING_LIST_SERVICE_URL);
        WSManagerShoppingListApi.getInstance().emailShoppingList(this, recipientAddress,
        		ConfigurationManager.getInstance().getStateConfigValueForKey("UserGuid"),
        		storeId, senderAddress, EMAIL_SUBJECT, shoppingListId);
    }

	@Override
	public void emailShoppingListCallback(int responseCode, LogData logData, boolean connectionFailed) {
		String errorLogMessage = "";
		
		// 204 alone counts as sent; every other result broadcasts NTF_SLM_EMAIL_SL_ERROR before
		// logging.
		if(responseCode == 204) {
			context.sendBroadcast(new Intent(BusinessConstants.NTF_SLM_EMAIL_SL_DONE));
		}
		else {
			context.sendBroadcast(new Intent(BusinessConstants.NTF_SLM_EMAIL_SL_ERROR));
			
			if(responseCode == 400) {
				errorLogMessage = "%d Bad request";
				errorLogMessage = String.format(errorLogMessage, responseCode);
			}
			else if(responseCode == 404) {
				errorLogMessage = "Resource not found";
			}
			else if(connectionFailed) {
				errorLogMessage = "No Internet connection";
			}
			else {
				errorLogMessage = "%d Unexpected response code";
				errorLogMessage = String.format(errorLogMessage, responseCode);
			}

			LogManager.getInstance().logError(errorLogMessage, logData.getLine(), logData.getMethod());
		}
	}

    /**
     * Submit items from the shopping list and refresh the shopping list 
     * @param params
     * @param params[0]: Refresh shopping list after submit
     */
    public void updateShoppingList(Object[] params) {
    	// params[0] must be a Boolean; when the user is not signed in, params are stored in the
    	// MethodInfo so the call can be replayed with the same refresh flag.
    	if(SignInManager.getInstance().isUserSignedIn()) {
    		refreshSl = (Boolean) params[0];
    		// The time taken here is used both as the modification date of the submitted products
    		// and by isProductValid.
    		serverTime = Calendar.getInstance().getTime();
    		submitItemsList(serverTime);
    	}
    	else {
    		SignInManager.getInstance().getInvokedHoldMethodsList().clear();
    		
    		SignInManager.getInstance().getInvokedHoldMethodsList().add(
    				new MethodInfo(this.getClass().getCanonicalName(), this, DataUtils.getMethodName(2), params));
    		
			Intent mwgIntent = new Intent("signInNeeded");
			context.sendBroadcast(mwgIntent);
    	}
    }

    /**
     * Builds the order: benefits section, points section, database categories sorted, recipe
     * ingredients, then other; the special sections appear only when present in the map, and
     * points only when the feature is on and a download has recorded LastSlRetrievalDate.
     */
    public ArrayList<String> getCategoryList() {
        ArrayList<String> result = new ArrayList<>();
        ArrayList<String> helperCategoryList = new ArrayList<>();

        // shopping list from benefits
        if (shoppingListItemsMap.containsKey(DataUtils.getApplicationContext().getString(R.string.shoppingList_benefitsSection))) {
            result.add(DataUtils.getApplicationContext().getString(R.string.shoppingList_benefitsSection));
        }
        //Check if the rewards feature is enabled and if the first online retrieval has been done
        if(ConfigurationManager.getInstance().isFeatureEnabled("FeatureRewardsAvailableInSL")
                && !DataUtils.isNullOrEmpty(ConfigurationManager.getInstance().getStateConfigValueForKey("LastSlRetrievalDate"))) {
            result.add(DataUtils.getApplicationContext().getString(R.string.points_category_name));
        }

        //Shopping list items - categories
        Cursor cursorCategory = ApplicationDatabaseAdapter.getInstance().fetchCategories(true);
        // An empty cursor leaves the list empty; the cursor is closed in both cases.
        if (cursorCategory.moveToFirst()) {
            do {
                helperCategoryList.add(cursorCategory.getString(cursorCategory.getColumnIndex("name")));
            }
            while (cursorCategory.moveToNext());
        }

        cursorCategory.close();
        // Natural String order is case-sensitive: "Produce", "Bakery" and "dairy" sort to
        // "Bakery", "Produce", "dairy".
        Collections.sort(helperCategoryList);

        result.addAll(helperCategoryList);

        // shopping list from recipe
        if (shoppingListItemsMap.containsKey(DataUtils.getApplicationContext().getString(R.string.shoppingList_recipeIngredientsSection))) {
            result.add(DataUtils.getApplicationContext().getString(R.string.shoppingList_recipeIngredientsSection));
        }
        //Add other as last category
        if (shoppingListItemsMap.containsKey(DataUtils.getApplicationContext().getString(R.string.shoppingList_otherSection))) {
            result.add(DataUtils.getApplicationContext().getString(R.string.shoppingList_otherSection));
        }

        return result;
    }

    /**
     * Process the response from server for shopping list retrieval.
     * @param receivedSlItems: List of shopping list items received from server
     */
    private void mergeOnlineListWithLocalList(ArrayList<ShoppingListItem> receivedSlItems) {
    	// The rewards table is wiped first because every reward in the response is inserted fresh
    	// below.
    	ApplicationDatabaseAdapter.getInstance().deleteRewards();

        //If item from server is found locally, then update it
        for(ShoppingListItem slItem : receivedSlItems) {
            boolean isUpdated=false;
        	
            for(ArrayList<ShoppingListItem> slItems : shoppingListItemsMap.values()) {
            	// Coupons (type 0) are matched by id within each section; other types are matched
            	// with contains, which relies on equals.
            	if(slItem.getItemType().intValue() == 0){
            		for (ShoppingListItem internalItem:slItems){
                    	if(internalItem.getId() == slItem.getId()) {
                    		isUpdated = ApplicationDatabaseAdapter.getInstance().updateShoppingListItemWithApiData(slItem);	
                    	}
                    }
            	}
            	else if(slItems.contains(slItem)) {
            		isUpdated = ApplicationDatabaseAdapter.getInstance().updateShoppingListItemWithApiData(slItem);
            	}
            }

            //If not updated, then it's a new Shopping List item, so it should be based on type persisted as Product/Coupon
            if(!isUpdated) {
            	if(slItem.getItemType().intValue() == 2) {
        			ApplicationDatabaseAdapter.getInstance().insertShoppingListItem(slItem);
                }
            	else if(slItem.getItemType().equals(0)) {
            		ApplicationDatabaseAdapter.getInstance().insertShoppingListItem((Coupon) slItem);
            	}
            }
            //Item is a reward, it should be persisted in rewards table
            if(slItem.getItemType().intValue() == 1) {
            	Reward rewardItem = (Reward) slItem;
            	// fetchRewardId is called after the reward row is inserted, and each point and
            	// transaction is stored under the id it returns.
            	ApplicationDatabaseAdapter.getInstance().insertShoppingListItem(rewardItem);
            	for(PointValue pointItem : rewardItem.getPoints()) {
            		ApplicationDatabaseAdapter.getInstance().insertPoint(pointItem, ApplicationDatabaseAdapter.getInstance().fetchRewardId());
            	}

            	for(Transaction transactionItem : rewardItem.getTransactionList()) {
            		ApplicationDatabaseAdapter.getInstance().insertTransaction(transactionItem, ApplicationDatabaseAdapter.getInstance().fetchRewardId());
            	}
            }
        }

        //If local item is not found on server list then it is deleted locally, unless it holds a pending local change
        for(ArrayList<ShoppingListItem> slItems : shoppingListItemsMap.values()) {
            for(ShoppingListItem localItem : slItems) {
                if(!localItem.getItemType().equals(1) && !receivedSlItems.contains(localItem) && !isPendingLocalChange(localItem)) {
                	deleteProductLocally(localItem);
                }
            }
        }

        // Rereading replaces the map so it reflects the inserts, updates and deletes just made.
        readSLItemsFromDatabase();
    }

    /**
     * Only products can be protected: dirty bits 2 and 3 are kept, while 1 and 4 to 6 are not, so
     * a product marked for delete and missing on the server is removed locally.
     */
    private boolean isPendingLocalChange(ShoppingListItem item) {
        if (item.getItemType().intValue() != 2) {
            return false;
        }
        int dirtyBit = ((Product) item).getDirtyBit();
        return dirtyBit == 2 || dirtyBit == 3;
    }

    /**
     * Replaces the whole rewards table with the given rewards, including their points and
     * transactions, then reloads the sorted rewards map.
     */
    public void addRewardsToRL(ArrayList<Reward> receivedRewards) {
    	ApplicationDatabaseAdapter.getInstance().deleteRewards();

        for(Reward rewardItem : receivedRewards) {
            ApplicationDatabaseAdapter.getInstance().insertShoppingListItem(rewardItem);
            for(PointValue pointValueItem : rewardItem.getPoints()) {
                ApplicationDatabaseAdapter.getInstance().insertPoint(pointValueItem, ApplicationDatabaseAdapter.getInstance().fetchRewardId());
            }

            for(Transaction transactionItem : rewardItem.getTransactionList()) {
                ApplicationDatabaseAdapter.getInstance().insertTransaction(transactionItem, ApplicationDatabaseAdapter.getInstance().fetchRewardId());
            }
        }

        readRewardsFromDatabase();
    }

    /**
     * Mark the product as checked off/checked on.
     * For a recipe product, the sublist name should be used instead of Recipes.
     * @param item: Shopping list item that gets checked on/off.
     * @param currentCategoryName: The category section of the item.
     * @param checkItem: True if the item should be checked on, false if it should be checked off.
     */
    public void setCheckedStatus(ShoppingListItem item, String currentCategoryName, boolean checkItem) {
        //If checkItem flag is False, then the product should be added to checked off section, otherwise it should be added to its category section.
        //LinkedHashMap keys - categories/special sections => an item can be found in only one of the sections!
        String toSectionKey, fromSectionKey;

        if (checkItem) {
            toSectionKey = currentCategoryName;
            fromSectionKey = "Checked Off";
        } else {
            toSectionKey = "Checked Off";
            fromSectionKey = currentCategoryName;
        }

        ArrayList<ShoppingListItem> fromList = null, toList;
        //A recipe item being checked off comes from the recipe ingredients section
        if (!checkItem && item.getSource().equals("Recipe")) {
            fromList = shoppingListItemsMap.get(context.getResources().getString(R.string.shoppingList_recipeIngredientsSection));
        } else {
            fromList = shoppingListItemsMap.get(fromSectionKey);
        }

        //If the item is checked on and is a recipe item, then the recipe ingredients section is the destination
        if (checkItem && item.getSource().equals("Recipe")) {
            toSectionKey = context.getResources().getString(R.string.shoppingList_recipeIngredientsSection);
        }

        // A missing destination section is created and put at the end of the LinkedHashMap, so it
        // appears last in iteration order.
        toList = shoppingListItemsMap.get(toSectionKey);
        
        if (toList == null) {
            toList = new ArrayList<>();
            toList.add(item);
            shoppingListItemsMap.put(toSectionKey, toList);
        } else {
            toList.add(item);
        }

        // The source section must exist in the map, since its list is used without a null check.
        fromList.remove(item);
        //If the section list becomes empty, then the section should be removed from linked  hash map
        if (fromList.isEmpty()) {
            if (!checkItem && item.getSource().equals("Recipe")) {
                shoppingListItemsMap.remove(context.getResources().getString(R.string.shoppingList_recipeIngredientsSection));
            } else {
                shoppingListItemsMap.remove(fromSectionKey);
            }
        }


        // The in-memory move happens first; the database then records the new check state.
        ApplicationDatabaseAdapter.getInstance().updateCheckOnState(item, checkItem);

        boolean hasImage = false;
        String imageName = "";

        //If checkItem is false, then the image should be moved to checked off directory, otherwise it should be moved to active directory
        if (item.getItemType().intValue() == 2) {
            Product slProduct = (Product) item;
            if(!DataUtils.isNullOrEmpty(slProduct.getImageUrl())) {
                hasImage=true;
                imageName = FileManager.getInstance().getLastPathComponent(slProduct.getImageUrl());
            }
        } else if (item.getItemType().intValue() == 0) {
            Coupon couponItem = (Coupon) item;
            if(!DataUtils.isNullOrEmpty(couponItem.getImageUrl())) {
                hasImage=true;
                imageName = FileManager.getInstance().getLastPathComponent(couponItem.getImageUrl());
            }
        }

        // The image moves to the checked-off folder only when unchecking an item that has an
        // image; every other case calls moveProductImageToActive, with an empty name when there is
        // no image.
        if(!checkItem && hasImage) {
            FileManager.getInstance().moveProductImageToCheckOff(imageName);
        } else {
            FileManager.getInstance().moveProductImageToActive(imageName);
        }
    }

    public String getCategoryName(long categoryId) {
        String categoryName = ApplicationDatabaseAdapter.getInstance().fetchCategoryName(categoryId);

        //If the category id is not found in database then the category name should be Other
        if(categoryName == null) {
            // A category id with no database name falls back to the localised Other section name.
            categoryName = context.getResources().getString(R.string.shoppingList_otherSection);
        }
        return categoryName;
    }

    public ArrayList<Category> getShoppingListCategories() {
        // The category list is built once from the database and then returned from the cache on
        // every later call.
        if(slCategories == null) {
            Cursor cursor = ApplicationDatabaseAdapter.getInstance().fetchCategories(true);
            Category cat;
            slCategories = new ArrayList<>();

            if (cursor.moveToFirst()) {
                do {
                    cat = new Category();

                    cat.setName(cursor.getString(cursor.getColumnIndex("name")));
                    cat.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    slCategories.add(cat);

                }while(cursor.moveToNext());
            }

            cursor.close();
        }

        return slCategories;
    }

    /**
     * A non-empty international end date wins over getEndDate; the product is valid only when
     * serverTime is strictly before the end, so an end equal to serverTime, a date that cannot be
     * parsed, a missing end date or a null serverTime all give false.
     */
    public boolean isProductValid(Product product) {
        boolean isValid=true;

        if(!DataUtils.isNullOrEmpty(product.getInternationalEndDate())) {
            Date dateWithTimezone = DataUtils.datefromStringIgnoreTimeZone(product.getInternationalEndDate(), "yyyy-MM-dd HH:mm:ss z");
            if(dateWithTimezone == null || serverTime == null || !serverTime.before(DataUtils.datefromStringIgnoreTimeZone(product.getInternationalEndDate(), "yyyy-MM-dd HH:mm:ss z"))) {
                isValid=false;
            }
        }
        else {
            if(product.getEndDate() == null || serverTime == null || !serverTime.before(product.getEndDate())) {
                isValid=false;
            }
        }

        return isValid;
    }

    public void updateDate() {
        // Refreshes the reference time used by isProductValid without starting a submit.
        serverTime = Calendar.getInstance().getTime();
    }

    /**
     * Set a new dirty state to the product when the server reports an error for it
     * @param origin : The product
     */
    private void updateDirtyState(Product origin) {
        // Moves 1, 2 and 3 to 4, 5 and 6, for example a pending update goes from 2 to 5; other
        // values, including 4 to 6, stay as they are, and the caller must save the result.
        switch(origin.getDirtyBit()) {
             case 1:
                  origin.setDirtyBit(4);
                  break;

             case 2:
                  origin.setDirtyBit(5);
                  break;

             case 3:
                  origin.setDirtyBit(6);
                  break;

             default:
                  break;
        }
   }

    public int getShoppingListCount() {
        // Counted in the database, so it may differ from the in-memory map until that map is
        // reread.
        return ApplicationDatabaseAdapter.getInstance().fetchShoppingListCount();
    }

    public int getRemovableCouponsCount() {
        return removableCouponsCount;
    }

    public void setRemovableCouponsCount(int removableCouponsCount) {
        this.removableCouponsCount = removableCouponsCount;
    }

    public boolean isDeleteOnlyCheckedOff() {
        return deleteOnlyCheckedOff;
    }

    public boolean hasCheckedOffSection() {
        return checkedOffSection;
    }

    public void setCheckedOffSection(boolean checkedOffSection) {
        this.checkedOffSection = checkedOffSection;
    }

    public ArrayList<String> getSortedSLItemsTypes() {
        return sortedSLItemsTypes;
    }

    public boolean isModified() {
        return hasModified;
    }

    public void setModified(boolean hasModified) {
        this.hasModified = hasModified;
    }

    public Reward getSelectedReward() {
        return selectedReward;
    }

    public void setSelectedReward(Reward selectedReward) {
        this.selectedReward = selectedReward;
    }
    
    public boolean isUpdateSizeInProcess() {
    	return true;
    }
    
    public Product getProductFromDataBase(Product product) {
    	// Looks the product up by IdMwg, not by its local row id.
    	return ApplicationDatabaseAdapter.getInstance().fetchProduct(product.getIdMwg());
    }

    public ArrayList<ShoppingListItem> getShoppingListItemArrayList() {
        return shoppingListItemArrayList;
    }

    public void setShoppingListItemArrayList(ArrayList<ShoppingListItem> shoppingListItemArrayList) {
        this.shoppingListItemArrayList = shoppingListItemArrayList;
    }
}
