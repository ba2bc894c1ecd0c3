package com.altario.access.webservice.p2g.callback;

import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.Product;
import com.altario.CircularData.p2g.data.ShoppingListData;
import com.altario.CircularData.p2g.data.ShoppingListItem;

import java.util.ArrayList;

/**
 * Callbacks for the shopping list calls. Every callback receives the HTTP status code, log data
 * that may be null, and a success flag. Where a payload is passed, it is null on error.
 * getAllShoppingListsCallback delivers ShoppingListData entries, while getShoppingListCallback
 * delivers the ShoppingListItem entries of a single list, so the two are not interchangeable.
 * createShoppingListCallback carries the list id only when the call succeeded.
 * submitItemsListCallback receives the items the service could not find, not the ones that were
 * added, so an empty list on success means every item matched. addSingleProductCallback and
 * updateSingleProductCallback return the affected product. deleteSingleProductCallback returns the
 * deleted product. deleteAllProductsCallback and emailShoppingListCallback carry no payload, so
 * callers must rely on the status code and the success flag.
 */
public interface ShoppingListDelegate {
    /**
     * Used to inform the caller of the result for a [GET] request to retrieve a
     * list of all shopping lists.
     * <p/>
     * <pre>
     * NOTE: will be sent null on error
     * </pre>
     *
     * @param shoppingLists The list of shopping lists
     * @param statusCode    The HTTP status code
     * @param logData       The log data associated to the call and error (may be null)
     * @param success       Indicates whether or not the call was successful
     */

    public abstract void getAllShoppingListsCallback(
            ArrayList<ShoppingListData> shoppingLists, int statusCode,
            LogData logData, boolean success);

    /**
     * Used to inform the caller of the result for a [POST] request to create a
     * shopping list.
     * <p/>
     * <pre>
     * NOTE: will be sent null on error
     * </pre>
     *
     * @param newShoppingList The shopping list data including the list id (if success)
     * @param statusCode   The HTTP status code
     * @param logData      The log data associated to the call and error (may be null)
     * @param success      Indicates whether or not the call was successful
     */
    public abstract void createShoppingListCallback(
            ShoppingListData newShoppingList, int statusCode, LogData logData,
            boolean success);

    /**
     * Used to inform the caller of the result for a [GET] request to retrieve a
     * specific shopping list from the client API.
     * <p/>
     * <pre>
     * NOTE: will be sent null on error
     * </pre>
     *
     * @param shoppingListData The shopping list data
     * @param statusCode       The HTTP status code
     * @param logData          The log data associated to the call and error (may be null)
     * @param success          Indicates whether or not the call was successful
     */
    public abstract void getShoppingListCallback(
            ArrayList<ShoppingListItem> shoppingListData, int statusCode,
            LogData logData, boolean success);

    /**
     * Used to inform the caller of the result for a [PUT] request to add all
     * items to a shopping list.
     * <p/>
     * <pre>
     * NOTE: will be sent null on error
     * </pre>
     *
     * @param notFoundItems The items that were not found
     * @param statusCode
     *            The HTTP status code
     * @param logData
     *            The log data associated to the call and error (may be null)
     * @param success
     *            Indicates whether or not the call was successful
     */
    public abstract void submitItemsListCallback(
            ArrayList<Product> notFoundItems, int statusCode,
            LogData logData, boolean success);

    /**
     * Used to inform the caller of the result for a [POST] request to add a
     * single item to a shopping list from the client API.
     * <p/>
     * <pre>
     * NOTE: will be sent null on error
     * </pre>
     *
     * @param product The product that was added
     * @param statusCode
     *            The HTTP status code
     * @param logData
     *            The log data associated to the call and error (may be null)
     * @param success
     *            Indicates whether or not the call was successful
     */
    public abstract void addSingleProductCallback(
            Product product, int statusCode, LogData logData,
            boolean success);

    /**
     * Used to inform the caller of the result for a [PUT] request to update a
     * single item within a shopping list from the client API
     * <p/>
     * <pre>
     * NOTE: will be sent null on error
     * </pre>
     *
     * @param product The product that was updated
     * @param statusCode
     *            The HTTP status code
     * @param logData
     *            The log data associated to the call and error (may be null)
     * @param success
     *            Indicates whether or not the call was successful
     */
    public abstract void updateSingleProductCallback(
            Product product, int statusCode, LogData logData,
            boolean success);

    /**
     * Used to inform the caller of the result for a [DELETE] request to delete
     * all items from a shopping list from the client API.
     *
     * @param statusCode
     *            The HTTP status code
     * @param logData
     *            The log data associated to the call and error (may be null)
     *@param success
     *            Indicates whether or not the call was successful
     */
    public abstract void deleteAllProductsCallback(int statusCode,
                                                   LogData logData, boolean success);

    /**
     * Used to inform the caller of the result for a [DELETE] request to delete
     * a single item from a shopping list from the client API.
     *
     * @param deletedProduct
     *            The product that was deleted
     * @param statusCode
     *            The HTTP status code
     * @param logData
     *            The log data associated to the call and error (may be null)
     * @param success
     *            Indicates whether or not the call was successful
     */
    public abstract void deleteSingleProductCallback(
            Product deletedProduct, int statusCode, LogData logData,
            boolean success);

    /**
     * Used to inform the caller of the result for a [POST] request to email a
     * shopping list using the client API.
     *
     * @param statusCode
     *            The HTTP status code
     * @param logData
     *            The log data associated to the call and error (may be null)
     * @param success
     *            Indicates whether or not the call was successful
     */

    public abstract void emailShoppingListCallback(int statusCode,
                                                   LogData logData, boolean success);
}
