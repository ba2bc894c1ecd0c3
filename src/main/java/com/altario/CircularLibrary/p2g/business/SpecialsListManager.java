/*
 * Singleton that fetches categories, specials, circulars, circular pages and circular items from
 * the web service APIs and keeps the results for screens to read. A caller starts a request, the
 * API calls back one of the delegate methods below with a response code, and the callback sorts
 * and stores the data and then broadcasts a ready or error Intent action. Receivers then read the
 * stored data through the getters. Categories are also written to the database and exposed through
 * a cursor, and a timer marks them stale two hours after each successful download. A circular must
 * be selected before pages or items are requested, because those requests read its id.
 */
package com.altario.CircularLibrary.p2g.business;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.Circular;
import com.altario.CircularData.p2g.data.CircularPage;
import com.altario.CircularData.p2g.data.CircularPageItemIndex;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.Product;
import com.altario.CircularData.p2g.data.WSError;
import com.altario.CircularData.p2g.data.WebServiceRequestEnum;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ApplicationDatabaseAdapter;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.access.persistence.FileManager;
import com.altario.access.webservice.SupportWebServiceManager;
import com.altario.access.webservice.p2g.apis.WSManagerAppConfigApi;
import com.altario.access.webservice.p2g.apis.WSManagerCircularApi;
import com.altario.access.webservice.p2g.callback.SpecialsDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>Handles the data processing for categories, specials and circulars.
 *
 */
public final class SpecialsListManager implements SpecialsDelegate {
    /**
     * Created on the first getInstance call; this class never resets it.
     */
    private static SpecialsListManager mInstance = null;

    /**
     * These constants are read once, when the class is initialized, so ConfigurationManager must
     * already hold its values by then.
     */
    private static final String KEY_APP_CONFIG_API = ConfigurationManager.getInstance().getWSConfigValueForKey("AppConfigApiKey");
    private static final String CIRCULAR_SERVICE_URL = ConfigurationManager.getInstance().getAppConfigValueForKey("CircularServiceURL");
    private static final String APP_CONFIG_SERVICE_URL = ConfigurationManager.getInstance().getRetailerConfigValueForKey("AppConfigServiceURL");
    private static final String KEY_CIRCULAR_API = ConfigurationManager.getInstance().getWSConfigValueForKey("CircularApiKey");
    private static final String CHAIN_ID = ConfigurationManager.getInstance().getRetailerConfigValueForKey("ChainID");

    /**
     * Reopened by getmCategoryCursor when it is null or closed, and replaced after each successful
     * category download.
     */
    private Cursor mCategoryCursor;
    private List<Category> categoryList;
    /**
     * Starts true, becomes false after a successful download, and is set back to true by the timer
     * two hours later.
     */
    private boolean downloadCategoriesNeeded = true;
    private Timer downloadCategoriesNeededTimer = new Timer();
    private Bitmap defaultCategoryImage;
    /**
     * Blocks a second image download while one is running; the handler clears it whether or not
     * the download succeeded.
     */
    private boolean retrievingDefaultImage = false;
    private Category selectedCategory;

    private final Context mContext;
    private List<Product> mProductsList;
    private List<CircularPage> circularPagesList;
    private List<Circular> circularsList;
    private Circular selectedCircular;
    /**
     * Maps the id of each CircularPageItemIndex to its sorted product list; each successful item
     * callback adds or replaces an entry, and nothing here removes one.
     */
    private Map<String, List<Product>> circularMap;
    private Product selectedProduct;
    private Product tappedProduct;

    /**
     * Both API singletons get their key and URL here, before any request method can run, and the
     * category cursor is opened from the database.
     */
    private SpecialsListManager() {
        mContext = DataUtils.getApplicationContext();
        mProductsList = new ArrayList<>();
        circularPagesList = new ArrayList<>();
        circularMap = new HashMap<>();
        WSManagerAppConfigApi.getInstance().setWebServiceCallParameters(KEY_APP_CONFIG_API, APP_CONFIG_SERVICE_URL);
        WSManagerCircularApi.getInstance().setWebServiceCallParameters(KEY_CIRCULAR_API, CIRCULAR_SERVICE_URL);
        getmCategoryCursor();
    }

    /**
     * Gets the instance from the singleton
     *
     * @return the instance
     */
    public static SpecialsListManager getInstance() {
        if (mInstance == null) {
            mInstance = new SpecialsListManager();
        }
        return mInstance;
    }

