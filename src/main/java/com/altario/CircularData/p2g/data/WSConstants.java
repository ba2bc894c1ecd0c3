/*
 * Shared constants for web service calls: date patterns, social host addresses, HTTP header names,
 * numeric request type codes, event names, XML element names, result and action words, and status
 * message templates. Most are compile-time strings. Every NTF_ name, however, is built at class
 * load by appending a suffix to the application's package name, so its value depends on the
 * package the app is built with.
 */
package com.altario.CircularData.p2g.data;

import com.altario.CircularData.DataUtils;

public class WSConstants {

	/**
	 * Evaluated once, when the class is first initialized, so DataUtils must already be able to
	 * supply the application context by then. Each NTF_ value is this name plus a suffix; for a
	 * package a.b, NTF_DATE_ERROR becomes a.b.date_error.
	 */
	private static final String PACKAGE_NAME = 
			DataUtils.getApplicationContext().getPackageName();
	
	public static final String CONTENT_TYPE_TEXT_XML = "text/xml";

	/** WS parser constants */
	public static final String XML_TAG = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	/**
	 * Pattern letters follow SimpleDateFormat: hh together with a gives a 12-hour clock plus an
	 * AM/PM marker, while HH in the next pattern is a 0-23 clock.
	 */
	public static final String WS_DATE_FORMAT = "MM/dd/yyyy hh:mm:ss a";
	public static final String WS_DATE_FORMAT_LINE_SEPARATOR = "yyyy-MM-dd HH:mm:ss";
	public static final String WS_REWARDS_DATE_FORMAT = "MM/dd/yyyy";
	public static final String WS_SL_RETRIEVAL_DATE_FORMAT = "MM/dd/yyyy hh:mm a";
	/**
	 * kk is the 1-24 hour field, so midnight is written as 24 rather than 00, unlike the HH
	 * patterns.
	 */
	public static final String WS_COUPONS_DATE_FORMAT = "yyyy-MM-dd'T'kk:mm:ss";
	public static final String WS_COUPONS_DATE_FORMAT_TRUNKATED = "MM/dd/yy";
	public static final String NZ_DISPLAY_DATE_FORMAT = "dd/MM/yy";
	public static final String WS_UTILITIES_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	/**
	 * The trailing z adds a time zone, which the other yyyy-MM-dd patterns in this group lack.
	 */
	public static final String INTERNAL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss z";
	public static final String OAUTH_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Facebook WS settings **/
	public static final String FACEBOOK_PROFILE_HOST = "http://touch.facebook.com/#/profile.php?id=";
	public static final String FACEBOOK_HOST = "http://facebook.com/";
	public static final String FACEBOOK_RSS_HOST = "http://www.facebook.com/feeds/page.php?id=";
	public static final String FACEBOOK_GRAPH_HOST = "https://graph.facebook.com/";
	/**
	 * Z is a numeric offset written like +0000, and the quoted T is a literal separator between
	 * the date and the time.
	 */
	public static final String FACEBOOK_WS_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
	/**
	 * EEE and MMM are day and month names, so parsing depends on the formatter's locale.
	 */
	public static final String FACEBOOK_WS_RSS_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss z";

	/** Twitter WS settings */
	public static final String TWITTER_WS_DATE_FORMAT = "EEE MMM dd HH:mm:ss Z yyyy";
	/**
	 * h and d print without leading zeros, so single-digit hours and days take one character.
	 */
	public static final String TWITTER_DISPLAY_FORMAT = "h:mm a MMM d";
	public static final String TWITTER_HOST = "http://api.twitter.com/";
	public static final String TWITTER_VERSION = "1";
	public static final String TWITTER_PAGE = "http://twitter.com/";
	public static final String ACCEPT_HEADER = "Accept";
	public static final String USER_AGENT_HEADER = "User-Agent";
	public static final String USER_AGENT_NAME = "android";
	public static final String AUTHORIZATION_HEADER = "Authorization";

	// Publish to Guest methods used in request
	public static final int WS_TYPE_BALANCES = 0;
	/**
	 * Request type codes reuse small numbers across groups, so one value can stand for several
	 * types. For example, 0 is BALANCES and DIGITAL_COUPON, 1 is POINTS and REWARD, 2 is PRODUCT
	 * and DUMMY_POINTS, 3 is BENEFITS and INFORMATION, and 4 is FUEL and COUPON. A switch cannot
	 * list two of these as separate cases when they share a value.
	 */
	public static final int WS_TYPE_POINTS = 1;
	public static final int WS_TYPE_PRODUCT = 2;
	public static final int WS_TYPE_DUMMY_POINTS = 2;
	public static final int WS_TYPE_BENEFITS = 3;
	public static final int WS_TYPE_REWARD = 1;
	public static final int WS_TYPE_FUEL = 4;
	public static final int WS_TYPE_INFORMATION = 3;
	public static final int WS_TYPE_COUPON = 4;
	public static final int WS_TYPE_DIGITAL_COUPON = 0;
							
	public static final String NTF_DATE_ERROR = PACKAGE_NAME
			+ ".date_error";
	public static final String DATE_PARSER_ERROR = "Date parser error";
	public static final String ADD_PRODUCT_RESPONSE_ERROR = "Add product response error";
	public static final String NTF_DATE_PARSED = PACKAGE_NAME
			+ ".date_parsed";

	public static final String COUPONS_LIST = "CouponsList";
	public static final String COUPON_ITEM = "CouponItem";
	public static final String COUPON_ID = "Id";

