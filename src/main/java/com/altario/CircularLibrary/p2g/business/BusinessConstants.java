/*
 * Holds the names and numbers that separate components of the app agree on: configuration keys,
 * limits for quantities and version alerts, numeric analytics event codes with severity levels,
 * broadcast notification names, server error codes and intent extra keys. There are no methods and
 * no instance state, and every member is a public static final field that callers read directly.
 * Literal string and int fields are compile-time constants, so the compiler copies their values
 * into the calling classes and reading them never loads this class. The notification names are
 * instead built during class initialization from the running application's package name, so the
 * first read of any of them runs that lookup once.
 */
package com.altario.CircularLibrary.p2g.business;

import com.altario.CircularData.DataUtils;

public class BusinessConstants {

    // App configuration keys shared between components.
    public static final String APP_CONFIG_NAME = "app.config.name";

    /**
     * APP_CONFIG_NAME and this key are distinct strings, so a value stored under one is not found
     * under the other.
     */
    public static final String APP_CONFIG_NAME_SHARED_PREFERENCES = "app.config.name.shared.preferences";

    /**
     * Stored as a bare int count; nothing here enforces it, so it limits displays only where a
     * caller compares a counter against it.
     */
    public static final int NEW_VERSION_ALERT_MAX_CONSECUTIVE_DISPLAYS = 3;

    /**
     * Expressed in whole days, not milliseconds; for example, 30 days is 30 * 24 * 60 * 60 * 1000
     * = 2,592,000,000 ms. That is above Integer.MAX_VALUE (2,147,483,647), so the conversion has
     * to be done in long arithmetic.
     */
    public static final int NEW_VERSION_ALERT_REPEAT_NUMBER_OF_DAYS = 30;

    /**
     * Unlike the NTF_ names further down, this value has no package-name prefix, so it is a
     * compile-time constant and is the same string in every app that uses this library.
     */
    public static final String NTF_SIGN_IN_NEEDED = "signInNeeded";

    /**
     * Matching against this text with String.equals is exact and case-sensitive, so "checked off"
     * would not match.
     */
    public static final String CHECKED_OFF_SECTION_NAME = "Checked Off";

    /**
     * Nothing here clamps quantities; the limit applies only where callers compare against it, for
     * example Math.min(q, MAX_PRODUCT_QUANTITY) turns 1200 into 999.
     */
    public static final int MAX_PRODUCT_QUANTITY = 999;

    /**
     * A default of 1 lies inside the 1..999 range implied by MAX_PRODUCT_QUANTITY.
     */
    public static final int SPECIALS_DEFAULT_QUANTITY = 1;

    /**
     * Severity runs from 0 for fatal up to 3 for info, so a lower number is more severe; a test
     * such as type <= LGM_EVENT_TYPE_ERROR selects only fatal and error.
     */
    public static final int LGM_EVENT_TYPE_FATAL = 0;

    public static final int LGM_EVENT_TYPE_ERROR = 1;

    public static final int LGM_EVENT_TYPE_WARNING = 2;

    public static final int LGM_EVENT_TYPE_INFO = 3;

    /**
     * Event codes from 270001 to 270043 are consecutive and each is distinct; a new code must not
     * reuse an existing number, or a receiver telling events apart by the int would treat the two
     * as one.
     */
    public static final int LGM_EVENT_PLP_LOAD = 270001;

    public static final int LGM_EVENT_PLP_ADD = 270002;

    public static final int LGM_EVENT_REGISTER = 270003;

    public static final int LGM_EVENT_SIGNIN = 270004;

    /**
     * A string label placed among the int event codes; it is not one of the numeric codes and
     * cannot be passed where an int code is expected.
     */
    public static final String RECIPES_SEARCH_COUNT = "Recipes search count";

    public static final int LGM_EVENT_APPLICATION_LOAD = 270005;

    public static final int LGM_EVENT_PAGE_LOAD = 270006;

    public static final int LGM_EVENT_APPLICATION_CLOSE = 270007;

    public static final int LGM_EVENT_MENU_NAVIGATION_CLICKED = 270008;

