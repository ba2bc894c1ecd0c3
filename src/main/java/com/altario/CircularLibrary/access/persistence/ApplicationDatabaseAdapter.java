/*
 * Reads and writes the app's SQLite database for stores, categories, US states, settings,
 * shopping-list products, coupons, rewards, points and transactions, mapping rows to data objects
 * and back. getInstance builds the one instance. It takes the application context and opens a
 * writable database at once, and all later queries and writes go through that shared handle.
 * Shopping-list rows are spread over three tables and told apart by an item type code: 2 is read
 * and written as a Product, 0 as a Coupon and 1 as a Reward. fetchShoppingList and fetchRewards
 * read those rows back and group them into named sections held in insertion-ordered maps.
 */
package com.altario.CircularLibrary.access.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.MwgService;
import com.altario.CircularData.p2g.data.PointValue;
import com.altario.CircularData.p2g.data.Product;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.p2g.data.Transaction;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.p2g.business.StoreManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Holds one helper and one open database. Its helper creates no tables, so every table queried
 * here must already exist in the database file when a method runs.
 */
public class ApplicationDatabaseAdapter {

	/**
	 * Also the file name the helper opens.
	 */
	public static final String DATABASE_NAME = "database";
	private static final String TABLE_STORES = "STORES";
	private static final String TABLE_SL_PRODUCTS = "SL_PRODUCTS";
	private static final String TABLE_SL_COUPONS = "SL_COUPONS";
	private static final String TABLE_SL_REWARDS = "SL_REWARDS";
	private static final String TABLE_TRANSACTIONS = "TRANSACTIONS";
	private static final String TABLE_POINTS = "POINTS";
	private static final String TABLE_CATEGORIES = "CATEGORIES";
	private static final String TABLE_STATES = "STATES";
	private static final String TABLE_SETTINGS = "SETTINGS";

	/**
	 * Passed to the helper; since both of its hooks are empty, changing this number changes no
	 * schema by itself.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Pattern for every date stored as text here, and the same pattern is used to parse it back.
	 * Changing it would stop new text from matching rows already written with the old pattern.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss z";

	/**
	 * Column names of SL_PRODUCTS. item_type and source are also read from coupon and reward rows,
	 * whose columns use the same names.
	 */
	public static final String PKEY_ID = "_id";
	public static final String PKEY_AMOUNT = "amount";
	public static final String PKEY_ITEM_TYPE = "item_type";
	public static final String PKEY_ID_CATEGORY = "id_sl_category";
	public static final String PKEY_ID_MWG = "id_mwg";
	public static final String PKEY_NAME = "name";
	public static final String PKEY_DESCRIPTION = "description";
	public static final String PKEY_BRAND = "brand";
	public static final String PKEY_SOURCE = "source";
	public static final String PKEY_COMMENTS = "comments";
	public static final String PKEY_IMAGE = "image";
	public static final String PKEY_THUMBNAIL = "thumbnail";
	public static final String PKEY_ID_PIG = "id_pig";
	public static final String PKEY_ID_PSEUDO_STORE = "id_pseudo_store";
	public static final String PKEY_ID_STORE = "id_store";
	public static final String PKEY_DIRTY_BIT = "dirty_bit";
	public static final String PKEY_EXP_DATE = "date_expires";
	public static final String PKEY_MOD_DATE = "date_modified";
	public static final String PKEY_INTERNATIONAL_DISPLAY_END_DATE = "int_display_end_date";
	public static final String PKEY_INTERNATIONAL_END_DATE = "int_end_date";
	public static final String PKEY_INTERNATIONAL_START_DATE = "int_start_date";
	public static final String PKEY_PRICE = "price";
	public static final String PKEY_CHECKED_ON = "checked_on";

	/**
	 * Column names of CATEGORIES. product_count is the value fetchCategories filters on and
	 * updateCategoriesCount rewrites.
	 */
	public static final String CKEY_COUNT = "product_count";
	public static final String CKEY_NAME = "name";
	public static final String CKEY_ID = "_id";
	public static final String CKEY_IMAGE = "image";

	/**
	 * Column names of STORES. MWG services and store services are kept as comma-joined text in the
	 * last three columns.
	 */
	private static final String SKEY_ID_PSEUDO = "pseudo_id";
	private static final String SKEY_ID_STORE = "store_id";
	private static final String SKEY_ID_PSEUDO_SISTER = "sister_pseudo_id";
	private static final String SKEY_ID_SISTER_STORE = "sister_store_id";
	private static final String SKEY_NAME = "name";
	private static final String SKEY_CITY = "city";
	private static final String SKEY_ZIP = "zip";
	private static final String SKEY_STATE = "state";
	private static final String SKEY_ADDRESS = "address";
	private static final String SKEY_PHONE = "phone";
	private static final String SKEY_DISTANCE = "distance";
	private static final String SKEY_LATITUDE = "latitude";
	private static final String SKEY_LONGITUDE = "longitude";
	private static final String SKEY_HOURS = "hours";
	private static final String SKEY_MWG_SERVICE_NAMES = "mwg_service_names";
	private static final String SKEY_MWG_SERVICE_URIS = "mwg_service_uris";
	private static final String SKEY_STORE_SERVICES = "store_services";

	/**
	 * Columns of POINTS; each row belongs to a reward through reward_id.
	 */
	private static final String PONKEY_AMOUNT = "amount";
	private static final String PONKEY_EXPIRATION = "expiration";
	private static final String PONKEY_REWARD_ID = "reward_id";

	/**
	 * Columns of TRANSACTIONS; each row belongs to a reward through reward_id.
	 */
	private static final String TKEY_RETAILER = "retailer";
	private static final String TKEY_POINTS = "points";
	private static final String TKEY_TRANSACTION_DATE = "transaction_date";
	private static final String TKEY_REWARD_ID = "reward_id";

	/**
	 * Columns of SL_COUPONS. coupon_id is the key for coupon updates, deletes and check-state
	 * changes.
	 */
	private static final String CPKEY_ID = "coupon_id";
	private static final String CPKEY_NAME = "name";
	private static final String CPKEY_DESCRIPTION = "description";
	private static final String CPKEY_SOURCE = "source";
	private static final String CPKEY_VALUE = "value";
	private static final String CPKEY_IMAGE_URL = "image_url";
	private static final String CPKEY_BRAND = "brand";
	private static final String CPKEY_TARGET = "target";
	private static final String CPKEY_VENDOR = "vendor";
	private static final String CPKEY_EXPIRATION_DATE = "expiration_date";
	private static final String CPKEY_CATEGORY_ID = "category_id";
	private static final String CPKEY_IS_REMOVABLE = "is_removable";
	private static final String CPKEY_SUMMARY = "summary";
	private static final String CPKEY_STATE = "state";
	private static final String CPKEY_COUNT = "count";
	private static final String CPKEY_DIRTY_BIT = "dirty_bit";
	private static final String CPKEY_ITEM_TYPE = "item_type";
	private static final String CPKEY_CHECKED_ON = "checked_on";

	/**
	 * Columns of SL_REWARDS. rewardsFromCursor looks up POINTS and TRANSACTIONS rows whose
	 * reward_id equals this _id.
	 */
	private static final String RKEY_COLUMN_ID = "_id";
	private static final String RKEY_CATEGORY_ID = "category_id";
	private static final String RKEY_NAME = "name";
	private static final String RKEY_DESCRIPTION = "description";
	private static final String RKEY_START_DATE = "start_date";
	private static final String RKEY_END_DATE = "end_date";
	private static final String RKEY_IMAGE_URI = "image_url";
	private static final String RKEY_TOTAL_AMOUNT = "total_amount";
	private static final String RKEY_TOTAL_AMOUNT_LABEL = "total_amount_label";
	private static final String RKEY_EXPIRATION_AMOUNT = "expiration_amount";
	private static final String RKEY_EXPIRATION_AMOUNT_LABEL = "expiration_amount_label";
	private static final String RKEY_TYPE = "type";
	private static final String RKEY_TEXT_STRING = "text_string";
	private static final String RKEY_PROGRAM_LINK = "program_link";
	private static final String RKEY_PROGRAM_LINK_LABEL = "program_link_label";
	private static final String RKEY_LIMIT_LABEL = "limit_label";
	private static final String RKEY_LIMIT = "limit_value";
	private static final String RKEY_MESSAGE = "message";

	/**
	 * Columns of SETTINGS, which is read from its first row and updated across all rows.
	 */
	private static final String SETT_NEW_VERSION_NUMBER = "new_version_display_number";
	private static final String SETT_NEW_VERSION_DATE = "new_version_display_date";

	/**
	 * Columns of STATES, joined as "code - name" by fetchStates.
	 */
	public static final String STKEY_CODE = "code";
	public static final String STKEY_NAME = "name";
	

	/**
	 * Shared instance, created lazily by getInstance.
	 */
	private static ApplicationDatabaseAdapter instance = null;
	/**
	 * Taken once from DataUtils in the constructor; used for the helper and for the localized
	 * section names in the shopping list and rewards.
	 */
	private final Context applicationContext;
	private DatabaseHelper databaseHelper;
	/**
	 * Writable handle from the latest open(); every query and write in this class goes through it.
	 */
	private SQLiteDatabase db;