	public static final String REWARD_ITEM = "RewardItem";

	// WS Events
	public static final String NTF_ERROREVENT_API_SUCCESS = PACKAGE_NAME
			+ ".errorevent_api_success";
	public static final String NTF_ERROREVENT_API_ERROR = PACKAGE_NAME
			+ ".errorevent_api_error";
	public static final String CONNECTION_FINISHED = "connection_finished";
	public static final String ERROR_EVENT_HANDLER = "Error event handler";
	public static final String ERROR_CODE = "Error code";
	public static final String RESULT_ERROR = "Error";

	/** Twitter WS Events */
	public static final String NTF_TWEETS_ERROR = PACKAGE_NAME
			+ ".twitter_error";
	public static final String NTF_TWEETS_READY = PACKAGE_NAME
			+ ".twitter_done";

	public static final String SERVER_ERROR_EXTRA = "server_response_error";

	/** Facebook WS events **/
	public static final String NTF_FACEBOOK_ERROR = PACKAGE_NAME
			+ ".facebook_error";
	/**
	 * The resulting name ends in .facebook_read, so receivers must match that exact suffix.
	 */
	public static final String NTF_FACEBOOK_FEED_READY = PACKAGE_NAME
			+ ".facebook_read";
	
	/** User Web service event */
	public static final String NTF_FSN_VALID = PACKAGE_NAME
			+ ".ws_fsn_valid";
	public static final String NTF_FSN_INVALID = PACKAGE_NAME
			+ ".ws_fsn_invalid";
	public static final String NTF_FSN_FAILED = PACKAGE_NAME
			+ ".ws_fsn_failed";
	public static final String NTF_LOOKUP_FIELDS_READY = PACKAGE_NAME
			+ ".lookup_fields_ready";
	public static final String NTF_LOOKUP_FIELDS_NOT_NEEDED = PACKAGE_NAME
			+ ".lookup_fields_not_needed";
	public static final String NTF_LOOKUP_FIELDS_FAILED = PACKAGE_NAME
			+ ".lookup_fields_failed";

	/** Status values */
	public static String STATUS_AVAILABLE = "Available";
	public static String STATUS_TAKEN = "Taken";

	/** Results to Server posting actions */
	public static final String RESULT_ADDED = "Added";
	public static final String RESULT_DELETED = "Deleted";
	public static final String RESULT_REJECTED = "Rejected";
	public static final String RESULT_UPDATED = "Updated";

	/** Products posting actions */
	public static final String PRODUCT_ACTION_ADD = "Add";
	public static final String PRODUCT_ACTION_UPDATE = "Update";
	public static final String PRODUCT_ACTION_DELETE = "Delete";

	public static final String RESULT_LIST_NAME = "Result list";
	public static final String RESULT_MAP_NAME = "Result map";

	/** Type of lists and items to be posted to web service */
	public static final String WS_SOURCE_DIGITAL_COUPONS = "DigitalCoupons";
	public static final String WS_SOURCE_PRINTABLE_COUPONS = "Coupons";
	public static final String WS_SOURCE_RECIPE = "Recipe";
	/**
	 * Constant names do not always give the value: WS_SOURCE_USER is CustomerDefined, and
	 * WS_SOURCE_DISCOUNTS is the singular Discount.
	 */
	public static final String WS_SOURCE_USER = "CustomerDefined";
	public static final String WS_SOURCE_CIRCULAR = "Circular";
	public static final String WS_SOURCE_DISCOUNTS = "Discount";	
	public static final String WS_SOURCE_GENERIC_LIST = "GenericList";
	public static final String WS_SOURCE_REWARDS = "Rewards";
	public static final String WS_SOURCE_SHOPPINGAPP = "ShoppingApp";

	/** LGM values */
	/** Status Codes */
	public static final String LGM_MESSAGE_UNEXPECTED_ERROR = "Unexpected response code";
	/**
	 * Each _WITH_CODE template starts with %d and must go through String.format with one integer.
	 * For example, formatting LGM_MESSAGE_CONFLICT_WITH_CODE with 409 gives 409 Conflict; printing
	 * it unformatted leaves the literal %d.
	 */
	public static final String LGM_MESSAGE_UNEXPECTED_ERROR_WITH_CODE = "%d "
			+ LGM_MESSAGE_UNEXPECTED_ERROR;
	public static final String LGM_MESSAGE_BAD_REQUEST = "Bad request";
	public static final String LGM_MESSAGE_BAD_REQUEST_WITH_CODE = "%d "
			+ LGM_MESSAGE_BAD_REQUEST;
	public static final String LGM_MESSAGE_CONFLICT = "Conflict";
	public static final String LGM_MESSAGE_CONFLICT_WITH_CODE = "%d "
			+ LGM_MESSAGE_CONFLICT;
	public static final String LGM_MESSAGE_NO_CONTENT = "No content";
	public static final String LGM_MESSAGE_NO_CONTENT_WITH_CODE = "%d "
			+ LGM_MESSAGE_NO_CONTENT;

	/**
	 * These three have no _WITH_CODE variant and contain no format specifier.
	 */
	public static final String LGM_MESSAGE_MALFORMED_SYNTAX_OR_BAD_QUERY = "Malformed syntax or bad query";
	public static final String LGM_MESSAGE_RESOURCE_NOT_FOUND = "Resource not found";
	public static final String LGM_MESSAGE_NO_CONNECTION = "No Internet connection";
}