    public static final int LGM_EVENT_ADD_TO_LIST = 270009;

    public static final int LGM_EVENT_LIST_ITEM_CHECKED = 270010;

    public static final int LGM_EVENT_QUANTITY_BUTTON_CLICKED = 270011;

    public static final int LGM_EVENT_NEXT_BUTTON_CLICKED = 270012;

    public static final int LGM_EVENT_CATEGORIES_BUTTON_CLICKED = 270013;

    public static final int LGM_EVENT_MANAGE_LIST_BUTTON_CLICKED = 270014;

    public static final int LGM_EVENT_EMAIL_SHOPPING_LIST = 270015;

    public static final int LGM_EVENT_SHOPPING_LIST_CLEAR = 270016;

    public static final int LGM_EVENT_CLEAR_ITEMS_BUTTON_CLICKED = 270017;

    public static final int LGM_EVENT_MANAGE_LIST_CANCEL_BUTTON_CLICKED = 270018;

    public static final int LGM_EVENT_STORE_LOCATOR_RADIUS_BUTTON_CLICKED = 270019;

    public static final int LGM_EVENT_MORE_PAGE_ABOUT_BUTTON_CLICKED = 270020;

    public static final int LGM_EVENT_MORE_PAGE_RETAILER_SITE_LINK_CLICKED = 270021;

    public static final int LGM_EVENT_MORE_PAGE_MY_WEB_GROCER_LINK_CLICKED = 270022;

    public static final int LGM_EVENT_MORE_PAGE_PRIVACY_POLICY_LINK_CLICKED = 270023;

    public static final int LGM_EVENT_MORE_PAGE_REVIEW_BUTTON_CLICKED = 270024;

    public static final int LGM_EVENT_MORE_PAGE_TELL_FRIEND_BUTTON_CLICKED = 270025;

    public static final int LGM_EVENT_STORE_LOCATOR_ADDRESS_LINK_CLICKED = 270026;

    public static final int LGM_EVENT_STORE_LOCATOR_PAGE_PHONE_LINK_CLICKED = 270027;

    public static final int LGM_EVENT_CIRCULAR_PAGE_CATEGORY_SELECTED = 270028;

    public static final int LGM_EVENT_HOME_PAGE_TILE_CLICKED = 270029;

    public static final int LGM_EVENT_COUPONS_PAGE_CATEGORY_SELECTED = 270030;

    public static final int LGM_EVENT_COUPONS_PAGE_SORT_CLICKED = 270031;

    public static final int LGM_EVENT_RECIPES_PAGE_CATEGORY_SELECTED = 270032;

    public static final int LGM_EVENT_RECIPES_PAGE_SEARCH_PERFORMED = 270033;

    public static final int LGM_EVENT_RECIPES_PAGE_TOP_PHOTO_CLICKED = 270034;

    public static final int LGM_EVENT_RECIPES_PAGE_OVERVIEW_TAB_CLICKED = 270035;

    public static final int LGM_EVENT_RECIPES_PAGE_DIRECTIONS_TAB_CLICKED = 270036;

    public static final int LGM_EVENT_RECIPES_PAGE_NUTRITION_TAB_CLICKED = 270037;

    public static final int LGM_EVENT_RECIPE_EMAIL = 270038;

    public static final int LGM_EVENT_ADD_ALL_INGREDIENTS_BUTTON_CLICKED = 270039;

    public static final int LGM_EVENT_MCOMM_PLP_LOAD = 270040;

    public static final int LGM_EVENT_MCOMM_PLP_ADD = 270041;

    public static final int LGM_EVENT_IN_ACTIVE_STATE = 270042;

    public static final int LGM_EVENT_OUT_OF_ACTIVE_STATE = 270043;

    /**
     * At 281001 this code breaks the 2700xx sequence, so code cannot assume all event codes fall
     * in one contiguous range.
     */
    public static final int LGM_EVENT_SET_STORE = 281001;

    /**
     * Sender and receiver of the recipes screen's values must use these same constants, or the
     * lookup by key finds nothing.
     */
    public static final String RECIPES_SCREEN_STARTING_ID_KEY = "SCREEN_ID";

