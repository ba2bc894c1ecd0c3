/*
 * Keeps product listing, product detail, nutrition and search suggestion data in one shared
 * instance, fetches it through WSManagerProductApi and reports the results to the app with
 * broadcast intents. Each request method first records itself in the ServicesApiEntryManager queue
 * and then calls the web API with the saved authorization token. The matching callback overload
 * dequeues that record on success or on any non-401 error, stores the data and broadcasts a ready
 * or error notification. On 401 the callback stops the cart summary timer and asks for a new
 * token, so the record stays queued. Listings are merged with the cart so their quantities match
 * it, and sort and filter choices are snapshotted after each success so a failed refine can roll
 * them back.
 */
package com.altario.CircularLibrary.s2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Facet;
import com.altario.CircularData.s2g.data.FacetOption;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.SortLink;
import com.altario.access.webservice.s2g.apis.WSManagerProductApi;
import com.altario.access.webservice.s2g.callback.ProductCallbackDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductManager implements ProductCallbackDelegate
{
    /**
     * Lazily created by getInstance; the same object also serves as the callback delegate for
     * every web service call made here.
     */
    private static ProductManager instance = null;
    private ArrayList<Facet> facets;
    private ArrayList<Product> products;
    //Products retrieved from category from ad landing page
    private ArrayList<Product> productsFromLandingPage;
    private ArrayList<SortLink> sortLinks;
    private ArrayList<String> suggestionsList;
    private Product product;
    private SortLink sortCheckedItem;
    private String queryString;
    private Context context;
    private String currentProductSku;
    /**
     * Sort and filter choices for the next listing request; the previous* fields hold the choices
     * that produced the last successful listing.
     */
    private HashMap<String,FacetOption> filterCheckedItems;
    private HashMap<String,FacetOption> previousFilterCheckedItems;
    //Used for getting products from plp
    private boolean refineInProcess = false;
    //This one is used to check product details by sku error repsonses
    private boolean bySku;
    //Products list on cart
    private HashMap<String,HashMap<String, String>> productsAddedToCart;
    private Product cartDeletedProduct;
    //It will catch the deleted product id ONLY
    private int cartDeletedProductId;
    //It keeps the previous sort link selected
    private SortLink previousSortCheckedItem;
    //From Deals Page
    private boolean fromAdLandingPage;
    /**
     * Raised by each suggestions request and lowered by each suggestions response, so a value
     * above zero means responses are still pending.
     */
    private int suggestionsCallsCounter = 0;

    private ProductManager()
    {
        // The application context is captured once and used for every broadcast this class sends.
        context = DataUtils.getApplicationContext();
        filterCheckedItems = new HashMap<String,FacetOption>();
        previousFilterCheckedItems = new HashMap<String,FacetOption>();
        productsAddedToCart = new HashMap<String, HashMap<String, String>>();
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static ProductManager getInstance()
    {
        if( instance == null )
        {
            instance = new ProductManager();
        }
        return instance;
    }

    /**
     * args[0] is the listing URI and args[1] a Boolean landing-page flag; a null flag throws on
     * unboxing.
     */
    public void getProductsFromService(Object args[])
    {
        //For storing the calls to service
        fromAdLandingPage = (Boolean) args[1];
        String uri = (String) args[0];
        // The queued MethodInfo keeps this call's name and arguments until one of the callback
        // paths dequeues it.
        MethodInfo mi = new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodName(2), args);
        ServicesApiEntryManager.getInstance().enqueueMethodInfo(mi);
        WSManagerProductApi.getInstance().getProducts(this, uri, DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"), "application/vnd.altario.grocery-list+json");
    }

    @Override
    public void getProducts(ArrayList<Product> products, ArrayList<Facet> facets, ArrayList<SortLink> sortLinks, String totals, ErrorMessage errorMessage, int errorCode)
    {
        //Handle error
        if( errorCode == 200 ) {
            ServicesApiEntryManager.getInstance().dequeueMethodInfo();
            this.setFacets(facets);
            this.setSortLinks(sortLinks);
            if( !fromAdLandingPage )
            {
                if( this.products == null )
                {
                    this.products = new ArrayList<Product>();
                }
                // A null cart map skips cart merging and the raw products are used as they are.
                if( CartManager.getInstance().getCart().getCartProductsMap() == null )
                {
                    // Example: 20 products are stored and a refine returns 12; with the flag set
                    // the list holds 12 afterwards, without it the list holds 32.
                    if( refineInProcess ) {
                        this.products.clear();
                        refineInProcess = false;
                    }
                    this.products.addAll(products);
                }
                else
                {
                    if( !refineInProcess ) {
                        this.products.addAll( synchronizeProductsWithCart(products) );
                    }
                    else {
                        this.products.clear();
                        this.products.addAll(synchronizeProductsWithCart(products));
                        refineInProcess = false;
                    }
                }
            }
            else
            {
                if( this.productsFromLandingPage == null )
                {
                    this.productsFromLandingPage = new ArrayList<Product>();
                }
                if( CartManager.getInstance().getCart().getCartProductsMap() == null )
                {
                    if( refineInProcess ) {
                        this.productsFromLandingPage.clear();
                        refineInProcess = false;
                    }
                    this.productsFromLandingPage.addAll(products);
                }
                else
                {
                    if( !refineInProcess ) {
                        this.productsFromLandingPage.addAll( synchronizeProductsWithCart(products) );
                    }
                    else {
                        this.productsFromLandingPage.clear();
                        this.productsFromLandingPage.addAll(synchronizeProductsWithCart(products));
                        refineInProcess = false;
                    }
                }
            }
            // totals must parse as a decimal integer, or Integer.parseInt throws
            // NumberFormatException before the ready broadcast.
            if(CategoryManager.getInstance().getCurrentCategory() != null)
            {
                //Set the total products for one category and push into category global object
                CategoryManager.getInstance().getCurrentCategory().setProductCount(Integer.parseInt(totals));
            }

            // Snapshot the choices that produced this listing so the default error path can
            // restore them.
            previousSortCheckedItem = sortCheckedItem;
            previousFilterCheckedItems.clear();
            // Copies the entries rather than sharing the map, because filterCheckedItems keeps
            // changing as the user refines.
            previousFilterCheckedItems.putAll(filterCheckedItems);

            Intent i = new Intent(BusinessConstants.NTF_PM_PRODUCTS_READY);
            context.sendBroadcast(i);
        }
        else
        {
            Intent i = new Intent(BusinessConstants.NTF_PM_PRODUCTS_ERROR);
            i.putExtra("Error code", errorCode);
            i.putExtra("Error Message", errorMessage);
            switch ( errorCode )
            {
                // No content: the refine flag is cleared and the record dequeued, but the sort and
                // filter choices are not rolled back.
                case 204:
                    refineInProcess = false;
                    ServicesApiEntryManager.getInstance().dequeueMethodInfo();
                    context.sendBroadcast(i);
                    break;
                // The queued record is left in place and no error intent is broadcast; token
                // handling is handed to ServicesApiEntryManager.
                case 401:
                    CartManager.getInstance().stopGetCartSummaryTimer();
                    ServicesApiEntryManager.getInstance().createAuthorizationToken();
                    break;
                // Any other failure restores the sort and filter choices from the last successful
                // listing before the error is broadcast.
                default:
                    refineInProcess = false;
                    ServicesApiEntryManager.getInstance().dequeueMethodInfo();
                    sortCheckedItem = previousSortCheckedItem;
                    filterCheckedItems.clear();
                    filterCheckedItems.putAll(previousFilterCheckedItems);

                    context.sendBroadcast(i);
                    break;
            }
        }
    }

    //This API call is processed by the response code
    public void getProductDetails(Object params[])
    {
        // params[2] is a Boolean telling whether this lookup is a search by SKU.
        this.bySku = (Boolean) params[2];
        MethodInfo mi = new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodName(2), params);
        ServicesApiEntryManager.getInstance().enqueueMethodInfo(mi);
        WSManagerProductApi.getInstance().getProductDetails(this, params, DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"));
    }

    @Override
    public void getProductDetails(Product product, ErrorMessage errorMessage, int responseCode)
    {
        //Handle error code
        if( responseCode == 200 ) {
            ServicesApiEntryManager.getInstance().dequeueMethodInfo();
            // Copies the cart quantity onto the fetched product when item keys match; when several
            // cart entries match, the last one wins.
            for( Product cartProduct : CartManager.getInstance().getCartProducts() )
            {
                if( cartProduct.getItemKey().equals( product.getItemKey() ))
                {
                    product.setQuantity(cartProduct.getQuantity());
                }
            }
            this.setProductDetails(product);
            if( bySku )
            {
                Intent i = new Intent(BusinessConstants.NTF_PM_PRODUCT_SEARCH_BY_SKU_READY);
                context.sendBroadcast(i);
            }
            else
            {
                Intent i = new Intent(BusinessConstants.NTF_PM_PRODUCT_DETAILS_READY);
                context.sendBroadcast(i);
            }
        }
        else
        {
            Intent i;
            if( bySku )
            {
                i = new Intent(BusinessConstants.NTF_PM_PRODUCT_SEARCH_BY_SKU_ERROR);
            }
            else
            {
                i = new Intent(BusinessConstants.NTF_PM_PRODUCT_DETAILS_ERROR);
            }
            i.putExtra("Error code", responseCode);
            i.putExtra("Error Message",errorMessage);
            switch ( responseCode )
            {
                case 401:
                    CartManager.getInstance().stopGetCartSummaryTimer();
                    ServicesApiEntryManager.getInstance().createAuthorizationToken();
                    break;
                default:
                    ServicesApiEntryManager.getInstance().dequeueMethodInfo();
                    context.sendBroadcast(i);
                    break;
            }
        }
    }

    public void getProductNutritional(Object params[])
    {
        MethodInfo mi = new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodName(2), params);
        ServicesApiEntryManager.getInstance().enqueueMethodInfo(mi);
        WSManagerProductApi.getInstance().getProductNutritional(this, params, DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"), "application/vnd.altario.product-nutrition+html");
    }

    /**
     * The fetched product is sent to receivers inside the intent under "ExtraProductNutritional"
     * and is not stored in this class.
     */
    @Override
    public void getProductNutritional(Product product, int errorCode)
    {
        if( errorCode == 200 ) {
            ServicesApiEntryManager.getInstance().dequeueMethodInfo();
            Intent i = new Intent(BusinessConstants.NTF_PM_PRODUCT_NUTRITIONAL_READY);
            i.putExtra("ExtraProductNutritional", product);
            context.sendBroadcast(i);
        }
        else
        {
            Intent i = new Intent(BusinessConstants.NTF_PM_PRODUCT_NUTRITIONAL_ERROR);
            i.putExtra("Error code", errorCode);
            switch ( errorCode )
            {
                // As in the other callbacks, a 401 keeps the queued record and sends no error
                // notification.
                case 401:
                    CartManager.getInstance().stopGetCartSummaryTimer();
                    ServicesApiEntryManager.getInstance().createAuthorizationToken();
                    break;
                default:
                    ServicesApiEntryManager.getInstance().dequeueMethodInfo();
                    context.sendBroadcast(i);
                    break;
            }
        }
    }

    public void getProductSuggestions(Object params[])
    {
        //use this counter to take decisions based on the current suggestion call status
        suggestionsCallsCounter ++;
        MethodInfo mi = new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodName(2), params);
        ServicesApiEntryManager.getInstance().enqueueMethodInfo(mi);
        WSManagerProductApi.getInstance().getProductSuggestions(this, params, DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"),"application/json");
    }

    @Override
    public void getProductSuggestions(ArrayList<String> suggestionsList, ErrorMessage errorMessage, int errorCode)
    {
        //remove from counter to control when the service has stop to respond
        suggestionsCallsCounter --;
        if( errorCode == 200 ) {
            ServicesApiEntryManager.getInstance().dequeueMethodInfo();
            // getSuggestionsList returns the field as it is, so setSuggestionsList must have set a
            // non-null list before the first successful response.
            this.getSuggestionsList().clear();
            this.getSuggestionsList().addAll(suggestionsList);

            Intent i = new Intent(BusinessConstants.NTF_PM_PRODUCT_SUGGESTIONS_READY);
            context.sendBroadcast(i);
        }
        else
        {
            switch ( errorCode )
            {
                case 401:
                    CartManager.getInstance().stopGetCartSummaryTimer();
                    ServicesApiEntryManager.getInstance().createAuthorizationToken();
                    break;
                // Other failures also broadcast the suggestions-ready notification, with no error
                // extras and the previous suggestions still in place.
                default:
                    ServicesApiEntryManager.getInstance().dequeueMethodInfo();
                    Intent i = new Intent(BusinessConstants.NTF_PM_PRODUCT_SUGGESTIONS_READY);
                    context.sendBroadcast(i);
                    break;
            }
        }
    }

    /**
     * Changes the given list in place and returns it; each element that equalsWeightedProduct
     * matches is replaced by the cart's own Product object, and each unmatched element gets
     * quantity 0. The cart products map must not be null; getProducts checks this before calling.
     * Example: a listing of [A, B] where the cart holds A' that matches A becomes [A', B] with B
     * at quantity 0.
     */
    public List<Product> synchronizeProductsWithCart(ArrayList<Product> productsFromPLP)
    {
        //Not empty response
        if( productsFromPLP != null ) {
            for (int i = 0; i < productsFromPLP.size(); i++) {
                boolean needSync = false;
                // Every list in the cart map is scanned for every listing item, so a later match
                // in the scan overwrites an earlier one at the same index.
                for (List<Product> auxProductList : CartManager.getInstance().getCart().getCartProductsMap().values()) {
                    for( Product cProduct : auxProductList )
                    {
                        if( productsFromPLP.get(i).equalsWeightedProduct(cProduct))
                        {
                            productsFromPLP.set(i , cProduct);
                            needSync = true;
                        }
                    }
                }
                if( !needSync )
                {
                    productsFromPLP.get(i).setQuantity(0);
                }
            }
        }
        else
        {
            // A null response becomes an empty list so callers can addAll it without a null check.
            productsFromPLP = new ArrayList<Product>();
        }
        return productsFromPLP;
    }

    /**
     * Only the current choices are reset; the previous* snapshot stays, so a later failed request
     * restores the last successful choices.
     */
    public void clearRefineOptions() {
        sortCheckedItem = null;
        filterCheckedItems.clear();
    }

    public ArrayList<Facet> getFacets() {
        return facets;
    }

    public void setFacets(ArrayList<Facet> facets) {
        this.facets = facets;
    }

    public ArrayList<SortLink> getSortLinks() {
        return sortLinks;
    }

    public void setSortLinks(ArrayList<SortLink> sortLinks) {
        this.sortLinks = sortLinks;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    /**
     * Empties the existing list object without replacing it, so any reference a caller holds sees
     * the same cleared list.
     */
    public void clearProductsList()
    {
        if( products != null && !products.isEmpty() )
        {
            products.clear();
        }
    }

    public void clearProductsFromAdLandingPage()
    {
        if( productsFromLandingPage != null && !productsFromLandingPage.isEmpty() )
        {
            productsFromLandingPage.clear();
        }
    }

    public Product getProductDetails() {
        return product;
    }

    public void setProductDetails(Product product) {
        this.product = product;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    /**
     * Returns the live map, so callers add and remove filter choices on it directly.
     */
    public HashMap<String, FacetOption> getFilterCheckedItems() {
        return filterCheckedItems;
    }

    public SortLink getSortCheckedItem() {
        return sortCheckedItem;
    }

    public void setSortCheckedItem(SortLink sortCheckedItem) {
        this.sortCheckedItem = sortCheckedItem;
    }

    public void setRefineInProcess(boolean refineInProcess) {
        this.refineInProcess = refineInProcess;
    }

    public Product getCartDeletedProduct() {
        return cartDeletedProduct;
    }

    public void setCartDeletedProduct(Product cartDeletedProduct) {
        this.cartDeletedProduct = cartDeletedProduct;
    }
    
    public int getCartDeletedProductId() {
        return cartDeletedProductId;
    }

    public void setCartDeletedProductId(int cartDeletedProductId) {
        this.cartDeletedProductId = cartDeletedProductId;
    }

    public HashMap<String, HashMap<String, String>> getProductsAddedToCart()
    {
        return productsAddedToCart;
    }

    public ArrayList<Product> getProductsFromLandingPage() {
        return productsFromLandingPage;
    }

    /**
     * Resets both product lists and the current sort and filter choices in one call.
     */
    public void clearProductsAndRefineOptions()
    {
        clearProductsFromAdLandingPage();
        clearProductsList();
        clearRefineOptions();
    }

    /**
     * The new-token result is passed straight to ServicesApiEntryManager, which is also where the
     * 401 branches sent the token request.
     */
    @Override
    public void authenticationTokenCallback(ErrorMessage em, int errorCode) {
        ServicesApiEntryManager.getInstance().authenticationTokenCallback(em, errorCode);
    }

    public ArrayList<String> getSuggestionsList() {
        return suggestionsList;
    }

    public void setSuggestionsList(ArrayList<String> suggestionList) {
        this.suggestionsList = suggestionList;
    }

    /**
     * Callers can compare this with zero to tell whether suggestion responses are still pending.
     */
    public int getSuggestionsCallsCounter() {
        return suggestionsCallsCounter;
    }
}
