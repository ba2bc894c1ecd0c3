/*
 * Holds the string keys the business layer shares: preference keys for the stored authorization
 * token, broadcast action names that the managers send when a request finishes, Intent extra keys,
 * an item type value, and resource names for Shopping API entry links. Each broadcast action is
 * built at class initialization by prefixing the application's package name, which is read from
 * DataUtils' application context. The class can therefore be used only once DataUtils can supply
 * that context. Most operations have a READY or SUCCESS action paired with an ERROR action, so a
 * receiver usually registers for both to learn how a request ended.
 */
package com.altario.CircularLibrary.s2g.business;

import com.altario.CircularData.DataUtils;

public class BusinessConstants {
    /**
     * Authorization token preference keys
     */
    public static final String AUTHORIZATION_TOKEN_PREFERENCES = "authorization.token.preferences";
    /**
     * CategoryManager passes this key to DataUtils.getAuthorizationTokenFromSharedPreferences to
     * read the token that it sends with the categories request.
     */
    public static final String AUTHORIZATION_TOKEN = "authorization.token";
    /**
     * Key for the secret kept next to the token under the same preferences name.
     */
    public static final String AUTHORIZATION_SECRET = "authorization.secret";

    /**
     * Package's name
     */
    private static final String PACKAGE_NAME = DataUtils.getApplicationContext().getPackageName();

    /**
     * Broadcast actions sent by the managers
     */
    public final static String NTF_CM_CATEGORIES_READY = PACKAGE_NAME + ".cm_categories_ready";
    /**
     * CategoryManager sends this action for every non-200 response except 401, and the
     * cart-summary success action just below follows the same pairing. Because the value is the
     * package name plus a suffix, a receiver's filter must be built from these constants so that
     * it carries the same package prefix as the sent Intent.
     */
    public static final String NTF_CM_CATEGORIES_ERROR = PACKAGE_NAME + ".cm_categories_error";
    public final static String NTF_PM_PRODUCTS_READY = PACKAGE_NAME + ".pm_products_ready";
    public static final String NTF_PM_PRODUCTS_ERROR = PACKAGE_NAME + ".pm_products_error";
    /**
     * The background variant is a separate action from NTF_CM_CART_PRODUCTS_READY, so a receiver
     * registered for one is not notified of the other.
     */
    public final static String NTF_CM_BACKGROUND_CART_PRODUCTS_READY = PACKAGE_NAME + ".cm_background_cart_products_ready";
    public final static String NTF_CM_CART_PRODUCTS_READY = PACKAGE_NAME + ".cm_cart_products_ready";
    public static final String NTF_CM_CART_PRODUCTS_ERROR = PACKAGE_NAME + ".cm_cart_products_error";
    public final static String NTF_CM_CART_SUMMARY_READY = PACKAGE_NAME + ".cm_cart_summary_ready";
    public static final String NTF_CM_CART_SUMMARY_ERROR = PACKAGE_NAME + ".cm_cart_summary_error";
    public static final String NTF_CM_ADD_PRODUCT_TO_CART_READY = PACKAGE_NAME + ".cm_add_product_to_cart_ready";
    public static final String NTF_CM_ADD_PRODUCT_TO_CART_ERROR = PACKAGE_NAME + ".cm_add_product_to_cart_error";
    public static final String NTF_CM_DELETE_PRODUCT_READY = PACKAGE_NAME + ".cm_delete_product_ready";
    public static final String NTF_CM_EMPTY_CART_READY = PACKAGE_NAME + ".cm_empty_cart_ready";
    public static final String NTF_CM_EMPTY_CART_ERROR = PACKAGE_NAME + ".cm_empty_cart_error";
    public static final String NTF_CM_DELETE_PRODUCT_ERROR = PACKAGE_NAME + ".cm_delete_product_error";
    public static final String NTF_CM_UPDATE_PRODUCT_READY = PACKAGE_NAME + ".cm_update_product_ready";
    public static final String NTF_CM_UPDATE_PRODUCT_ERROR = PACKAGE_NAME + ".cm_update_product_error";
    public static final String NTF_CM_CART_SUBSTITUTIONS_READY = PACKAGE_NAME + ".cm_cart_substitutions_ready";
    public static final String NTF_CM_CART_SUBSTITUTIONS_ERROR = PACKAGE_NAME + ".cm_cart_substitutions_error";
    /**
     * The PUT actions for substitutions and comments are separate from the matching GET actions
     * above, so a screen that both loads and saves must listen for both pairs.
     */
    public static final String NTF_CM_CART_PUT_SUBSTITUTIONS_READY = PACKAGE_NAME + ".cm_put_cart_substitutions_ready";
    public static final String NTF_CM_CART_PUT_SUBSTITUTIONS_ERROR = PACKAGE_NAME + ".cm_put_cart_substitutions_error";
    public static final String NTF_CM_CART_COMMENTS_READY = PACKAGE_NAME + ".cm_cart_comments_ready";
    public static final String NTF_CM_CART_COMMENTS_ERROR = PACKAGE_NAME + ".cm_cart_comments_error";
    public static final String NTF_CM_CART_PUT_COMMENTS_READY = PACKAGE_NAME + ".cm_cart_put_comments_ready";
    public static final String NTF_CM_CART_PUT_COMMENTS_ERROR = PACKAGE_NAME + ".cm_cart_put_comments_error";