    public static final String RECIPES_SCREEN_TOP_BAR_CATEGORY = "CATEGORY_TITLE";

    /**
     * Read once, during class initialization, from the application context returned by DataUtils,
     * so that context must be available the first time any package-prefixed name is read. It must
     * stay above the notification names, because Java rejects a static initializer that refers by
     * simple name to a field declared later. Since it is not a compile-time constant, each name
     * built from it is computed at runtime: a package name p gives p + ".stores_ready".
     */
    private static final String PACKAGE_NAME = DataUtils.getApplicationContext().getPackageName();

    // Notification names

    // --------------------------------------------------
    // Store Manager
    // --------------------------------------------------
    public static final String NTF_STM_STORES_READY = PACKAGE_NAME + ".stores_ready";

    /**
     * The store-manager outcomes come as ready/error pairs with distinct suffixes, so each outcome
     * maps to exactly one string.
     */
    public static final String NTF_STM_STORES_ERROR = PACKAGE_NAME + ".stores_error";

    public static final String NTF_STM_STORE_DETAILS_READY = PACKAGE_NAME + ".store_details_ready";

    public static final String NTF_STM_STORE_DETAILS_ERROR = PACKAGE_NAME + ".store_details_error";

    public static final String NTF_STM_REGIONS_READY = PACKAGE_NAME + ".regions_ready";

    public static final String NTF_STM_REGIONS_ERROR = PACKAGE_NAME + ".regions_error";

    public static final String NTF_STM_MY_STORE_CHANGED = PACKAGE_NAME + ".my_store_changed";

    // --------------------------------------------------
    // Specials/Products Manager
    // --------------------------------------------------
    public static final String NTF_SPM_CATEGORIES_READY = PACKAGE_NAME + ".cm_categories_ready";

    /**
     * Several specials names use a .cm_ suffix, while NTF_SPM_ERROR uses .specials_error;
     * listeners match on the full string value, so the constant name alone does not show what is
     * broadcast.
     */
    public static final String NTF_SPM_CIRCULARS_READY = PACKAGE_NAME + ".cm_circulars_ready";

    public static final String NTF_SPM_CIRCULARS_ERROR = PACKAGE_NAME + ".cm_circulars_error";

    public static final String NTF_SPM_CATEGORIES_IMAGES_READY = PACKAGE_NAME + ".cm_categories_images_ready";

    public static final String NTF_SPM_ERROR = PACKAGE_NAME + ".specials_error";

    public static final String NTF_SPM_PRODUCTS_READY = PACKAGE_NAME + ".products_ready";

    public static final String NTF_SPM_PRODUCTS_ERROR = PACKAGE_NAME + ".products_error";

    public static final String NTF_SPM_CIRCULAR_PAGES_READY = PACKAGE_NAME + ".circulars_pages_ready";

    public static final String NTF_SPM_CIRCULAR_PAGES_ERROR = PACKAGE_NAME + ".circulars_pages_error";

    // --------------------------------------------------
    // Startup Manager
    // --------------------------------------------------
    public static final String NTF_STARTUP_DISPLAY_WELCOME = PACKAGE_NAME + ".display_welcome";

    public static final String NTF_STARTUP_DISPLAY_HOME = PACKAGE_NAME + ".display_home";

    public static final String NTF_STARTUP_DISPLAY_SELECT_STORE = PACKAGE_NAME + ".display_select_store";

    // --------------------------------------------------
    // User Settings Manager
    // --------------------------------------------------
    public static final String NTF_USM_REGISTER_DONE = PACKAGE_NAME + ".uregister_done";

    public static final String NTF_USM_ALREADY_REGISTERED = PACKAGE_NAME + ".user_already_registered";

    public static final String NTF_USM_NO_CONNECTION = PACKAGE_NAME + ".usm_no_conection";

    public static final String NTF_USM_BAD_REQUEST = PACKAGE_NAME + ".usm_bad_request";

    public static final String NTF_USM_NO_CONTENT = PACKAGE_NAME + ".usm_no_content";

