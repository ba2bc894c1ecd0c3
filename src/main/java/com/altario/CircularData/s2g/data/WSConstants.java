/*
 * Collects string constants: key and label strings, date patterns, vendor media type strings, an
 * XML declaration and two strings prefixed with the application package name. All but the last two
 * are compile-time constants, so the compiler inlines them at each use and reading them does not
 * initialize the class. The two prefixed strings are built when the class is initialized, so the
 * first read of either needs DataUtils to already return an application context.
 */
package com.altario.CircularData.s2g.data;

import com.altario.CircularData.DataUtils;

/**
 * Constants for web service calls
 */
public class WSConstants
{
	public static final String AUTHORIZATION_SECRET = "authorization_secret";
	public static final String AUTHORIZATION_TOKEN = "authorization_token";
	/**
	 * These two contain spaces and mixed case, so any lookup by them must use the exact text.
	 */
	public static final String ERROR_CODE = "Error code";
	public static final String ERROR_MESSAGE = "Error Message";
	
	/**
	 * A date pattern with a two-digit day, a month name abbreviated by the formatter's locale and
	 * a four-digit year, with no time or zone.
	 */
	public static final String FULFILLMENT_TIME_FORMAT = "dd MMM yyyy";
	/**
	 * 'T' is a quoted literal. HH is hour of day 0-23 in SimpleDateFormat, so midnight is written
	 * and parsed as 00. The pattern carries no zone, so the formatter's time zone decides
	 * the instant.
	 */
	public static final String WS_FULFILLMENT_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	
	//media types
	public static final String CATEGORY_ROLLUP_JSON = "application/vnd.altario.category-rollup+json";
	public static final String CATEGORY_JSON = "application/vnd.altario.category+json";
	/**
	 * A plain label, not a media type, though it is listed among them.
	 */
	public static final String CATEGORY_OTHER = "Other";
	public static final String FULFILLMENT_TIMES_JSON = "application/vnd.altario.fulfillment-times+json";
	
	public static final String SESSION_JSON = "vnd.altario.session+json";
	
	public static final String PRODUCT_JSON = "application/vnd.altario.product+json";
	public static final String SHOPPING_LISTS_JSON = "application/vnd.altario.shopping-lists+json";
	public static final String SHOPPING_LIST_JSON = "application/vnd.altario.shopping-list+json";
	
	public static final String GROCERY_LIST_SUMMARY_JSON = "application/vnd.altario.grocery-list-summary+json";
	public static final String GROCERY_LIST_JSON = "application/vnd.altario.grocery-list+json";
	public static final String GROCERY_ITEM_JSON = "application/vnd.altario.grocery-item+json";
	public static final String FULFILLMENT_DATES_JSON = "application/vnd.altario.fulfillment-dates+json";
	public static final String FULFILLMENT_SLOT_JSON = "application/vnd.altario.fulfillment-slot+json";
	
	//checkout
	public static final String CHECKOUT_JSON = "application/vnd.altario.checkout+json";
	public static final String FULFILLMENT_INFO_JSON = "application/vnd.altario.fulfillment-info+json";
	public static final String CHECKOUT_DELIVERY_ADDRESS_JSON = "application/vnd.altario.delivery-info+json";
	public static final String CHECKOUT_BILLING_ADDRESS_JSON = "application/vnd.altario.address+json";
	public static final String ERROR_JSON = "application/vnd.altario.error+json";
	public static final String WS_RECEIPTS_ACCEPT_MEDIA_TYPE = "application/vnd.altario.receipt-old+json";
	public static final String PAYMENTS_JSON = "application/vnd.altario.payments-v2+json";
	
	public static final String CHECKOUT_SUBSTITUTIONS_JSON = "application/vnd.altario.substitutions+json";
	public static final String COMMENTS_JSON = "application/vnd.altario.comments+json";
	//order processing & payment
	public static final String ORDER_PLACE_JSON = "application/vnd.altario.order-summary+json";
	public static final String CHECKOUT_RESULTS_JSON = "application/vnd.altario.checkout-results+json";
	//	draft orders
	public static final String DRAFT_ORDER_JSON = "application/vnd.altario.draft-order+json";
	
	public static final String ORDERS_JSON = "application/vnd.altario.orders+json";
	public static final String ORDER_DETAIL_JSON = "application/vnd.altario.order-detail+json"; 
	public static final String PRODUCT_NUTRITION_HTML = "application/vnd.altario.product-nutrition+html";
	
	public static final String APPLICATION_JSON = "application/json";
	public static final String CONTENT_TYPE_TEXT_XML = "text/xml";
	/**
	 * The escaped quotes make the Java value a complete XML declaration with version 1.0 and utf-8
	 * encoding.
	 */
	public static final String XML_TAG = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	
	/**
	 * Not a compile-time constant: it is computed in the static initializer by calling
	 * getPackageName on the context from DataUtils. If that context is null, class initialization
	 * throws ExceptionInInitializerError, and later uses of WSConstants throw
	 * NoClassDefFoundError. The package prefix makes the value differ between application
	 * packages.
	 */
	public static final String NTF_ADD_PRODUCT_TO_CART = DataUtils.getApplicationContext().getPackageName() + ".add_product_to_cart"; 
	public static final String NTF_UPDATE_PRODUCT = DataUtils.getApplicationContext().getPackageName() + ".update_product"; 
}