    /**
     * Checkout-manager actions start here; each operation has a READY and an ERROR action.
     */
    public final static String NTF_CKM_BILLING_ADDRESS_PUT_READY = PACKAGE_NAME + ".ckm_put_billing_address_ready";
    public final static String NTF_CKM_BILLING_ADDRESS_PUT_ERROR = PACKAGE_NAME + ".ckm_put_billing_address_error";
    public final static String NTF_CKM_CHECKOUT_READY = PACKAGE_NAME + ".ckm_checkout_ready";
    public final static String NTF_CKM_CHECKOUT_ERROR = PACKAGE_NAME + ".ckm_checkout_error";
    public final static String NTF_CKM_CHECKOUT_PUT_READY = PACKAGE_NAME + ".ckm_checkout_put_ready";
    public final static String NTF_CKM_CHECKOUT_PUT_ERROR = PACKAGE_NAME + ".ckm_checkout_put_error";
    public final static String NTF_CKM_DATES_READY = PACKAGE_NAME + ".ckm_dates_ready";
    public final static String NTF_CKM_DATES_ERROR = PACKAGE_NAME + ".ckm_dates_error";
    public final static String NTF_CKM_DELIVERY_ADDRESS_PUT_READY = PACKAGE_NAME + ".ckm_put_delivery_address_ready";
    public final static String NTF_CKM_DELIVERY_ADDRESS_PUT_ERROR = PACKAGE_NAME + ".ckm_put_delivery_address_error";
    public final static String NTF_CKM_FULFILLMENT_OPTIONS_READY = PACKAGE_NAME + ".ckm_fulfillment_options_ready";
    public final static String NTF_CKM_FULFILLMENT_OPTIONS_ERROR = PACKAGE_NAME + ".ckm_fulfillment_options_error";
    public final static String NTF_CKM_CREATE_LIST_READY = PACKAGE_NAME + ".ckm_create_list_ready";
    public final static String NTF_CKM_CREATE_LIST_ERROR = PACKAGE_NAME + ".ckm_create_list_error";
    public final static String NTF_CKM_POPULATE_LIST_READY = PACKAGE_NAME + ".ckm_populate_list_ready";
    public final static String NTF_CKM_POPULATE_LIST_ERROR = PACKAGE_NAME + ".ckm_populate_list_error";
    public final static String NTF_CKM_FULFILLMENT_INFORMATION_READY = PACKAGE_NAME + ".ckm_fulfillment_information_ready";
    public final static String NTF_CKM_FULFILLMENT_INFORMATION_ERROR = PACKAGE_NAME + ".ckm_fulfillment_information_error";
    public final static String NTF_CKM_TIMES_READY = PACKAGE_NAME + ".ckm_times_ready";
    public final static String NTF_CKM_TIMES_ERROR = PACKAGE_NAME + ".ckm_times_error";
    public final static String NTF_CKM_PUT_TIME_READY = PACKAGE_NAME + ".ckm_put_time_ready";
    public final static String NTF_CKM_PUT_TIME_ERROR = PACKAGE_NAME + ".ckm_put_time_error";
    public static final String NTF_CKM_PUT_PAYMENTS_READY = PACKAGE_NAME + ".ckm_put_payments_ready";
    public static final String NTF_CKM_PUT_PAYMENTS_ERROR = PACKAGE_NAME + ".ckm_put_payments_error";
    public static final String NTF_CKM_PAYMENTS_READY = PACKAGE_NAME + ".ckm_payments_ready";
    public static final String NTF_CKM_PAYMENTS_ERROR = PACKAGE_NAME + ".ckm_payments_error";

