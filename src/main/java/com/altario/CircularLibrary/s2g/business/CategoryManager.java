/*
 * Fetches the category list from the server and holds category navigation state for the screens.
 * getCategories(Object[]) first records the call in ServicesApiEntryManager's queue. It then picks
 * an Accept media type from the specials flag and reads the stored token. Finally it asks
 * WSManagerCategoryApi for the data, passing itself as the callback. The callback overload handles
 * the reply: a 200 dequeues the call, stores the list and broadcasts ready. A 401 stops
 * CartManager's summary timer and requests a new authorization token without dequeuing. Any other
 * code dequeues and broadcasts the error action.
 */
package com.altario.CircularLibrary.s2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.s2g.apis.WSManagerCategoryApi;
import com.altario.access.webservice.s2g.callback.CategoryCallbackDelegate;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryManager implements CategoryCallbackDelegate {
    /**
     * Created on the first getInstance call and reused afterwards; the MethodInfo in getCategories
     * refers to this same object.
     */
    private static CategoryManager instance;

    private Context context;

    private ArrayList<Category> categories;
    private Category currentCategory;
    private ArrayList<String> previousCategoryNames;
    /**
     * Category lists keyed by a screen id the caller chooses; storing under an existing id
     * replaces the earlier list.
     */
    private HashMap<Integer, ArrayList<Category>> previousCategories;
    private int lastScreenId;

    private CategoryManager() {
        // The context is used only to send the ready and error broadcasts.
        context = DataUtils.getApplicationContext();
        previousCategories = new HashMap<>();
        previousCategoryNames = new ArrayList<>();
    }

    /**
     * Returns the Category Manager instance of the class (Singleton pattern)
     */
    public static CategoryManager getInstance() {
        if (instance == null)
            instance = new CategoryManager();
        return instance;
    }

    /**
     * Begins the process of getting the list of categories ready to be shown to the user
     *
     * @param extras    The categories URL and whether the special categories are requested
     */
    public void getCategories(Object[] extras) {
        // The call is queued before the request is made, holding the class name, this instance,
        // the name from DataUtils.getMethodName(2) and the original extras.
        ServicesApiEntryManager.getInstance().enqueueMethodInfo(
                new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodName(2), extras)
        );

        String accept;
        // extras needs at least two elements, and extras[1] must be a non-null Boolean. Otherwise
        // the cast fails, or unboxing on the next line throws. For example, {url, true} selects
        // the rollup media type and {url, false} the plain category type.
        Boolean specials = (Boolean) extras[1];

        if (specials) {
            accept = "application/vnd.altario.category-rollup+json";
        } else {
            accept = "application/vnd.altario.category+json";
        }

        String url = (String) extras[0];
        String authorizationToken = DataUtils.getAuthorizationTokenFromSharedPreferences(
                BusinessConstants.AUTHORIZATION_TOKEN);

        // Get list of categories
        WSManagerCategoryApi.getInstance().getCategories(this, url, authorizationToken, accept);
    }

    /**
     * This method intercepts and processes the results obtained of a get Categories request
     *
     * @param categoriesResults     List of categories from the server
     * @param errorMessageResult    Error message if something goes wrong in the server call
     * @param responseCode          HTTP Response code for the server call
     */
    @Override
    public void getCategories(
            ArrayList<Category> categoriesResults, ErrorMessage errorMessageResult, int responseCode) {

        // The list is stored before the ready broadcast is sent, so a receiver can read it through
        // getCategoriesList as soon as it is notified.
        if (responseCode == 200) {
            ServicesApiEntryManager.getInstance().dequeueMethodInfo();
            setCategoriesList(categoriesResults);
            context.sendBroadcast(new Intent(BusinessConstants.NTF_CM_CATEGORIES_READY));
        } else {
            // The error Intent carries the response code and the server's ErrorMessage under
            // literal keys.
            Intent intent = new Intent(BusinessConstants.NTF_CM_CATEGORIES_ERROR);
            intent.putExtra("Error code", responseCode);
            intent.putExtra("Error Message", errorMessageResult);

            // A 401 leaves the queued call in place, stops the cart summary timer and then asks
            // for a new token.
            if (responseCode == 401) {
                CartManager cartManager = CartManager.getInstance();
                cartManager.stopGetCartSummaryTimer();

                ServicesApiEntryManager.getInstance().createAuthorizationToken();
            } else {
                ServicesApiEntryManager.getInstance().dequeueMethodInfo();

                // The 204, -1 and other branches all send the same error Intent, so a 204 is
                // reported to receivers as an error.
                if (responseCode == 204) {
                    context.sendBroadcast(intent);
                } else if (responseCode == -1) {
                    context.sendBroadcast(intent);
                } else {
                    context.sendBroadcast(intent);
                }
            }
        }
    }

    public ArrayList<Category> getCategoriesList() {
        return categories;
    }

    public void setCategoriesList(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public void setPreviousCategories(int screenId, ArrayList<Category> categories) {
        previousCategories.put(screenId, categories);
    }

    /**
     * Returns null for a screen id that was never stored or was removed by
     * clearPreviousCategories.
     */
    public ArrayList<Category> getPreviousCategories(int screenId) {
        return previousCategories.get(screenId);
    }

    public void clearPreviousCategories() {
        previousCategories.clear();
    }

    public int getLastScreenId() {
        return lastScreenId;
    }

    public void setLastScreenId(int previousScreenId) {
        this.lastScreenId = previousScreenId;
    }

    public Category getCurrentCategory() {
        return this.currentCategory;
    }

    public void setCurrentCategory(Category currentCategory) {
        this.currentCategory = currentCategory;
    }

    /**
     * Returns the field itself, so callers add or remove names directly on the manager's list.
     */
    public ArrayList<String> getPreviousCategoryNames() {
        return previousCategoryNames;
    }

    // CategoryCallbackDelegate interface implementation

    @Override
    public void authenticationTokenCallback(ErrorMessage errorMessage, int responseCode) {
        // Token callbacks from the category API are forwarded unchanged to
        // ServicesApiEntryManager.
        ServicesApiEntryManager.getInstance().authenticationTokenCallback(errorMessage, responseCode);
    }
}