	/**
	 * Opens the named database file at DATABASE_VERSION; the create and upgrade hooks are left
	 * empty.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// No tables are created here.
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// No schema changes are applied here.
		}
	}

	/**
	 * The first call builds the instance, which opens the database immediately; later calls return
	 * that same object.
	 */
	public static ApplicationDatabaseAdapter getInstance() {
		if (instance == null) instance = new ApplicationDatabaseAdapter();
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to build the adapter; the database is already open
	 * when construction ends.
	 */
	private ApplicationDatabaseAdapter() {
		applicationContext = DataUtils.getApplicationContext();
		open();
	}

	/**
	 * Makes a new helper and replaces db with its writable database; failure to open surfaces as
	 * an SQLException. Returns this so calls can be chained.
	 */
	public ApplicationDatabaseAdapter open() throws SQLException {
		databaseHelper = new DatabaseHelper(applicationContext);
		db = databaseHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes through the helper, which closes the database it opened. db still points at that
	 * closed handle, so open() must run again before further use.
	 */
	public void close() {
		databaseHelper.close();
	}


	/**
	 * Passing true applies no filter and returns every category; false keeps only rows whose
	 * product_count is not 0. Rows are sorted by name either way, the cursor comes back already on
	 * its first row, and the caller must close it.
	 */
	public Cursor fetchCategories(boolean wipeEmptyCategories) throws SQLException {
		String mSelection = null;
		String mSortOrder = CKEY_NAME;
		if (!wipeEmptyCategories) mSelection = CKEY_COUNT + " != 0";
		// Null columns select all columns; the trailing null limit returns every row.
		Cursor mCursor = db.query(TABLE_CATEGORIES, null, mSelection, null, null, null, mSortOrder, null);
		if (mCursor != null) mCursor.moveToFirst();
		return mCursor;

	}

	/**
	 * One ContentValues is reused. clear() after each insert keeps the fields of one category from
	 * carrying into the next. Insert failures are not reported to the caller.
	 */
	public void insertCategories(ArrayList<Category> categories) {
		ContentValues cv = new ContentValues();
		for (Category category : categories) {
			cv.put(CKEY_ID, category.getId());
			cv.put(CKEY_NAME, category.getName());
			cv.put(CKEY_COUNT, category.getCount());
			db.insert(TABLE_CATEGORIES, null, cv);
			cv.clear();
		}
	}

	public void deleteCategories() {
		db.delete(TABLE_CATEGORIES, null, null);
	}

	/**
	 * Zeroes every count first, then writes the given counts by id, so any category not in the
	 * list ends at 0. Example: stored counts {1:5, 2:3} and a list holding only id 2 with count 7
	 * give {1:0, 2:7}.
	 */
	public void updateCategoriesCount(ArrayList<Category> categories) {
		ContentValues updateArgs = new ContentValues();
		updateArgs.put(CKEY_COUNT, 0);
		// A null where clause updates every category row.
		db.update(TABLE_CATEGORIES, updateArgs, null, null);
		updateArgs.clear();
		for (Category category : categories) {
			updateArgs.put(CKEY_COUNT, category.getCount());
			db.update(TABLE_CATEGORIES, updateArgs, CKEY_ID + "=" + category.getId(), null);
			updateArgs.clear();
		}
	}


	//Start Store specific methods
	public long saveStore(Store store) {
		// Inserts a new store row and returns its row id, or -1 when SQLiteDatabase.insert fails.
		// MWG services become two parallel comma-joined strings, one of names and one of URIs,
		// with each service at the same position in both. An entry for which
		// DataUtils.isNullOrEmpty is true is written as the literal "empty", so both strings keep
		// the same number of entries. Example: services named Pharmacy and Deli with URIs u1 and
		// u2 give "Pharmacy,Deli" and "u1,u2".
		ContentValues initialValues = new ContentValues();
		initialValues.put(SKEY_ADDRESS, store.getAddress());
		initialValues.put(SKEY_CITY, store.getCity());
		initialValues.put(SKEY_DISTANCE, store.getDistance());
		initialValues.put(SKEY_HOURS, store.getHours());
		initialValues.put(SKEY_ID_PSEUDO, store.getPseudostoreId());
		initialValues.put(SKEY_ID_STORE, store.getStoreId());
		initialValues.put(SKEY_LATITUDE, store.getLatitude());
		initialValues.put(SKEY_LONGITUDE, store.getLongitude());		
		initialValues.put(SKEY_NAME, store.getName());
		initialValues.put(SKEY_PHONE, store.getPhone());
		initialValues.put(SKEY_STATE, store.getState());
		initialValues.put(SKEY_ZIP, store.getZipCode());
		if(store.getMwgServices() != null && !store.getMwgServices().isEmpty()){
			StringBuilder mwgServiceNames = new StringBuilder();
			StringBuilder mwgServiceUris = new StringBuilder();
			for (MwgService iMwgService : store.getMwgServices()) {
				if(!DataUtils.isNullOrEmpty(iMwgService.getName())){
					mwgServiceNames.append(iMwgService.getName());
				}else{
					mwgServiceNames.append("empty");
				}if(!DataUtils.isNullOrEmpty(iMwgService.getUri())){
					mwgServiceUris.append(iMwgService.getUri());
				}else{
					mwgServiceUris.append("empty");
				}
				// A separator is added unless indexOf places the element last. indexOf finds the
				// first equal element, so in a list with duplicates the position used is that of
				// the first copy.
				if (store.getMwgServices().indexOf(iMwgService) < store.getMwgServices().size() - 1) {
					mwgServiceNames.append(",");
					mwgServiceUris.append(",");
				}
			}
			// A column is written only when its joined text is non-empty per DataUtils; otherwise
			// it is left out of the insert.
			if(!DataUtils.isNullOrEmpty(mwgServiceNames.toString()))initialValues.put(SKEY_MWG_SERVICE_NAMES, mwgServiceNames.toString());
			if(!DataUtils.isNullOrEmpty(mwgServiceUris.toString()))initialValues.put(SKEY_MWG_SERVICE_URIS, mwgServiceUris.toString());
		}if(store.getServices() != null && !store.getServices().isEmpty()){
			StringBuilder storeServices = new StringBuilder();
			for (String iString : store.getServices()) {
				if(!DataUtils.isNullOrEmpty(iString)){
					storeServices.append(iString);
				}else{
					storeServices.append("empty");
				}
				if (store.getServices().indexOf(iString) < store.getServices().size() - 1) {storeServices.append(",");}
			}
			if(!DataUtils.isNullOrEmpty(storeServices.toString()))initialValues.put(SKEY_STORE_SERVICES, storeServices.toString());
		}
		return db.insert(TABLE_STORES, null, initialValues);
	}

	/**
	 * Loads all stores ordered by distance, nearest first. An empty table gives an empty list.
	 */
	public ArrayList<Store> fetchStoreList() {
		ArrayList<Store> storeList = new ArrayList<Store>();
		Cursor c = db.query(TABLE_STORES, null, null, null, null, null, SKEY_DISTANCE);
		// When moveToFirst returns false there are no rows; the cursor is closed before the early
		// return.
		boolean noData = c.moveToFirst() == false;
		if(noData) {
			c.close();
			return storeList;
		}
		do {
			storeList.add(storeFromCursor(c));
		} while(c.moveToNext());
		c.close();
		return storeList;
	}

	/**
	 * Despite the parameter name, the value is compared with the store_id column. Returns the
	 * first matching store or null.
	 */
	public Store fetchStore(String name) {
		Cursor c = db.query(TABLE_STORES, null, SKEY_ID_STORE + "=?", new String[] { String.valueOf(name) }, null, null, null);
		Store iStore = null;
		if(c != null) {
			if(c.moveToFirst()) {
				iStore = storeFromCursor(c);
				c.close();
			}else{
				c.close();
			}
		}
		return iStore;
	}

	/**
	 * Rewrites only the distance, on the row with this store's pseudo id.
	 */
	public void updateStoreDistance(Store store) {
		ContentValues updateArgs = new ContentValues();
		updateArgs.put(SKEY_DISTANCE, store.getDistance());
		db.update(TABLE_STORES, updateArgs, SKEY_ID_PSEUDO + "=?", new String[] { String.valueOf(store.getPseudostoreId()) });
	}
	
	/**
	 * Writes the sister store's pseudo id and store id onto the row matched by this store's own
	 * pseudo id.
	 */
	public void updateSisterStoreId(Store store) {
		ContentValues updateArgs = new ContentValues();
		updateArgs.put(SKEY_ID_PSEUDO_SISTER, store.getSisterStorePseudoId());
		updateArgs.put(SKEY_ID_SISTER_STORE, store.getSisterStoreId());
		db.update(TABLE_STORES, updateArgs, SKEY_ID_PSEUDO + "=?", new String[] { String.valueOf(store.getPseudostoreId()) });
	}

	/**
	 * Overwrites the stored fields of the row with the same pseudo id. Returns true when at least
	 * one row changed and false when none matched. The service columns are written only when the
	 * store's lists are non-null and non-empty, so an empty list leaves the old text in place.
	 * Sister ids are not touched.
	 */
	public boolean updateStoreWithApiData(Store store) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(SKEY_NAME, store.getName());
		initialValues.put(SKEY_ADDRESS, store.getAddress());
		initialValues.put(SKEY_CITY, store.getCity());
		initialValues.put(SKEY_DISTANCE, store.getDistance());
		initialValues.put(SKEY_HOURS, store.getHours());
		initialValues.put(SKEY_ID_PSEUDO, store.getPseudostoreId());
		initialValues.put(SKEY_ID_STORE, store.getStoreId());
		initialValues.put(SKEY_LATITUDE, store.getLatitude());
		initialValues.put(SKEY_LONGITUDE, store.getLongitude());		
		initialValues.put(SKEY_PHONE, store.getPhone());
		initialValues.put(SKEY_STATE, store.getState());
		initialValues.put(SKEY_ZIP, store.getZipCode());
		if(store.getMwgServices() != null && !store.getMwgServices().isEmpty()){
			StringBuilder mwgServiceNames = new StringBuilder();
			StringBuilder mwgServiceUris = new StringBuilder();
			for (MwgService iMwgService : store.getMwgServices()) {
				if(!DataUtils.isNullOrEmpty(iMwgService.getName())){
					mwgServiceNames.append(iMwgService.getName());
				}else{
					mwgServiceNames.append("empty");
				}if(!DataUtils.isNullOrEmpty(iMwgService.getUri())){
					mwgServiceUris.append(iMwgService.getUri());
				}else{
					mwgServiceUris.append("empty");
				}
				if (store.getMwgServices().indexOf(iMwgService) < store.getMwgServices().size() - 1) {
					mwgServiceNames.append(",");
					mwgServiceUris.append(",");
				}
			}
			if(!DataUtils.isNullOrEmpty(mwgServiceNames.toString()))initialValues.put(SKEY_MWG_SERVICE_NAMES, mwgServiceNames.toString());
			if(!DataUtils.isNullOrEmpty(mwgServiceUris.toString()))initialValues.put(SKEY_MWG_SERVICE_URIS, mwgServiceUris.toString());
		}if(store.getServices() != null && !store.getServices().isEmpty()){
			StringBuilder storeServices = new StringBuilder();
			for (String iString : store.getServices()) {
				if(!DataUtils.isNullOrEmpty(iString)){
					storeServices.append(iString);
				}else{
					storeServices.append("empty");
				}
				if (store.getServices().indexOf(iString) < store.getServices().size() - 1) {storeServices.append(",");}
			}
			if(!DataUtils.isNullOrEmpty(storeServices.toString()))initialValues.put(SKEY_STORE_SERVICES, storeServices.toString());
		}
		// The pseudo id is also among the written values, so the matched value itself stays the
		// same.
		return db.update(TABLE_STORES, initialValues, SKEY_ID_PSEUDO + "=?", new String[] { String.valueOf(store.getPseudostoreId()) }) > 0;
	}

	/**
	 * Removes every row carrying this store's pseudo id.
	 */
	public void deleteStore(Store store) {
		db.delete(TABLE_STORES, SKEY_ID_PSEUDO + "=?", new String[] { String.valueOf(store.getPseudostoreId()) });
	}

	/**
	 * Keeps the row of StoreManager's current store when there is one and removes all others; with
	 * no current store the whole table is cleared.
	 */
	public void deleteAllStores() {
		if(StoreManager.getInstance().getmCurrentStore()!=null)db.delete(TABLE_STORES, SKEY_ID_PSEUDO + "!=?", new String[] { String.valueOf(StoreManager.getInstance().getmCurrentStore().getPseudostoreId()) });
		else db.delete(TABLE_STORES, null, null);
	}

	/**
	 * Builds a Store from the cursor's current row without moving the cursor. The MWG parse is
	 * given the new store because it also sets the S2G and sister-store flags on it.
	 */
	private Store storeFromCursor(Cursor dataCursor) {

		Store store = new Store();
		
		//start to parse MWGServices
		store.setMwgServices(getStoreMwgServices(dataCursor, store));
		
		//Start store services parsing.
		store.setServices(getStoreServices(dataCursor));

		store.setAddress(dataCursor.getString(dataCursor.getColumnIndex(SKEY_ADDRESS)));
		store.setCity(dataCursor.getString(dataCursor.getColumnIndex(SKEY_CITY)));
		store.setDistance(dataCursor.getDouble(dataCursor.getColumnIndex(SKEY_DISTANCE)));
		store.setHours(dataCursor.getString(dataCursor.getColumnIndex(SKEY_HOURS)));
		store.setLatitude(dataCursor.getDouble(dataCursor.getColumnIndex(SKEY_LATITUDE)));
		store.setLongitude(dataCursor.getDouble(dataCursor.getColumnIndex(SKEY_LONGITUDE)));
		store.setName(dataCursor.getString(dataCursor.getColumnIndex(SKEY_NAME)));
		store.setPhone(dataCursor.getString(dataCursor.getColumnIndex(SKEY_PHONE)));
		store.setPseudostoreId(dataCursor.getString(dataCursor.getColumnIndex(SKEY_ID_PSEUDO)));
		store.setSisterStorePseudoId(dataCursor.getString(dataCursor.getColumnIndex(SKEY_ID_PSEUDO_SISTER)));
		store.setSisterStoreId(dataCursor.getString(dataCursor.getColumnIndex(SKEY_ID_SISTER_STORE)));
		store.setStoreId(dataCursor.getString(dataCursor.getColumnIndex(SKEY_ID_STORE)));
		store.setState(dataCursor.getString(dataCursor.getColumnIndex(SKEY_STATE)));
		store.setZipCode(dataCursor.getString(dataCursor.getColumnIndex(SKEY_ZIP)));

		return store;

	}

	/**
	 * Splits the two comma-joined columns and pairs names with URIs by position. Java's split
	 * drops trailing empty strings. Example: names "Shop2Gro,empty" and URIs "x,y" give two
	 * services; hasS2G is set on the store, and the second service's name becomes "".
	 */
	private ArrayList<MwgService> getStoreMwgServices(Cursor dataCursor, Store store) {
		
		ArrayList<MwgService> mwgServices = new ArrayList<MwgService>();

		String mwgServicesNames = dataCursor.getString(dataCursor.getColumnIndex(SKEY_MWG_SERVICE_NAMES));
		String mwgServicesUris = dataCursor.getString(dataCursor.getColumnIndex(SKEY_MWG_SERVICE_URIS));
		
		String[] tNames = new String[]{};
		String[] tUris = new String[]{};
		// A column that DataUtils reports as null or empty leaves its array empty, so the loop
		// builds no services.
		if(!DataUtils.isNullOrEmpty(mwgServicesNames))tNames = mwgServicesNames.split(",");
		if(!DataUtils.isNullOrEmpty(mwgServicesUris))tUris = mwgServicesUris.split(",");
		// Only the shorter length is used, so extra entries on either side are dropped; three
		// names and two URIs give two services.
		int length = (tNames.length<tUris.length)?tNames.length:tUris.length;
		for (int i = 0; i < length; i++) {
			MwgService iMwgService = new MwgService();
			// These two names are matched ignoring case, while the "empty" placeholder test below
			// is case-sensitive.
			if(tNames[i].equalsIgnoreCase("Shop2Gro"))store.setHasS2G(true);
			else if(tNames[i].equalsIgnoreCase("S2GSisterStore"))store.setHasSisterStore(true);
			// Turns the placeholder written by saveStore back into an empty string.
			if(tNames[i].equals("empty"))iMwgService.setName("");
			else iMwgService.setName(tNames[i]);
			if(tUris[i].equals("empty"))iMwgService.setUri("");
			else iMwgService.setUri(tUris[i]);
			mwgServices.add(iMwgService);
		}
		return mwgServices;
	}

	/**
	 * Returns the stored service names in their stored order, or an empty list when DataUtils
	 * reports the column as null or empty. Unlike MWG names, a placeholder entry comes back as the
	 * literal text "empty".
	 */
	private ArrayList<String> getStoreServices(Cursor dataCursor) {
		
		ArrayList<String> services = new ArrayList<String>();

		String storeServices = dataCursor.getString(dataCursor.getColumnIndex(SKEY_STORE_SERVICES));

		String[] tStoreServices = new String[]{};
		if(!DataUtils.isNullOrEmpty(storeServices)) tStoreServices = storeServices.split(",");
		Collections.addAll(services, tStoreServices);
		return services;
	}
	//End store specific methods

	//Start States specific methods

	public ArrayList<CharSequence> fetchStates() {

		// Builds "CODE - NAME" entries in table order, for example "NY - New York".
		Cursor c = db.query(TABLE_STATES, null, null, null, null, null, null);
		ArrayList<CharSequence> statesList = new ArrayList<CharSequence>();

		if(c != null) {
			if(c.moveToFirst()) {
				do { statesList.add(c.getString(c.getColumnIndex(STKEY_CODE))+" - " +c.getString(c.getColumnIndex(STKEY_NAME)));
				} while(c.moveToNext());
			}
		}
		// Closed once, after the loop; when the query gives no cursor the list is returned empty.
		if(c!=null && !c.isClosed()){c.close();};
			return statesList;		
	}	

	/**
	 * Reads the counter from the first SETTINGS row only. The table must hold at least one row,
	 * because the result of moveToFirst is not checked.
	 */
	public int fetchNewVersionDisplayNumber() {
		Cursor c = db.query(TABLE_SETTINGS, new String[] { SETT_NEW_VERSION_NUMBER }, null, null, null, null, null);
		c.moveToFirst();
		int i = c.getInt(c.getColumnIndex(SETT_NEW_VERSION_NUMBER));
		c.close();
		return i;
	}

	/**
	 * Reads the stored value, adds one and writes it to every SETTINGS row, since no where clause
	 * is given. Example: a stored 2 becomes 3.
	 */
	public void increaseNewVersionDisplayNumber() {
		int number = fetchNewVersionDisplayNumber() + 1;
		ContentValues args = new ContentValues();
		args.put(SETT_NEW_VERSION_NUMBER, number);
		db.update(TABLE_SETTINGS, args, null, null);
	}

	/**
	 * Sets the counter to 0 in every SETTINGS row.
	 */
	public void resetNewVersionDisplayNumber() {
		ContentValues args = new ContentValues();
		args.put(SETT_NEW_VERSION_NUMBER, 0);
		db.update(TABLE_SETTINGS, args, null, null);
	}

	/**
	 * Returns null when DataUtils reports the stored text as null or empty; otherwise parses it
	 * with DATE_FORMAT.
	 */
	public Date fetchNewVersionDisplayDate() {
		Cursor c = db.query(TABLE_SETTINGS, new String[] { SETT_NEW_VERSION_DATE }, null, null, null, null, null);
		c.moveToFirst();
		String string = c.getString(c.getColumnIndex(SETT_NEW_VERSION_DATE));
		c.close();
		if(!DataUtils.isNullOrEmpty(string)) return DataUtils.datefromString(string, DATE_FORMAT);
		else return null;
	}

	/**
	 * Formats the date with DataUtils' GMT variant and DATE_FORMAT, then writes it to every
	 * SETTINGS row; fetchNewVersionDisplayDate parses it with the same pattern.
	 */
	public void updateVersionDisplayDate(Date date) {
		String string = DataUtils.getDateStringInGMTFromDate(date, DATE_FORMAT);
		ContentValues args = new ContentValues();
		args.put(SETT_NEW_VERSION_DATE, string);
		db.update(TABLE_SETTINGS, args, null, null);
	}

	// Shopping list specific methods.
	public LinkedHashMap<String, ArrayList<ShoppingListItem>> fetchShoppingList() {

		// Groups the shopping-list rows by display section. Products with dirty_bit 1 are left
		// out, while every coupon and reward row is read. Each row starts in the "other" section
		// and moves to the name of the first category whose id matches its own. A fixed section
		// chosen by source then overrides that. Last, unless the item is a reward, a checked_on of
		// 0 moves it to "Checked Off". Sections appear in the map in the order their first item
		// was met.
		ShoppingListItem product = null;
		// Passing true means no product_count filter, so items whose category count is currently 0
		// still get the category's name.
		Cursor catCursor = fetchCategories(true);
		ArrayList<Category> catList = new ArrayList<Category>();
		LinkedHashMap<String, ArrayList<ShoppingListItem>> retailerHashMap = new LinkedHashMap<String, ArrayList<ShoppingListItem>>();

		if(catCursor.moveToFirst()) {
			do {
				Category c = new Category();
				c.setId(catCursor.getLong(catCursor.getColumnIndex(CKEY_ID)));
				c.setName(catCursor.getString(catCursor.getColumnIndex(CKEY_NAME)));
				catList.add(c);
			} while(catCursor.moveToNext());
		}
		catCursor.close();


		// dirty_bit 1 is the value markProductsForDelete writes, so rows marked that way drop out
		// of the list.
		Cursor dataCursor = db.query(TABLE_SL_PRODUCTS, null, TABLE_SL_PRODUCTS + "." + PKEY_DIRTY_BIT + "<>" + 1,
				null, null, null, null, null);
		Cursor couponsCursor = db.query(TABLE_SL_COUPONS, null, null, null, null, null, null, null);
		Cursor rewardsCursor = db.query(TABLE_SL_REWARDS, null, null, null, null, null, null, null);

		// Parse list of coupons and rewards too
		for(Cursor cursor: new Cursor[] {dataCursor, couponsCursor, rewardsCursor}) {
				// The cursors are walked in the order products, coupons, rewards, so within a
				// section products come before coupons and coupons before rewards.
				if (cursor.moveToFirst()) {
					do {
						// Reset for each row so one row's section does not carry over to the next.
						String retailer = applicationContext.getResources().getString(R.string.shoppingList_otherSection);
						// The item type column picks the parser, not the table the cursor came
						// from; the coupon and reward tables use the same column name.
						if (cursor.getInt(cursor.getColumnIndex(PKEY_ITEM_TYPE)) == 2){
							// The parsers are called through getInstance, which returns the same
							// object.
							product = getInstance().productFromCursor(cursor);
						}else if (cursor.getInt(cursor.getColumnIndex(PKEY_ITEM_TYPE)) == 0){
							product = getInstance().couponFromCursor(cursor);
						}else if (cursor.getInt(cursor.getColumnIndex(PKEY_ITEM_TYPE)) == 1){
							product = getInstance().rewardsFromCursor(cursor);
						}
						if(product != null){
							// Category ids are compared as longs; when no category matches, the
							// row keeps the "other" section.
							for (Category c : catList) {
								if (c.getId() == product.getCategoryId()) {
									retailer = c.getName();
									break;
								}
							}
							// Source overrides the category. Recipe, Coupons and Discount each
							// have their own section. An item with source Rewards is cast to
							// Reward: type 3 goes to benefits, type 1 to your-points, and any
							// other reward type keeps the section found so far.
							String productSource = product.getSource();
							if (productSource != null) {
								if (productSource.equals("Recipe")) {
									retailer = applicationContext.getResources().getString(R.string.shoppingList_recipeIngredientsSection);
								} else if (productSource.equals("Coupons")) {
									retailer = applicationContext.getResources().getString(R.string.shoppingList_printableCouponsSection);
								} else if (productSource.equals("Discount")) {
									retailer = applicationContext.getResources().getString(R.string.shoppingList_discountsSection);
								} else if (productSource.equals("Rewards")) {
									if (((Reward) product).getRewardType() == 3) {
										retailer = applicationContext.getResources().getString(R.string.shoppingList_benefitsSection);
									} else if (((Reward) product).getRewardType() == 1) {
										retailer = applicationContext.getResources().getString(R.string.shoppingList_yourPointsSection);
									}
								}
							}
							// Reward rows skip this test, so checked_on is never read from the
							// reward cursor. Example: a Recipe product with checked_on 0 ends up
							// in "Checked Off", not in the recipe section.
							if (product.getItemType() != 1) {
								if (cursor.getInt(cursor.getColumnIndex(PKEY_CHECKED_ON)) == 0) retailer = "Checked Off";
							}
							// Appends to the section's list and creates it on first use; put on an
							// existing key keeps its place in the LinkedHashMap.
							ArrayList<ShoppingListItem> plist = retailerHashMap.get(retailer);
							if (plist == null) plist = new ArrayList<ShoppingListItem>();
							plist.add(product);
							retailerHashMap.put(retailer, plist);
						}
					} while (cursor.moveToNext());
				}
			}

		dataCursor.close();
		couponsCursor.close();
		rewardsCursor.close();

		// When no reward reached the your-points section and the FeatureRewardsAvailableInSL
		// feature is on, a placeholder reward of type 2 with an informational name is added under
		// that section.
		if(!retailerHashMap.containsKey(applicationContext.getResources().getString(R.string.shoppingList_yourPointsSection)) && ConfigurationManager.getInstance().isFeatureEnabled("FeatureRewardsAvailableInSL")){

			Reward newReward = new Reward();
			newReward.setName(applicationContext.getResources().getString(R.string.productCell_yourpointsinfo_text));
			newReward.setItemType(1);
			newReward.setSource("Rewards");
			newReward.setRewardType(2);
			ArrayList<ShoppingListItem> rewardsList = new ArrayList<ShoppingListItem>();
			rewardsList.add(newReward);
			retailerHashMap.put(applicationContext.getResources().getString(R.string.shoppingList_yourPointsSection), rewardsList);
		}
		return retailerHashMap;
	}

	// Shopping list specific methods.
	public long insertShoppingListItem(ShoppingListItem item) {
		// Writes the item to the table for its type and returns the new row id. The result stays
		// -1 when the type is not 0, 1 or 2, and insert itself returns -1 on failure. Dates are
		// formatted with DATE_FORMAT.
		ContentValues initialValues = new ContentValues();
		long result = -1;
		// Item type 2 writes all product columns; price and store ids are stored as the text the
		// Product holds.
		if(item.getItemType() == 2) {
			Product product = (Product)item;

			initialValues.put(PKEY_AMOUNT, product.getQuantity());
			initialValues.put(PKEY_ITEM_TYPE, product.getItemType());
			initialValues.put(PKEY_DIRTY_BIT, product.getDirtyBit());
			initialValues.put(PKEY_ID_CATEGORY, product.getCategoryId());
			initialValues.put(PKEY_ID_MWG, product.getIdMwg());
			initialValues.put(PKEY_NAME, product.getName());
			initialValues.put(PKEY_DESCRIPTION, product.getDescription());
			initialValues.put(PKEY_BRAND, product.getBrand());
			initialValues.put(PKEY_SOURCE, product.getSource());
			initialValues.put(PKEY_COMMENTS, product.getComments());
			initialValues.put(PKEY_EXP_DATE, DataUtils.getDateStringFromDate(product.getEndDate(), DATE_FORMAT, null));
			initialValues.put(PKEY_MOD_DATE, DataUtils.getDateStringFromDate(product.getDateModified(), DATE_FORMAT, null));
			initialValues.put(PKEY_INTERNATIONAL_DISPLAY_END_DATE, product.getInternationalDisplayEndDate());
			initialValues.put(PKEY_INTERNATIONAL_END_DATE, product.getInternationalEndDate());
			initialValues.put(PKEY_INTERNATIONAL_START_DATE, product.getInternationalStartDate());
			initialValues.put(PKEY_IMAGE, product.getImageUrl());
			initialValues.put(PKEY_THUMBNAIL, product.getImageUrlThumbnail());
			initialValues.put(PKEY_PRICE, product.getPrice());
			initialValues.put(PKEY_ID_PIG, product.getIdPig());
			initialValues.put(PKEY_ID_PSEUDO_STORE, product.getIdPseudoStore());
			initialValues.put(PKEY_ID_STORE, product.getStoreId());
			// A Boolean is stored by SQLite as 1 or 0, which matches the == 1 test in
			// productFromCursor and couponFromCursor.
			initialValues.put(PKEY_CHECKED_ON, item.isCheckedOn());

			result = db.insert(TABLE_SL_PRODUCTS, null, initialValues);
		}else if(item.getItemType() == 0){

			// Item type 0 writes the coupon columns; coupon_id comes from getId.
			Coupon coupon = (Coupon)item;

			initialValues.put(CPKEY_NAME, coupon.getName());
			initialValues.put(CPKEY_DESCRIPTION, coupon.getDescription());
			initialValues.put(CPKEY_SOURCE, coupon.getSource());
			initialValues.put(CPKEY_ID, coupon.getId());
			initialValues.put(CPKEY_CATEGORY_ID, coupon.getCategoryId());
			initialValues.put(CPKEY_ITEM_TYPE, coupon.getItemType());
			initialValues.put(CPKEY_VALUE, coupon.getValue());
			initialValues.put(CPKEY_SUMMARY, coupon.getSummary());
			initialValues.put(CPKEY_VENDOR, coupon.getVendor());
			initialValues.put(CPKEY_IMAGE_URL, coupon.getImageUrl());
			initialValues.put(CPKEY_BRAND, coupon.getBrand());
			initialValues.put(CPKEY_STATE, coupon.getState());
			initialValues.put(CPKEY_IS_REMOVABLE, coupon.getIsRemovable());
			initialValues.put(CPKEY_TARGET, coupon.getTarget());
			initialValues.put(CPKEY_EXPIRATION_DATE, DataUtils.getDateStringFromDate(coupon.getExpirationDate(), DATE_FORMAT, null));
			initialValues.put(CPKEY_COUNT, coupon.getCount());
			initialValues.put(CPKEY_DIRTY_BIT, coupon.getDirtyBit());
			initialValues.put(CPKEY_CHECKED_ON, item.isCheckedOn());

			result = db.insert(TABLE_SL_COUPONS, null, initialValues);
		}else if(item.getItemType() == 1){
			Reward reward = (Reward)item;

			initialValues.put(RKEY_NAME, reward.getName());
			initialValues.put(PKEY_ITEM_TYPE, reward.getItemType());
			initialValues.put(RKEY_DESCRIPTION, reward.getDescription());
			initialValues.put(RKEY_MESSAGE, reward.getMessage());
			initialValues.put(RKEY_START_DATE, DataUtils.getDateStringFromDate(reward.getStartDate(), DATE_FORMAT, null));
			initialValues.put(RKEY_END_DATE, DataUtils.getDateStringFromDate(reward.getEndDate(), DATE_FORMAT, null));

			initialValues.put(RKEY_TOTAL_AMOUNT, reward.getTotalAmount());
			initialValues.put(RKEY_TOTAL_AMOUNT_LABEL, reward.getTotalAmountLabel());
			initialValues.put(RKEY_EXPIRATION_AMOUNT, reward.getExpirationAmount());
			initialValues.put(RKEY_EXPIRATION_AMOUNT_LABEL, reward.getExpirationAmountLabel());

			initialValues.put(RKEY_LIMIT, reward.getLimit());
			initialValues.put(RKEY_LIMIT_LABEL, reward.getLimitLabel());

			initialValues.put(RKEY_TEXT_STRING, reward.getTextString());
			initialValues.put(RKEY_PROGRAM_LINK, reward.getProgramLink());
			initialValues.put(RKEY_PROGRAM_LINK_LABEL, reward.getProgramLinkLabel());

			initialValues.put(RKEY_IMAGE_URI, reward.getImageUrl());
			// Only reward type 0 keeps its category id; every other type stores 0, which
			// fetchRewards reads as "choose the section from the reward type".
			if(reward.getRewardType() == 0)initialValues.put(RKEY_CATEGORY_ID, reward.getCategoryId());
			else initialValues.put(RKEY_CATEGORY_ID, 0);
			initialValues.put(RKEY_TYPE, reward.getRewardType());
			// Reward rows use the product key names for item type and source, matching the names
			// the shopping-list and rewards readers look up.
			initialValues.put(PKEY_SOURCE, reward.getSource());
			
			result = db.insert(TABLE_SL_REWARDS, null, initialValues);
		}
		return result;
	}

	// Shopping list specific methods.
	public boolean updateShoppingListItemWithApiData(ShoppingListItem item) {
		// Refreshes an existing product or coupon with new field values. Returns false when no row
		// matched or when the item has any other type, rewards included. checked_on is not
		// written, so the item's check state is kept.
		ContentValues initialValues = new ContentValues();
		boolean result = true;
		if(item.getItemType() == 2) {
			Product product = (Product)item;

			initialValues.put(PKEY_AMOUNT, product.getQuantity());
			initialValues.put(PKEY_ITEM_TYPE, product.getItemType());
			initialValues.put(PKEY_DIRTY_BIT, product.getDirtyBit());
			initialValues.put(PKEY_ID_CATEGORY, product.getCategoryId());
			initialValues.put(PKEY_ID_MWG, product.getIdMwg());
			initialValues.put(PKEY_NAME, product.getName());
			initialValues.put(PKEY_DESCRIPTION, product.getDescription());
			initialValues.put(PKEY_BRAND, product.getBrand());
			initialValues.put(PKEY_SOURCE, product.getSource());
			initialValues.put(PKEY_COMMENTS, product.getComments());
			initialValues.put(PKEY_EXP_DATE, DataUtils.getDateStringFromDate(product.getEndDate(), DATE_FORMAT, null));
			initialValues.put(PKEY_MOD_DATE, DataUtils.getDateStringFromDate(product.getDateModified(), DATE_FORMAT, null));
			initialValues.put(PKEY_INTERNATIONAL_DISPLAY_END_DATE, product.getInternationalDisplayEndDate());
			initialValues.put(PKEY_INTERNATIONAL_END_DATE, product.getInternationalEndDate());
			initialValues.put(PKEY_INTERNATIONAL_START_DATE, product.getInternationalStartDate());
			initialValues.put(PKEY_IMAGE, product.getImageUrl());
			initialValues.put(PKEY_THUMBNAIL, product.getImageUrlThumbnail());
			initialValues.put(PKEY_PRICE, product.getPrice());
			initialValues.put(PKEY_ID_PIG, product.getIdPig());			
			initialValues.put(PKEY_ID_PSEUDO_STORE, product.getIdPseudoStore());
			initialValues.put(PKEY_ID_STORE, product.getStoreId());

			// Products are matched here by id_pig, not by _id or id_mwg.
			if(db.update(TABLE_SL_PRODUCTS, initialValues, PKEY_ID_PIG + "=?", new String[] { String.valueOf(product.getIdPig()) }) <= 0) result = false;
		}else if(item.getItemType() == 0) {

			Coupon coupon = (Coupon)item;

			initialValues.put(CPKEY_NAME, coupon.getName());
			initialValues.put(CPKEY_DESCRIPTION, coupon.getDescription());
			initialValues.put(CPKEY_SOURCE, coupon.getSource());
			initialValues.put(CPKEY_ID, coupon.getId());
			initialValues.put(CPKEY_CATEGORY_ID, coupon.getCategoryId());
			initialValues.put(CPKEY_ITEM_TYPE, coupon.getItemType());
			initialValues.put(CPKEY_VALUE, coupon.getValue());
			initialValues.put(CPKEY_SUMMARY, coupon.getSummary());
			initialValues.put(CPKEY_VENDOR, coupon.getVendor());
			initialValues.put(CPKEY_IMAGE_URL, coupon.getImageUrl());
			initialValues.put(CPKEY_BRAND, coupon.getBrand());
			initialValues.put(CPKEY_STATE, coupon.getState());
			initialValues.put(CPKEY_IS_REMOVABLE, coupon.getIsRemovable());
			initialValues.put(CPKEY_TARGET, coupon.getTarget());
			initialValues.put(CPKEY_EXPIRATION_DATE, DataUtils.getDateStringFromDate(coupon.getExpirationDate(), DATE_FORMAT, null));
			initialValues.put(CPKEY_COUNT, coupon.getCount());
			initialValues.put(CPKEY_DIRTY_BIT, coupon.getDirtyBit());

			if(db.update(TABLE_SL_COUPONS, initialValues, CPKEY_ID + "='" + coupon.getId() + "'", null) <= 0) result = false;
		}else result = false;
		return result;
	}

	/**
	 * Source names are compared ignoring case. Coupons are removed by coupon_id; rewards and any
	 * other type are left untouched.
	 */
	public void deleteShoppingListItem(ShoppingListItem item) {
		if(item.getItemType() == 2) {
			Product product = (Product)item;
			if (item.getSource().equalsIgnoreCase("Recipe") || item.getSource().equalsIgnoreCase("CustomerDefined")) { // if from recipe or typed in - delete using ID (not circular id)
				db.delete(TABLE_SL_PRODUCTS, PKEY_ID + "=" + product.getId(), null);
			} else { // if from anywhere but recipe - device can have multiple recipe entries for the same product
				db.delete(TABLE_SL_PRODUCTS, PKEY_ID_MWG + "=" + product.getIdMwg() + " AND " + PKEY_SOURCE + "<>'" + "Recipe" + "'", null);
			}
		}else if (item.getItemType() == 0) {
			Coupon coupon = (Coupon) item;
			db.delete(TABLE_SL_COUPONS, CPKEY_ID + "=" + coupon.getId(), null);
		}
	}

	/**
	 * Returns every product whose dirty_bit is not 0. When there are none it returns null rather
	 * than an empty list, so callers must test for null.
	 */
	public ArrayList<Product> fetchDirtyProducts() {
		String selection = PKEY_DIRTY_BIT + "<>" + 0;
		Cursor c = db.query(TABLE_SL_PRODUCTS, null, selection, null, null, null, null);
		ArrayList<Product> modifiedProducts = null;
		if(c != null && c.moveToFirst()) {
			modifiedProducts = new ArrayList<Product>();
			do {
				Product product = productFromCursor(c);
				modifiedProducts.add(product);
			} while(c.moveToNext());
			c.close();
		}else if(c != null) c.close();

		return modifiedProducts;
	}

	/**
	 * Maps the current SL_PRODUCTS row to a Product without moving the cursor. Date columns are
	 * parsed only when DataUtils reports their text as non-empty; otherwise the Product keeps its
	 * own default.
	 */
	public Product productFromCursor(Cursor dataCursor) {

		Product product = new Product();

		product.setId(dataCursor.getLong(dataCursor.getColumnIndex(PKEY_ID)));
		product.setQuantity(dataCursor.getInt(dataCursor.getColumnIndex(PKEY_AMOUNT)));
		product.setItemType(dataCursor.getInt(dataCursor.getColumnIndex(PKEY_ITEM_TYPE)));
		product.setDirtyBit(dataCursor.getInt(dataCursor.getColumnIndex(PKEY_DIRTY_BIT)));
		product.setCategoryId(dataCursor.getLong(dataCursor.getColumnIndex(PKEY_ID_CATEGORY)));
		product.setIdMwg(dataCursor.getInt(dataCursor.getColumnIndex(PKEY_ID_MWG)));
		product.setName(dataCursor.getString(dataCursor.getColumnIndex(PKEY_NAME)));
		product.setDescription(dataCursor.getString(dataCursor.getColumnIndex(PKEY_DESCRIPTION)));
		product.setBrand(dataCursor.getString(dataCursor.getColumnIndex(PKEY_BRAND)));
		product.setSource(dataCursor.getString(dataCursor.getColumnIndex(PKEY_SOURCE)));
		product.setComments(dataCursor.getString(dataCursor.getColumnIndex(PKEY_COMMENTS)));

		String dateString = dataCursor.getString(dataCursor.getColumnIndex(PKEY_EXP_DATE));
		if(!DataUtils.isNullOrEmpty(dateString)) product.setEndDate(DataUtils.datefromString(dateString, DATE_FORMAT));

		dateString = dataCursor.getString(dataCursor.getColumnIndex(PKEY_MOD_DATE));
		if(!DataUtils.isNullOrEmpty(dateString))product.setDateModified(DataUtils.datefromString(dateString, DATE_FORMAT));

		product.setInternationalDisplayEndDate(dataCursor.getString(dataCursor.getColumnIndex(PKEY_INTERNATIONAL_DISPLAY_END_DATE)));
		product.setInternationalEndDate(dataCursor.getString(dataCursor.getColumnIndex(PKEY_INTERNATIONAL_END_DATE)));
		product.setInternationalStartDate(dataCursor.getString(dataCursor.getColumnIndex(PKEY_INTERNATIONAL_START_DATE)));

		product.setImageUrl(dataCursor.getString(dataCursor.getColumnIndex(PKEY_IMAGE)));
		product.setImageUrlThumbnail(dataCursor.getString(dataCursor.getColumnIndex(PKEY_THUMBNAIL)));
		product.setPrice(dataCursor.getString(dataCursor.getColumnIndex(PKEY_PRICE)));
		product.setIdPig(dataCursor.getString(dataCursor.getColumnIndex(PKEY_ID_PIG)));
		product.setIdPseudoStore(dataCursor.getString(dataCursor.getColumnIndex(PKEY_ID_PSEUDO_STORE)));
		product.setStoreId(dataCursor.getString(dataCursor.getColumnIndex(PKEY_ID_STORE)));

		// Any checked_on value other than 1 gives false.
		if(dataCursor.getInt(dataCursor.getColumnIndex(PKEY_CHECKED_ON)) == 1)  product.setCheckedOn(true);
		else product.setCheckedOn(false);

		return product;

	}

	/**
	 * Returns the first product row with this id_mwg, or null when none matches.
	 */
	public Product fetchProduct(long mwgProductId) {
		Cursor c = db.query(TABLE_SL_PRODUCTS, null, PKEY_ID_MWG + "=" + mwgProductId, null, null, null, null);
		Product product = null;
		if(c != null) {
			if(c.moveToFirst()) {
				product = productFromCursor(c);
				c.close();
			}else{
				c.close();
			}
		}
		return product;
	}

	/**
	 * Finds a CustomerDefined product in one category by name. The name is bound as a LIKE
	 * pattern, so SQLite compares ASCII letters ignoring case and treats % or _ in the name as
	 * wildcards. Returns the first match or null.
	 */
	public Product fetchCustomerDefinedProduct(String productName, long category) {
		Cursor c = db.query(TABLE_SL_PRODUCTS, null, PKEY_SOURCE + "='" + "CustomerDefined" + "' AND " + PKEY_NAME + " LIKE ? AND " + PKEY_ID_CATEGORY + "=" + category, new String[] { productName }, null, null, null);
		Product product = null;
		if(c != null) {
			if(c.moveToFirst()) {
				product = productFromCursor(c);
				c.close();
			}
			else c.close();
		}
		return product;
	}

	/**
	 * The same lookup for Recipe rows in any category. The name goes through
	 * DataUtils.escapeCharsFromString with the single-quote character before it is placed inside
	 * quotes.
	 */
	public Product fetchRecipeIngredient(String productName) {
		Cursor c = db.query(TABLE_SL_PRODUCTS, null, PKEY_SOURCE + "='" + "Recipe" + "' AND " + PKEY_NAME + " LIKE '" + DataUtils.escapeCharsFromString(productName, '\'') + "'", null, null, null, null);
		Product product = null;
		if(c != null) {
			if(c.moveToFirst()) {
				product = productFromCursor(c);
				c.close();
			}else{
				c.close();
			}
		}

		return product;
	}

	/**
	 * Writes the product's id_pig. Recipe and CustomerDefined rows are keyed by _id; all others by
	 * id_mwg, so every row sharing that id_mwg changes, including recipe copies. The update
	 * methods below use the same keying.
	 */
	public void updateProductPIG(Product product) {

		ContentValues updateArgs = new ContentValues();
		updateArgs.put(PKEY_ID_PIG, product.getIdPig());
		if(product.getSource().equalsIgnoreCase("Recipe") || product.getSource().equalsIgnoreCase("CustomerDefined")) {
			db.update(TABLE_SL_PRODUCTS, updateArgs, PKEY_ID + "=" + product.getId(), null);
		} else db.update(TABLE_SL_PRODUCTS, updateArgs, PKEY_ID_MWG + "=" + product.getIdMwg(), null);	//direct from API
	}

	/**
	 * Does nothing for a null product; otherwise writes only the dirty bit, keyed as in
	 * updateProductPIG.
	 */
	public void updateProductDirtyBit(Product product) {
		ContentValues updateArgs = new ContentValues();
		if(product != null) {
			updateArgs.put(PKEY_DIRTY_BIT, product.getDirtyBit());
			if(product.getSource().equalsIgnoreCase("Recipe") || product.getSource().equalsIgnoreCase("CustomerDefined")) db.update(TABLE_SL_PRODUCTS, updateArgs, PKEY_ID + "=" + product.getId(), null);
			else db.update(TABLE_SL_PRODUCTS, updateArgs, PKEY_ID_MWG + "=" + product.getIdMwg(), null);	//direct from API
		}
	}

	/**
	 * Writes only the quantity.
	 */
	public void updateProductAmount(Product product) {
		ContentValues updateArgs = new ContentValues();
		updateArgs.put(PKEY_AMOUNT, product.getQuantity());
		if(product.getSource().equalsIgnoreCase("Recipe") || product.getSource().equalsIgnoreCase("CustomerDefined"))db.update(TABLE_SL_PRODUCTS, updateArgs, PKEY_ID + "=" + product.getId(), null);
		else db.update(TABLE_SL_PRODUCTS, updateArgs, PKEY_ID_MWG + "=" + product.getIdMwg(), null); //direct from API
	}
	
	/**
	 * Writes check state, quantity, category and modified date in a single update.
	 */
	public void updateProductOnReading(Product product){
		ContentValues updateArgs = new ContentValues();
		updateArgs.put(PKEY_CHECKED_ON, product.isCheckedOn());
		updateArgs.put(PKEY_AMOUNT, product.getQuantity());
		updateArgs.put(PKEY_ID_CATEGORY, product.getCategoryId());
		updateArgs.put(PKEY_MOD_DATE, DataUtils.getDateStringFromDate(product.getDateModified(), DATE_FORMAT, null));
		if(product.getSource().equalsIgnoreCase("Recipe") || product.getSource().equalsIgnoreCase("CustomerDefined")) db.update(TABLE_SL_PRODUCTS, updateArgs, PKEY_ID + "=" + product.getId(), null);
		else db.update(TABLE_SL_PRODUCTS, updateArgs, PKEY_ID_MWG + "=" + product.getIdMwg(), null); //direct from API
	}

	/**
	 * Writes only the modified date, formatted with DATE_FORMAT.
	 */
	public void updateProductDateModified(Product product){
		ContentValues updateArgs = new ContentValues();
		updateArgs.put(PKEY_MOD_DATE, DataUtils.getDateStringFromDate(product.getDateModified(), DATE_FORMAT, null));
		if(product.getSource().equalsIgnoreCase("Recipe") || product.getSource().equalsIgnoreCase("CustomerDefined")) db.update(TABLE_SL_PRODUCTS, updateArgs, PKEY_ID + "=" + product.getId(), null);
		else db.update(TABLE_SL_PRODUCTS, updateArgs, PKEY_ID_MWG + "=" + product.getIdMwg(), null); //direct from API
	}


	/**
	 * Deletes products whose source is not DigitalCoupons; with fromChecked true, only those with
	 * checked_on 0, which fetchShoppingList shows as "Checked Off". Rows whose source is NULL are
	 * not matched, because a comparison with NULL is never true in SQL.
	 */
	public void deleteShoppingListProducts(boolean fromChecked) {
		StringBuilder selection = new StringBuilder(fromChecked ? PKEY_CHECKED_ON + "=0 AND " : "");
		selection.append(PKEY_SOURCE).append("!=?");
		db.delete(TABLE_SL_PRODUCTS, selection.toString(), new String[]{"DigitalCoupons"});
	}

	/**
	 * Deletes rows with dirty_bit 3, and with fromChecked true only the checked-off ones among
	 * them.
	 */
	public void deleteOfflineAddedProducts(boolean fromChecked) {
		String selection = PKEY_DIRTY_BIT + "=" + 3;
		if(fromChecked) selection += " AND " + PKEY_CHECKED_ON + "=0";
		db.delete(TABLE_SL_PRODUCTS, selection, null);
	}

	/**
	 * Instead of deleting, sets dirty_bit 1 on the same rows deleteShoppingListProducts would
	 * remove. That hides them from fetchShoppingList and fetchShoppingListCount and makes
	 * fetchDirtyProducts return them.
	 */
	public void markProductsForDelete(boolean fromChecked) {
		ContentValues updateArgs = new ContentValues();
		updateArgs.put(PKEY_DIRTY_BIT, 1);
		StringBuilder whereClause = new StringBuilder(fromChecked ? PKEY_CHECKED_ON + "=0 AND " : "");
		whereClause.append(PKEY_SOURCE).append("!='").append("DigitalCoupons").append("'");

		db.update(TABLE_SL_PRODUCTS, updateArgs, whereClause.toString(), null);
	}

	/**
	 * Type 2 updates the product row by _id. Any other type is looked up in SL_COUPONS by a
	 * coupon_id equal to getId. Returns false when no row changed.
	 */
	public boolean updateCheckOnState(ShoppingListItem product, boolean iState) {
		boolean result = true;
		ContentValues args = new ContentValues();
		if(product.getItemType() == 2) {
			args.put(PKEY_CHECKED_ON, iState);
			if(db.update(TABLE_SL_PRODUCTS, args, PKEY_ID + "=" + product.getId(), null) <= 0) result = false;
		}else{
			args.put(CPKEY_CHECKED_ON, iState);
			if(db.update(TABLE_SL_COUPONS, args, CPKEY_ID + "=" + product.getId(), null) <= 0) result = false;
		}
		return result;
	}
	
	/**
	 * Returns the name of the category with this id, or null when none exists; fetchRewards uses
	 * the result as a section key.
	 */
	public String fetchCategoryName(long cat) {
		Cursor c = db.query(true, TABLE_CATEGORIES, new String[] { CKEY_NAME }, CKEY_ID + "=" + cat, null, null, null, null, null);
		String s = null;
		if(c != null && c.moveToFirst()) {
			s = c.getString(c.getColumnIndex(CKEY_NAME));
			c.close();
		}else if(c != null) c.close();
		return s;
	}

	/**
	 * Counts products with checked_on 1 that are not marked with dirty_bit 1. count(*) without
	 * grouping yields exactly one row, so the first column of the first row holds the count.
	 */
	public int fetchShoppingListCount() {
		Cursor c = db.query(TABLE_SL_PRODUCTS, new String[] { "count(*)" }, PKEY_CHECKED_ON + "=1" + " AND "
				+ PKEY_DIRTY_BIT + "<>" + 1, null, null, null, null);
		c.moveToFirst();
		int val = c.getInt(0);
		c.close();
		return val;
	}

	// Start Coupons specific methods
	public Coupon couponFromCursor(Cursor dataCursor) {

		// Maps the current SL_COUPONS row to a Coupon without moving the cursor; a checked_on of 1
		// gives true and any other value gives false.
		Coupon coupon = new Coupon();

		coupon.setName(dataCursor.getString(dataCursor.getColumnIndex(CPKEY_NAME)));
		coupon.setDescription(dataCursor.getString(dataCursor.getColumnIndex(CPKEY_DESCRIPTION)));
		coupon.setSource(dataCursor.getString(dataCursor.getColumnIndex(CPKEY_SOURCE)));
		coupon.setId(dataCursor.getLong(dataCursor.getColumnIndex(CPKEY_ID)));
		coupon.setCategoryId(dataCursor.getLong(dataCursor.getColumnIndex(CPKEY_CATEGORY_ID)));
		coupon.setItemType(dataCursor.getInt(dataCursor.getColumnIndex(CPKEY_ITEM_TYPE)));
		if(dataCursor.getInt(dataCursor.getColumnIndex(CPKEY_CHECKED_ON)) == 1) coupon.setCheckedOn(true);
		else coupon.setCheckedOn(false);
		coupon.setValue(dataCursor.getString(dataCursor.getColumnIndex(CPKEY_VALUE)));
		coupon.setSummary(dataCursor.getString(dataCursor.getColumnIndex(CPKEY_SUMMARY)));
		coupon.setVendor(dataCursor.getString(dataCursor.getColumnIndex(CPKEY_VENDOR)));
		coupon.setImageUrl(dataCursor.getString(dataCursor.getColumnIndex(CPKEY_IMAGE_URL)));
		coupon.setBrand(dataCursor.getString(dataCursor.getColumnIndex(CPKEY_BRAND)));
		coupon.setState(dataCursor.getString(dataCursor.getColumnIndex(CPKEY_STATE)));
		coupon.setIsRemovable(dataCursor.getString(dataCursor.getColumnIndex(CPKEY_IS_REMOVABLE)));
		coupon.setTarget(dataCursor.getString(dataCursor.getColumnIndex(CPKEY_TARGET)));

		String dateString = dataCursor.getString(dataCursor.getColumnIndex(CPKEY_EXPIRATION_DATE));
		coupon.setExpirationDate(DataUtils.datefromString(dateString, DATE_FORMAT));

		coupon.setCount(dataCursor.getInt(dataCursor.getColumnIndex(CPKEY_COUNT)));
		coupon.setDirtyBit(dataCursor.getInt(dataCursor.getColumnIndex(CPKEY_DIRTY_BIT)));

		return coupon;
	}

	/**
	 * Stores one point amount and its expiration, formatted with DATE_FORMAT, under the given
	 * reward id; fetchPoints finds it by that id.
	 */
	public long insertPoint(PointValue point, int rewardId){
		ContentValues initialValues = new ContentValues();
		initialValues.put(PONKEY_AMOUNT, point.getAmount());
		String dateString = DataUtils.getDateStringFromDate(point.getExpiration(), DATE_FORMAT, null);
		initialValues.put(PONKEY_EXPIRATION, dateString);
		initialValues.put(PONKEY_REWARD_ID, rewardId);
		return db.insert(TABLE_POINTS, null, initialValues);
	}
	
	/**
	 * Stores one transaction under the given reward id; fetchTransactions finds it by that id.
	 */
	public long insertTransaction(Transaction transaction, int rewardId){
		ContentValues initialValues = new ContentValues();
		String dateString = DataUtils.getDateStringFromDate(transaction.getDate(), DATE_FORMAT, null);
		initialValues.put(TKEY_TRANSACTION_DATE, dateString);
		initialValues.put(TKEY_RETAILER, transaction.getRetailer());
		initialValues.put(TKEY_POINTS, transaction.getPoints());
		initialValues.put(TKEY_REWARD_ID, rewardId);
		return db.insert(TABLE_TRANSACTIONS, null, initialValues);
	}
	
	/**
	 * Clears reward rows together with all points and transactions, so no point or transaction row
	 * is left behind.
	 */
	public void deleteRewards() {
		db.delete(TABLE_SL_REWARDS, null, null);
		db.delete(TABLE_POINTS, null, null);
		db.delete(TABLE_TRANSACTIONS, null, null);
	}
	
	// Start Rewards specific methods
	public Reward rewardsFromCursor(Cursor c) {

		// Maps the current SL_REWARDS row to a Reward, then runs two more queries keyed by the
		// reward's _id to attach its points and transactions. Those queries use their own cursors,
		// so the caller's cursor position does not change.
		Reward reward = new Reward();
		
		reward.setId(c.getInt(c.getColumnIndex(RKEY_COLUMN_ID)));
		reward.setName(c.getString(c.getColumnIndex(RKEY_NAME)));
		reward.setDescription(c.getString(c.getColumnIndex(RKEY_DESCRIPTION)));
		reward.setMessage(c.getString(c.getColumnIndex(RKEY_MESSAGE)));
		reward.setStartDate(DataUtils.datefromString(c.getString(c.getColumnIndex(RKEY_START_DATE)), DATE_FORMAT));
		reward.setEndDate(DataUtils.datefromString(c.getString(c.getColumnIndex(RKEY_END_DATE)), DATE_FORMAT));
		
		reward.setTotalAmount(c.getString(c.getColumnIndex(RKEY_TOTAL_AMOUNT)));
		reward.setTotalAmountLabel(c.getString(c.getColumnIndex(RKEY_TOTAL_AMOUNT_LABEL)));
		reward.setExpirationAmount(c.getString(c.getColumnIndex(RKEY_EXPIRATION_AMOUNT)));
		reward.setExpirationAmountLabel(c.getString(c.getColumnIndex(RKEY_EXPIRATION_AMOUNT_LABEL)));
		
		reward.setLimit(c.getString(c.getColumnIndex(RKEY_LIMIT)));
		reward.setLimitLabel(c.getString(c.getColumnIndex(RKEY_LIMIT_LABEL)));
		
		reward.setTextString(c.getString(c.getColumnIndex(RKEY_TEXT_STRING)));
		reward.setProgramLink(c.getString(c.getColumnIndex(RKEY_PROGRAM_LINK)));
		reward.setProgramLinkLabel(c.getString(c.getColumnIndex(RKEY_PROGRAM_LINK_LABEL)));
		
		reward.setImageUrl(c.getString(c.getColumnIndex(RKEY_IMAGE_URI)));
		
		reward.setCategoryId(c.getInt(c.getColumnIndex(RKEY_CATEGORY_ID)));
		reward.setRewardType(c.getInt(c.getColumnIndex(RKEY_TYPE)));
		reward.setItemType(c.getInt(c.getColumnIndex(PKEY_ITEM_TYPE)));
		reward.setSource(c.getString(c.getColumnIndex(PKEY_SOURCE)));
		reward.setPoints(fetchPoints(reward.getId()));
		reward.setTransactionList(fetchTransactions(reward.getId()));
		
		return reward;
	}
	
	/**
	 * Maps one POINTS row; the amount is read as a double.
	 */
	public PointValue pointsFromCursor(Cursor c){
		PointValue point = new PointValue();
		point.setAmount(c.getDouble(c.getColumnIndex(PONKEY_AMOUNT)));
		point.setExpiration(DataUtils.datefromString(c.getString(c.getColumnIndex(PONKEY_EXPIRATION)), DATE_FORMAT));
		point.setRewardId(c.getInt(c.getColumnIndex(PONKEY_REWARD_ID)));
		return point;
	}
	
	/**
	 * Maps one TRANSACTIONS row; points are read back as text and reward_id is not copied.
	 */
	public Transaction transactionFromCursor(Cursor c){
		Transaction transaction = new Transaction();
		transaction.setDate(DataUtils.datefromString(c.getString(c.getColumnIndex(TKEY_TRANSACTION_DATE)), DATE_FORMAT));
		transaction.setRetailer(c.getString(c.getColumnIndex(TKEY_RETAILER)));
		transaction.setPoints(c.getString(c.getColumnIndex(TKEY_POINTS)));
		return transaction;
	}
	
	/**
	 * Returns the _id of the last row the query yields, which is not necessarily the largest id.
	 * The table must hold at least one row, because on an empty list get(-1) throws
	 * IndexOutOfBoundsException. Example: ids 4, 7 and 9 in that order give 9.
	 */
	public int fetchRewardId(){
		Cursor c = db.query(TABLE_SL_REWARDS, new String[] { RKEY_COLUMN_ID }, null, null, null, null, null);
		ArrayList<Integer> list = new ArrayList<Integer>();
		if(c!=null){
		if (c.moveToFirst()){
			do {
				int val = c.getInt(c.getColumnIndex(RKEY_COLUMN_ID));
				list.add(val);
			} while (c.moveToNext());
		}
		c.close();
		}
		return list.get(list.size()-1);
	}

	/**
	 * Groups every reward row into sections. With category 0, type 0 goes to "other" when
	 * FeatureRewardsAvailableInSL is on and to balances otherwise; type 1 goes to points, type 3
	 * to benefits, type 4 to balances, and other types stay in "other". A non-zero category uses
	 * that category's name as the key, which is null when no category matches.
	 */
	public LinkedHashMap<String, ArrayList<Reward>> fetchRewards() {

		Cursor c = db.query(TABLE_SL_REWARDS, null, null, null, null, null, null);
		LinkedHashMap<String, ArrayList<Reward>> rewardsMap = new LinkedHashMap<String, ArrayList<Reward>>();

		if(c != null) {
			if(c.moveToFirst()) {
				// Each row starts in the "other" section.
				do { String section = applicationContext.getResources().getString(R.string.shoppingList_otherSection);
				Reward r = rewardsFromCursor(c);
				if (r.getCategoryId() == 0){
					if (r.getRewardType() == 0){
						if(ConfigurationManager.getInstance().isFeatureEnabled("FeatureRewardsAvailableInSL")) section = applicationContext.getResources().getString(R.string.shoppingList_otherSection);
						else section = applicationContext.getResources().getString(R.string.rewardsList_balances_sectionTitle);
					}
					else if (r.getRewardType() == 1) section = applicationContext.getResources().getString(R.string.points_category_name);
					else if (r.getRewardType() == 3) section = applicationContext.getResources().getString(R.string.shoppingList_benefitsSection);
					else if (r.getRewardType() == 4) section = applicationContext.getResources().getString(R.string.rewardsList_balances_sectionTitle);
					ArrayList<Reward> rlist = rewardsMap.get(section);
					if(rlist == null) rlist = new ArrayList<Reward>();
					if (section.equals(applicationContext.getResources().getString(R.string.points_category_name))){
						r.setPoints(fetchPoints(r.getId()));
						r.setTransactionList(fetchTransactions(r.getId()));
					}
					rlist.add(r);
					rewardsMap.put(section, rlist);
				}else{
					// fetchCategoryName runs twice per row, once to read the list and once to
					// store it.
					ArrayList<Reward> rlist = rewardsMap.get(fetchCategoryName(r.getCategoryId()));
					if(rlist == null) rlist = new ArrayList<Reward>();
					rlist.add(r);	
					rewardsMap.put(fetchCategoryName(r.getCategoryId()), rlist);
				}
				} while(c.moveToNext());
			}
		}
		// Closed once, after all rows are read.
		if(c != null) c.close();
		return rewardsMap;
	}
	
	/**
	 * Returns all points whose reward_id equals id, in table order, or an empty list when there
	 * are none.
	 */
	public ArrayList<PointValue> fetchPoints(long id){
		Cursor c = db.query(TABLE_POINTS, null, PONKEY_REWARD_ID+"="+id, null, null, null, null);
		ArrayList<PointValue> points = new ArrayList<PointValue>();
		if(c != null) {
			if(c.moveToFirst()) {
				do { PointValue point = pointsFromCursor(c);
				points.add(point);
				} while(c.moveToNext());
			}
		}
		if(c != null) c.close();
		return points;
	}
	
	/**
	 * Returns all transactions whose reward_id equals id, in table order, or an empty list when
	 * there are none.
	 */
	public ArrayList<Transaction> fetchTransactions(long id){
		Cursor c = db.query(TABLE_TRANSACTIONS, null, TKEY_REWARD_ID+"="+id, null, null, null, null);
		ArrayList<Transaction> transactionList = new ArrayList<Transaction>();
		if(c != null) {
			if(c.moveToFirst()) {
				do { Transaction transaction = transactionFromCursor(c);
				transactionList.add(transaction);
				} while(c.moveToNext());
			}
		}
		if(c != null) c.close();
		return transactionList;
	}
}