    public final static String NTF_LM_LISTS_READY = PACKAGE_NAME + ".cm_lists_ready";
    public final static String NTF_LM_LISTS_ERROR = PACKAGE_NAME + ".cm_lists_error";

    /**
     * Order-manager actions; cancel reports success with a SUCCESS action rather than a READY
     * action, so receivers must match on that name.
     */
    public final static String NTF_OM_ORDERS_READY = PACKAGE_NAME + ".om_orders_ready";
    public static final String NTF_OM_ORDERS_ERROR = PACKAGE_NAME + ".om_orders_error";
    public final static String NTF_OM_PUT_ORDER_READY = PACKAGE_NAME + ".om_put_order_ready";
    public static final String NTF_OM_PUT_ORDER_ERROR = PACKAGE_NAME + ".om_put_order_error";
    public final static String NTF_OM_GET_ORDER_DETAILS_READY = PACKAGE_NAME + ".om_order_details_ready";
    public static final String NTF_OM_GET_ORDER_DETAILS_ERROR = PACKAGE_NAME + ".om_order_details_error";
    public final static String NTF_OM_CANCEL_ORDER_SUCCESS = PACKAGE_NAME + ".om_cancel_order_success";
    public static final String NTF_OM_CANCEL_ORDER_ERROR = PACKAGE_NAME + ".om_cancel_order_error";

    public final static String NTF_PM_PRODUCT_DETAILS_READY = PACKAGE_NAME + ".pm_product_details_ready";
    public static final String NTF_PM_PRODUCT_DETAILS_ERROR = PACKAGE_NAME + ".pm_product_details_error";
    public final static String NTF_PM_PRODUCT_SEARCH_BY_SKU_READY = PACKAGE_NAME + "pm_product_search_by_sku_ready";
    public static final String NTF_PM_PRODUCT_SEARCH_BY_SKU_ERROR = PACKAGE_NAME + "pm_product_search_by_sku_error";
    public final static String NTF_PM_PRODUCT_NUTRITIONAL_READY = PACKAGE_NAME + ".pm_product_nutritional_ready";
    public static final String NTF_PM_PRODUCT_NUTRITIONAL_ERROR = PACKAGE_NAME + ".pm_product_nutritional_error";
    /**
     * Suggestions have only a ready action in this class; no error action is declared for them.
     */
    public final static String NTF_PM_PRODUCT_SUGGESTIONS_READY = PACKAGE_NAME + ".pm_product_suggestions_ready";

    public final static String NTF_SEM_SERVICE_URLS_READY = PACKAGE_NAME + ".sem_service_urls_ready";
    public final static String NTF_SEM_SERVICE_URLS_ERROR = PACKAGE_NAME + ".sem_service_urls_error";

    /**
     * Action for the case where an authentication token is required, followed by the ready and
     * error actions for creating an authorization token.
     */
    public static final String NTF_SEM_AUTHENTICATION_TOKEN_REQUIRED = PACKAGE_NAME + ".sem_authentication_token_required";
    public static final String NTF_SEM_CREATE_AUTHORIZATION_TOKEN_READY = PACKAGE_NAME + ".sem_create_authorization_parsed";
    public static final String NTF_SEM_CREATE_AUTHORIZATION_TOKEN_ERROR = PACKAGE_NAME + ".sem_create_authorization_error";

