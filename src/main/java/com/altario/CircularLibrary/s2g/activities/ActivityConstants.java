/*
 * String constants shared by the checkout activities: keys for Intent extras and shared
 * preferences, tags that name an address kind or fulfillment mode, image sizes, link relation
 * names and callback URIs. Address and AddressBook pass the address kind under ADDRESS_TYPE and
 * compare it with ADDRESS_DELIVERY_TAG or ADDRESS_BILLING_TAG. They then hand the chosen address
 * to DataUtils with ADDRESS_SHIPPING_ID or ADDRESS_BILLING_ID as the key. Several constants share
 * one value, so a string equal to one of them also equals the others.
 */
package com.altario.CircularLibrary.s2g.activities;

/**
 * This class contain all the constants required for activities
 * 
 */
public class ActivityConstants {

	public static final String GA_EVENT_PATH = "GAEventPath";
	public static final String ACTIVITY_CONTENT = "ActivityContent";
        public static final String FROM_SLIDE_MENU = "FromSlideMenu";
	public static final String MENU_VISIBLE_STATE = "menuVisible";
        public static final String ACTIVITY_START_MODE = "ActivityStartMode";
 
	/*
	 * COMMON
	 * ****************************************************************************
	 */
 

	public static final String AUTHENTICATION_REQUIRED_MESSAGE = "requiresAuthentication";

	


	/*
	 * Error Counter
	 */
	public static final String CART_SUMMARY_ERROR_COUNTER = "cartSummaryErrorCounter";

	/*
	 * Product List ID
	 */
	public static final String PRODUCT_LIST_ID = "ProductListId";
	public static final String MY_LIST_NAME = "MyListName";

	/*
	 * Nutritional links
	 */
	public static final String PRODUCT_NUTRITIONAL_BY_ID = "product.nutrition.id";
	public static final String PRODUCT_NUTRITIONAL_BY_SKU = "product.nutrition.sku";
	public static final String PRODUCT_NUTRITIONAL_FROM_CART = "nutrition";

	/*
	 * Product Details Intent Source
	 */
	public static final String PRODUCT_DETAILS_BY_ID = "ProductDetailsById";
	public static final String PRODUCT_DETAILS_BY_SKU = "ProductDetailsBySku";
	public static final String PRODUCT_DETAILS_FROM_SEARCH = "ProductDetailsFromSearch";
	public static final String PRODUCT_DETAILS_FROM_CART = "ProductDetailsFromCart";
	public static final String PRODUCT_DETAILS_FROM_SPECIALS = "ProductDetailsFromSpecials";
	public static final String PRODUCT_DETAILS_FROM_AD_LANDING_PAGE = "ProductDetailsFromAdLandingPage";
	public static final String PRODUCT_DETAILS_FROM_MY_LISTS = "ProductDetailsFromMyLists";
	public static final String PRODUCT_DETAILS_FROM_PAST_PURCHASES = "ProductDetailsFromPastPurchases";

	/*
	 * Identify services call source
	 */
	public static final String PRODUCTS_FROM_CATEGORY = "ProductsFromCategory";
	public static final String PRODUCTS_FROM_CATEGORY_SPECIALS = "ProductsFromCategorySpecials";
	public static final String PRODUCTS_FROM_AD_LANDING = "ProductsFromAdLanding";
	public static final String PRODUCTS_SEARCH = "ProductsSearch";
	public static final String CATEGORIES = "Categories";
	public static final String CATEGORIES_SPECIALS = "CategoriesSpecials";
	public static final String MY_LISTS = "MyLists";
	public static final String PAST_PURCHASES = "PastPurchases";
	public static final String URL = "Url";
	public static final String METHOD_TAG = "Method";
	/**
	 * Extra key under which AddressBook passes the address kind to Address; both activities read
	 * it in onCreate and expect it to be present.
	 */
	public static final String ADDRESS_TYPE = "AddressType";
	/**
	 * Address and AddressBook compare ADDRESS_TYPE with this tag to choose the shipping path; its
	 * value "delivery" is also the value of DELIVERY_TAG and FULFILLMENT_DELIVERY, so equals
	 * treats all three alike.
	 */
	public static final String ADDRESS_DELIVERY_TAG = "delivery";
	/**
	 * Billing counterpart; an ADDRESS_TYPE matching neither tag makes Address only hide its
	 * progress dialog on success, and makes AddressBook rows do nothing when tapped.
	 */
	public static final String ADDRESS_BILLING_TAG = "billing";
	public static final String DELIVERY_TAG = "delivery";
	/**
	 * Same value as FULFILLMENT_PICKUP.
	 */
	public static final String PICKUP_TAG = "pickup";

	/*
	 * Address Id used in Shared Preferences
	 */
	public static final String ADDRESS_BILLING_ID = "AddressBillingID";
	/**
	 * Key under which the selected shipping address is written to shared preferences, by Address
	 * after a successful add and by AddressBook when a different row is tapped.
	 */
	public static final String ADDRESS_SHIPPING_ID = "AddressShippingID";
	/**
	 * Both activities write an empty string under this key whenever a new shipping address is
	 * chosen, replacing instructions saved for the previous address.
	 */
	public static final String DELIVERY_INSTRUCTIONS_ID = "deliveryInstructions";
	public static final String PROMO_CODES_ID = "promoCodes";

	/*
	 * Product Image Size
	 */
	public static final String PRODUCT_IMAGE_SMALL = "small";
	public static final String PRODUCT_IMAGE_THUMBNAIL = "thumbnail";
	public static final String PRODUCT_IMAGE_LARGE = "large";

	/*
	 * Delivery Options
	 */
	public static final String FULFILLMENT_DELIVERY = "delivery";
	/**
	 * Same value as PICKUP_TAG.
	 */
	public static final String FULFILLMENT_PICKUP = "pickup";

	// Relationships
	public static final String PRODUCT_LINK_SELF = "self";
	public static final String PRODUCT_LINK_PRODUCT = "product";
	public static final String PRODUCT_LINK_SKU = "sku";

	// Delivery Range Zip codes
	public final static String DELIVERY_RANGE_ZIP_CODE_PREFERENCES = "delivery.range.zipcode";

	// List Error Code
	public static final String LIST_ERROR_CODE_FAILED_COPY = "FailedCopy";
	public static final String LIST_ERROR_CODE_PARTIAL_COPY = "PartialCopy";


	// User defined item type
	public static final String USER_DEFINED_ITEM_TYPE = "userdefined";

	// Payment
	public static final String PAYMENT_PRIMARY_METHOD = "PrimaryMethod";

	//Suggestion Box
	public static final String SUGGESTION_CANT_FIND_IT = "<u>Can't find it?</u>";
	
	//Cancel Callback URL
	public static final String CANCEL_CALLBACK_URI = "http://localhost/cancel/";

	//Success Callback URL
	public static final String SUCCESS_CALLBACK_URI = "http://localhost/success/";
}