    public static final String NTF_USM_UPDATE_DONE = PACKAGE_NAME + ".usm_update_done";

    /**
     * The value ends in usm_account_invalid rather than the wording of the field name; anything
     * comparing raw strings must use this value.
     */
    public static final String NTF_USM_ACCOUNT_DOES_NOT_EXIST = PACKAGE_NAME + ".usm_account_invalid";

    public static final String NTF_USM_GET_DONE = PACKAGE_NAME + ".uget_done";

    public static final String NTF_USM_SIGN_IN_DONE = PACKAGE_NAME + ".usign_in_done";

    /**
     * It has the SLM prefix and a create_slm_done value although it sits in the user-settings
     * block; its position in the file has no effect on the value.
     */
    public static final String NTF_SLM_CREATE_SL_DONE = PACKAGE_NAME + ".create_slm_done";

    public static final String NTF_USM_OAUTH_TOKENS_SENT_DONE = PACKAGE_NAME + ".usm_oauth_tokens_sent_done";

    public static final String NTF_USM_OAUTH_TOKENS_SENT_ERROR = PACKAGE_NAME + ".usm_oauth_tokens_sent_error";

    public static final String NTF_NAVIGATION_COMPLETE = PACKAGE_NAME + ".navigation_complete";

    // --------------------------------------------------
    // Shopping List Manager
    // --------------------------------------------------

    public static final String NTF_SLM_CREATE_SL_ERROR = PACKAGE_NAME + ".create_sl_slm_error";

    /**
     * Delete results use _success and _error suffixes while add and update use _done, so the
     * suffix wording cannot be inferred from the constant name.
     */
    public static final String NTF_SLM_PRODUCT_ADD_DONE = PACKAGE_NAME + ".slm_product_add_done";

    public static final String NTF_SLM_PRODUCT_DELETE_DONE = PACKAGE_NAME + ".slm_product_delete_success";

    public static final String NTF_SLM_PRODUCT_DELETE_ERROR = PACKAGE_NAME + ".slm_product_delete_error";

    public static final String NTF_SLM_PRODUCT_UPDATE_DONE = PACKAGE_NAME + ".slm_product_update_done";

    public static final String NTF_CLM_LOCATION_UNAVAILABLE = PACKAGE_NAME + ".clm_location_unavailable";

    public static final String NTF_CLM_STATUS_CHANGED = PACKAGE_NAME + ".clm_status_changed";

    public static final String NTF_SLM_PRODUCTS_READY = PACKAGE_NAME + ".slm_products_ready";

    public static final String NTF_PLM_PRODUCTS_READY = PACKAGE_NAME + ".plpm_products_ready";

    public static final String NTF_PLM_PRODUCTS_ERROR = PACKAGE_NAME + ".plpm_products_error";

    /**
     * The name is split across two lines only for width; the concatenation gives PACKAGE_NAME
     * followed by .ntf_search_category_list_received.
     */
    public static final String NTF_SEARCH_CATEGORY_LIST_RECEIVED = PACKAGE_NAME
            + ".ntf_search_category_list_received";

    public static final String NTF_SEARCH_CATEGORY_LIST_ERROR = PACKAGE_NAME
            + ".ntf_search_category_list_not_received";

    public static final String NTF_SLM_EMAIL_SL_DONE = PACKAGE_NAME + ".email_sl_slm_done";

    public static final String NTF_SLM_EMAIL_SL_ERROR = PACKAGE_NAME + ".email_sl_slm_error";

    public static final String NTF_SLM_LIST_DELETED = PACKAGE_NAME + ".slm_list_deleted";

    /**
     * The value ends in errorevent_log_info_error even though the field name says committed files
     * done; comparisons go by the value.
     */
    public static final String NTF_ERROREVENT_COMMITTED_FILES_DONE = PACKAGE_NAME + ".errorevent_log_info_error";

    public static final String NTF_BARCODE_IMAGE_DONE = PACKAGE_NAME + ".barcode_image_done";