    /**
     * User-manager actions cover the address book, authentication, adding an address and resetting
     * a password; the reset uses SUCCESS rather than READY.
     */
    public final static String NTF_UM_ADDRESS_BOOK_READY = PACKAGE_NAME + ".um_address_book_ready";
    public final static String NTF_UM_ADDRESS_BOOK_ERROR = PACKAGE_NAME + ".um_address_book_error";
    public final static String NTF_UM_AUTHENTICATION_READY = PACKAGE_NAME + ".um_authentication_ready";
    public final static String NTF_UM_AUTHENTICATION_ERROR = PACKAGE_NAME + ".um_add_authentication_error";
    public final static String NTF_UM_ADD_ADDRESS_READY = PACKAGE_NAME + ".um_add_address_ready";
    public final static String NTF_UM_ADD_ADDRESS_ERROR = PACKAGE_NAME + ".um_add_address_error";
    public final static String NTF_UM_RESET_PASSWORD_SUCCESS = PACKAGE_NAME + ".um_reset_password_success";
    public final static String NTF_UM_RESET_PASSWORD_ERROR = PACKAGE_NAME + ".um_reset_password_error";

    /**
     * Constants related to the Business layer
     */
    public final static String EXTRA_PRODUCT = "ExtraProduct";
    /**
     * These extra keys are plain strings with no package prefix. CategoryManager's category error
     * Intent uses its own literal keys "Error code" and "Error Message" instead, so a receiver of
     * that broadcast must read those literals.
     */
    public final static String EXTRA_ORDER = "ExtraOrder";
    public final static String EXTRA_PRODUCT_NUTRITIONAL = "ExtraProductNutritional";
    /**
     * Key for an integer-style response code placed on error Intents by managers that use these
     * constants.
     */
    public final static String EXTRA_ERROR_CODE = "ExtraErrorCode";
    public final static String EXTRA_MESSAGE = "Message";
    public final static String EXTRA_DELETED_PRODUCT_CATEGORY = "DeletedProductCategory";

    /**
     * Item type value; it is compared as an exact lowercase string.
     */
    public static final String USER_DEFINED_ITEM_TYPE = "userdefined";

    /**
     * Shopping API related links
     */
    public static final String SHOPPING_API_ENTRY_RESOURCE_SERVICE_URLS = "service.urls";
    /**
     * Resource names are the keys for Shopping API entry links and, unlike the actions, carry no
     * package prefix. Some are dotted names, such as "categories.special" and
     * "list.past-purchases", and must be matched in full.
     */
    public static final String SHOPPING_API_ENTRY_RESOURCE_CATEGORIES = "categories";
    public static final String SHOPPING_API_ENTRY_RESOURCE_CART = "cart";
    public static final String SHOPPING_API_ENTRY_RESOURCE_CATEGORIES_SPECIAL = "categories.special";
    public static final String SHOPPING_API_ENTRY_RESOURCE_PRODUCTS_SUGGEST = "products.suggest";
    public static final String SHOPPING_API_ENTRY_RESOURCE_PRODUCTS_SEARCH = "products.search";
    public static final String SHOPPING_API_ENTRY_RESOURCE_PRODUCTS_SKU = "product.sku";
    /**
     * Resource name for the cart merge link; it is a separate key from the "cart" resource above.
     */
    public static final String SHOPPING_API_ENTRY_RESOURCE_CART_MERGE = "cart.merge";
    public static final String SHOPPING_API_ENTRY_RESOURCE_FULFILLMENTS = "fulfillments";
    public static final String SHOPPING_API_ENTRY_RESOURCE_CHECKOUT = "checkout";
    public static final String SHOPPING_API_ENTRY_RESOURCE_PAYMENTS = "payments";
    /**
     * The lists resources share the "list." prefix; the lists and past-purchases links are looked
     * up separately.
     */
    public static final String SHOPPING_API_ENTRY_RESOURCE_LISTS = "list.lists";
    public static final String SHOPPING_API_ENTRY_RESOURCE_LIST_PAST_PURCHASES = "list.past-purchases";
    /**
     * Orders resource name, the last of the entry link keys.
     */
    public static final String SHOPPING_API_ENTRY_RESOURCE_ORDERS = "orders";
}