    /**
     * Returns the current cursor, fetching a fresh one from the database if it is null or has been
     * closed.
     */
    public Cursor getmCategoryCursor() {
        if (mCategoryCursor == null || mCategoryCursor.isClosed()) {
            mCategoryCursor = ApplicationDatabaseAdapter.getInstance().fetchCategories(false);
        }
        return mCategoryCursor;
    }

    /**
     * Gets the products list.
     *
     * @return the products list
     */
    public List<Product> getmProductsList() {
        return mProductsList;
    }

    /**
     * Start categories download.
     */
    public void startCategoriesDownload() {
        // The store id is read on each call, unlike the chain id, which is fixed when the class
        // loads.
        String STORE_ID = ConfigurationManager.getInstance().getStateConfigValueForKey("StoreId");
        WSManagerCircularApi.getInstance().requestCategories(this, CHAIN_ID, STORE_ID);
    }

    /**
     * Start categories download asynchronously.
     */
    public void startCategoriesDownloadAsync() {
        String STORE_ID = ConfigurationManager.getInstance().getStateConfigValueForKey("StoreId");
        WSManagerCircularApi.getInstance().requestCategoriesAsynchronously(this, CHAIN_ID, STORE_ID);
    }

    public void cancelCategoriesDownload() {
        SupportWebServiceManager.getInstance().cancelRequestsForTag(WebServiceRequestEnum.GET_CIRCULAR_CATEGORIES);
    }