    public static final String NTF_BARCODE_IMAGE_ERROR = PACKAGE_NAME + ".barcode_image_error";

    /**
     * There are three outcomes here rather than a pair: valid, invalid and failed are three
     * distinct strings.
     */
    public static final String NTF_FSN_VALID = PACKAGE_NAME + ".fsn_valid";

    public static final String NTF_FSN_INVALID = PACKAGE_NAME + ".fsn_invalid";

    public static final String NTF_FSN_FAILED = PACKAGE_NAME + ".fsn_failed";

    // --------------------------------------------------
    // Digital Coupon Manager
    // --------------------------------------------------
    public static final String NTF_DIGITAL_COUPONS_VALID = PACKAGE_NAME + ".digital_coupons_ready";

    /**
     * The string values read digital_coupons_ready and digital_coupons_error, not valid and
     * invalid, so receivers comparing raw text must use those.
     */
    public static final String NTF_DIGITAL_COUPONS_INVALID = PACKAGE_NAME + ".digital_coupons_error";

    public static final String NTF_DIGITAL_COUPON_CALL_SUCCESS = PACKAGE_NAME + ".digital_coupon_submit_success";

    public static final String NTF_DIGITAL_COUPON_CALL_ERROR = PACKAGE_NAME + ".digital_coupon_submit_error";

    // --------------------------------------------------
    // Recipes Manager
    // --------------------------------------------------
    public static final String NTF_RECIPES_CATEGORIES_VALID = PACKAGE_NAME + ".recipes_categories_valid";

    public static final String NTF_RECIPES_CATEGORIES_INVALID = PACKAGE_NAME + ".recipes_categories_invalid";

    public static final String NTF_RECIPES_EMAIL_ERROR = PACKAGE_NAME + ".recipe_email_error";

    public static final String NTF_RECIPES_EMAIL_SUCCESS = PACKAGE_NAME + ".recipe_email_success";

    public static final String NTF_RECIPE_DETAILS_READY = PACKAGE_NAME + ".recipe_details_ready";

    public static final String NTF_RECIPE_DETAILS_ERROR = PACKAGE_NAME + ".recipe_details_invalid";

    public static final String NTF_RECIPES_LIST_READY = PACKAGE_NAME + ".recipes_list_ready";

    public static final String NTF_RECIPES_LIST_FAILED = PACKAGE_NAME + ".recipes_list_failed";

    // Error constants
    public static final String USM_ERROR_CODE_MISSING_FIELD = "MissingRequiredField";

    /**
     * These are plain literals compared by exact, case-sensitive match; for example, "zip" does
     * not equal USM_ERROR_CODEREF_ZIP.
     */
    public static final String USM_ERROR_CODE_INVALID_FIELD = "InvalidField";

    public static final String USM_ERROR_CODEREF_ZIP = "Zip";

    public static final String USM_ERROR_CODEREF_STORE = "Store";

    public static final String USM_ERROR_CODEREF_PASSWORD = "Password";

    public static final String USM_ERROR_CODEREF_EMAIL = "Email";

    public static final String USM_ERROR_CODEREF_FSN = "FsnNumber";

    /**
     * Like the other NTF_ names, this one is prefixed with the package name, so it is also built
     * during class initialization even though it sits after the literal error constants.
     */
    public static final String NTF_CLOSE_APPLICATION = PACKAGE_NAME + ".close_application";

    // Extras

    public static final String EXTRA_ERROR = "register_error";

    /**
     * Extra keys are unprefixed literals, unlike the notification names, so the compiler inlines
     * them into each caller; changing one needs both the sending and receiving classes rebuilt.
     */
    public static final String EXTRA_NO_CONNECTION = "connectionerror";

    public static final String EXTRA_CATEGORY_POS = "category_position";

    public static final String EXTRA_ZIP_CODE = "search_zip";

    public static final String EXTRA_NOT_FOUND = "coupons_not_found";

    /**
     * This value is mixed case, unlike the lower-case keys above; lookups by key are
     * case-sensitive, so the exact spelling matters.
     */
    public static final String EXTRA_PRODUCT = "ExtraProduct";

}