    @Override
    public void getCategoriesCallback(ArrayList<Category> categoryList, int responseCode, LogData logData, boolean connectionFailed) {
        Intent notify;
        if (responseCode == 200 && !connectionFailed) {
            //Append generic "Other" category
            categoryList.add(new Category(Long.parseLong(ConfigurationManager.getInstance().getRetailerConfigValueForKey
                    ("AddItemDefaultCategoryID")), mContext.getString(R.string.shoppingList_otherSection), 0));

            //Sort the list
            Collections.sort(categoryList, new Comparator<Category>() {
                @Override
                public int compare(Category lhs, Category rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });

            // Old rows are deleted before the insert, so the table holds only the downloaded list.
            ApplicationDatabaseAdapter.getInstance().deleteCategories();
            ApplicationDatabaseAdapter.getInstance().insertCategories(categoryList);
            // The cursor is fetched again so it reflects the rows just inserted.
            mCategoryCursor = ApplicationDatabaseAdapter.getInstance().fetchCategories(false);

            this.categoryList = categoryList;
            downloadCategoriesNeeded = false;
            // A cancelled Timer cannot schedule new tasks, so the old one is cancelled and
            // replaced; this also drops any earlier pending reset.
            downloadCategoriesNeededTimer.cancel();
            downloadCategoriesNeededTimer.purge();
            downloadCategoriesNeededTimer = new Timer();
            downloadCategoriesNeededTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    downloadCategoriesNeeded = true;
                }
            }, 2 * 60 * 60 * 1000);
            notify = new Intent(BusinessConstants.NTF_SPM_CATEGORIES_READY);
            mContext.sendBroadcast(notify);
        } else {
            notify = new Intent(BusinessConstants.NTF_SPM_ERROR);
            notify.putExtra("Error code", new WSError(responseCode, ""));
            mContext.sendBroadcast(notify);
            String errorMessage;
            // The order of the checks matters: a 404 that also failed to connect logs "404 No
            // content", while any other code with connectionFailed, such as 200, logs "No Internet
            // connection".
            if (responseCode == 400) {
                errorMessage = String.format("%d Bad request", responseCode);
            } else if (responseCode == 404) {
                errorMessage = String.format("%d No content", responseCode);
            } else if (connectionFailed) {
                errorMessage = "No Internet connection";
            } else {
                errorMessage = String.format("%d Unexpected response code", responseCode);
            }
            LogManager.getInstance().logError(errorMessage, logData.getLine(), logData.getMethod());
        }
    }

    /**
     * Fetch the default category image if necessary.
     */
    public void downloadDefaultCategoryImage() {
        if (!retrievingDefaultImage) {
            // The URL is the configured base with a fixed suffix; for example, base "X/" becomes
            // "X/1000_60x60.png".
            StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getAppConfigValueForKey("CircularCategoryImagesURL"));
            url.append("1000");
            url.append("_60x60.png");
            // A Handler built with no Looper argument binds to the calling thread's Looper, so
            // this method must run on a thread that has one.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // A what value of 1 carries the Bitmap in obj; any other value keeps the
                    // previous image.
                    if (msg.what == 1) {
                        defaultCategoryImage = (Bitmap) msg.obj;
                    }
                    retrievingDefaultImage = false;
                }
            };
            // The flag is set before the download starts, so a second call made meanwhile does
            // nothing.
            retrievingDefaultImage = true;
            FileManager.getInstance().downloadImage(url.toString(), handler);

        }
    }

    /**
     * Clear the products list and request the specials for the given category.
     */
    public void getSpecialsFromService(long categoryId) {
        // The list is cleared before the request because the callback appends to it; if the
        // request fails, the list stays empty.
        mProductsList.clear();
        String STORE_ID = ConfigurationManager.getInstance().getStateConfigValueForKey("StoreId");
        WSManagerCircularApi.getInstance().requestSpecialsProducts(this, categoryId, STORE_ID, CHAIN_ID);
    }


    @Override
    public void getSpecialsCallback(ArrayList<Product> specialsList, int responseCode, LogData logData, boolean connectionFailed) {
        Intent notify;
        if (responseCode == 200 && !connectionFailed) {
            //Sort the list
            Collections.sort(specialsList, new Comparator<Product>() {
                @Override
                public int compare(Product object1, Product object2) {
                    // A product with a null name compares equal to every other product.
                    return object1.getName() != null && object2.getName() != null ? object1.getName().compareTo(object2.getName()) : 0;
                }
            });
            // The results are appended to the list that getSpecialsFromService just cleared.
            mProductsList.addAll(specialsList);
            notify = new Intent(BusinessConstants.NTF_SPM_PRODUCTS_READY);
            mContext.sendBroadcast(notify);
        } else {
            notify = new Intent(BusinessConstants.NTF_SPM_ERROR);
            notify.putExtra("Error code", new WSError(responseCode, ""));
            mContext.sendBroadcast(notify);
            String errorMessage;
            if (responseCode == 400) {
                errorMessage = String.format("%d Bad request", responseCode);
            } else if (responseCode == 404) {
                errorMessage = String.format("%d No content", responseCode);
            } else if (connectionFailed) {
                errorMessage = "No Internet connection";
            } else {
                errorMessage = String.format("%d Unexpected response code", responseCode);
            }
            LogManager.getInstance().logError(errorMessage, logData.getLine(), logData.getMethod());
        }
    }

    public void getCirculars() {
        String STORE_ID = ConfigurationManager.getInstance().getStateConfigValueForKey("StoreId");
        WSManagerCircularApi.getInstance().requestCirculars(STORE_ID, CHAIN_ID, this);
    }

    @Override
    public void getCircularsCallback(ArrayList<Circular> circularArrayList, int responseCode, LogData logData, boolean connectionFailed) {
        // Unlike the other callbacks, the error branch sends no error code extra and logs nothing.
        if (responseCode == 200 && !connectionFailed) {
            circularsList = circularArrayList;
            Intent notify = new Intent(BusinessConstants.NTF_SPM_CIRCULARS_READY);
            mContext.sendBroadcast(notify);
        } else {
            Intent notify = new Intent(BusinessConstants.NTF_SPM_CIRCULARS_ERROR);
            mContext.sendBroadcast(notify);
        }
    }

    public void getCircularPages() {
        circularPagesList.clear();
        String STORE_ID = ConfigurationManager.getInstance().getStateConfigValueForKey("StoreId");
        // selectedCircular must be set before this call, or getId throws a NullPointerException.
        WSManagerCircularApi.getInstance().requestCircularPages(this, STORE_ID, CHAIN_ID, selectedCircular.getId());
    }

    @Override
    public void getCircularPagesCallback(ArrayList<CircularPage> circularPages, int responseCode, LogData logData, boolean connectionFailed) {
        Intent notify;
        // Only the response code is checked here; connectionFailed is not consulted.
        if (responseCode == 200) {

            // The callback's list replaces the field outright, so the list cleared above is
            // dropped rather than filled.
            circularPagesList = circularPages;
            notify = new Intent(BusinessConstants.NTF_SPM_CIRCULAR_PAGES_READY);
            mContext.sendBroadcast(notify);
        } else {
            notify = new Intent(BusinessConstants.NTF_SPM_CIRCULAR_PAGES_ERROR);
            notify.putExtra("Error code", new WSError(responseCode, ""));
            mContext.sendBroadcast(notify);
        }
    }

    /**
     * The page number is passed through unchanged; the result arrives in getCircularItemsCallback
     * and is stored under the index id.
     */
    public void getCircularItems(int page) {
        String STORE_ID = ConfigurationManager.getInstance().getStateConfigValueForKey("StoreId");
        WSManagerCircularApi.getInstance().requestCircularItems(this, STORE_ID, CHAIN_ID, selectedCircular.getId(), page);
    }

    public void getCircularItemsAsync(int page) {
        String STORE_ID = ConfigurationManager.getInstance().getStateConfigValueForKey("StoreId");
        WSManagerCircularApi.getInstance().requestCircularItemsAsynchronously(this, STORE_ID, CHAIN_ID, selectedCircular.getId(), page);
    }

    public void cancelItemsDownload() {
        SupportWebServiceManager.getInstance().cancelRequestsForTag(WebServiceRequestEnum.GET_CIRCULARS_ITEMS);
    }

    @Override
    public void getCircularItemsCallback(CircularPageItemIndex index, int responseCode, LogData logData, boolean connectionFailed) {
        Intent notify;
        if (responseCode == 200 && !connectionFailed) {
            //Sort the list
            Collections.sort(index.getItems(), new Comparator<Product>() {
                @Override
                public int compare(Product object1, Product object2) {
                    return object1.getName() != null && object2.getName() != null ? object1.getName().compareTo(object2.getName()) : 0;
                }
            });

            // A later callback with the same index id replaces the earlier list. The ready action
            // is the same one the specials callback uses.
            circularMap.put(index.getId(), index.getItems());
            notify = new Intent(BusinessConstants.NTF_SPM_PRODUCTS_READY);
            mContext.sendBroadcast(notify);
        } else {
            notify = new Intent(BusinessConstants.NTF_SPM_PRODUCTS_ERROR);
            notify.putExtra("Error code", new WSError(responseCode, ""));
            mContext.sendBroadcast(notify);
        }
    }

    /**
     * Move the internal cursor to the selected position.
     */
    public void selectedCategory(int position) {
        // Only the cursor moves; the selectedCategory field stays unchanged. If the position is
        // out of range, moveToPosition returns false, and that result is ignored here.
        mCategoryCursor.moveToPosition(position);
    }

    public Bitmap getDefaultCategoryImage() {
        return defaultCategoryImage;
    }

    public boolean isDownloadCategoriesNeeded() {
        return downloadCategoriesNeeded;
    }

    /**
     * Lets callers force or suppress a refresh; a pending timer task can still set the value to
     * true later.
     */
    public void setDownloadCategoriesNeeded(boolean downloadCategoriesNeeded) {
        this.downloadCategoriesNeeded = downloadCategoriesNeeded;
    }

    public List<Category> getCategoryList() {
        return categoryList;
    }

    public Category getSelectedCategory() {
        return selectedCategory;
    }

    public void setSelectedCategory(Category categoryName) {
        this.selectedCategory = categoryName;
    }

    public List<CircularPage> getCircularPagesList() {
        return circularPagesList;
    }

    public List<Circular> getCircularsList() {
        return circularsList;
    }

    public void setSelectedCircular(Circular selectedCircular) {
        this.selectedCircular = selectedCircular;
    }

    public Map<String, List<Product>> getCircularMap() {
        return circularMap;
    }

    public Circular getSelectedCircular() {
        return selectedCircular;
    }

    public Product getTappedProduct() {
        return tappedProduct;
    }

    public void setTappedProduct(Product tappedProduct) {
        this.tappedProduct = tappedProduct;
    }

    /**
     * The list passed in becomes the one getSpecialsFromService clears and the specials callback
     * appends to.
     */
    public void setmProductsList(List<Product> mProductsList) {
        this.mProductsList = mProductsList;
    }


    public Product getSelectedProduct() {
        return selectedProduct;
    }

    public void setSelectedProduct(Product product) {
        selectedProduct = product;
    }


}
