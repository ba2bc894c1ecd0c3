/*
 * Holds the fixed text and numbers that make up Google Analytics hits, grouped by the slot each
 * one fills: category, action, label and value go to GAUtils.trackEvent, and page paths go to
 * GAUtils.trackPage. The class has no methods and no state, only compile-time constants. The
 * compiler copies their values into every class that reads them, so after changing one, those
 * callers must be rebuilt to send the new text. Reports group hits by exact, case-sensitive text,
 * so rewording a value starts a new row instead of adding to the old one.
 */
package com.altario.CircularLibrary.util;

/**
 * A class containing GA related constants.
 */
public class GAConstants
{
  /*---------------------------------------- ACTION STRINGS ----------------------------------------*/
  public static final String ACTION_HEADER_NAVIGATION_MENU = "Menu";
  /**
   * Action values fill the action argument of trackEvent. This header-navigation group reuses
   * words that also appear as categories, for example "Search" here and in CATEGORY_SEARCH; the
   * two never clash, because category and action are separate fields of one event.
   */
  public static final String ACTION_HEADER_NAVIGATION_SEARCH = "Search";
  public static final String ACTION_HEADER_NAVIGATION_SCAN = "Scan";
  public static final String ACTION_HEADER_NAVIGATION_CART = "Cart";
  public static final String ACTION_HEADER_NAVIGATION_SHOPPING_LIST = "Shopping";
  public static final String ACTION_HEADER_NAVIGATION_LOCATOR_LIST = "Locator List";
  public static final String ACTION_HEADER_NAVIGATION_LOCATOR_MAP = "Locator Map";
  /**
   * These share their text with LABEL_BACK and LABEL_CONTINUE further down, so a report tells such
   * hits apart only by the slot the string was sent in.
   */
  public static final String ACTION_BACK = "Back";
  public static final String ACTION_CANCEL = "Cancel";
  public static final String ACTION_DONE = "Done";
  public static final String ACTION_HOME_PAGE = "Home Page";
  public static final String ACTION_NAVIGATION = "Navigation";
  public static final String ACTION_CONTINUE = "Continue";
  public static final String ACTION_REGISTER = "Register";
  public static final String ACTION_SIGN_IN_OR_REGISTER = "Sign In / Register";
  public static final String ACTION_SIGN_IN = "Sign In";
  public static final String ACTION_SIGN_UP_FOR_PROGRAM = "Sign Up for Program";
  public static final String ACTION_JUST_BROWSE = "Just Browse";
  public static final String ACTION_PRODUCT_DETAIL = "Product Detail";
  public static final String ACTION_ADD_TO_CART = "Add to Cart";
  public static final String ACTION_ADD_NOTES = "Add Notes";
  public static final String ACTION_ALLOW_SUBSTITUTIONS = "Allow Substitutions";
  public static final String ACTION_QUANTITY = "Quantity";
  public static final String ACTION_INCREASE_QUANTITY = "Increase Quantity";
  public static final String ACTION_DECREASE_QUANTITY = "Decrease Quantity";
  public static final String ACTION_CANT_FIND_IT = "Can't Find it";
  public static final String ACTION_UPC_SCAN = "UPC Scan";
  public static final String ACTION_CATEGORIES = "Categories";
  public static final String ACTION_FILTER = "Filter";
  public static final String ACTION_SAVE_CART_AS_LIST = "Save Cart as List";
  public static final String ACTION_EMPTY_CART = "Empty Cart";
  public static final String ACTION_START_NEW_CART = "Start New Cart";
  public static final String ACTION_PLACE_ORDER = "Place Order";
  public static final String ACTION_MANAGE_LIST = "Manage List";
  public static final String ACTION_ADD_ITEM = "Add Item";
  public static final String ACTION_CHECK_OFF = "Check Off";
  public static final String ACTION_REMOVE_ITEM = "Remove Item";
  public static final String ACTION_EMAIL = "Email";
  /**
   * Holds the same text as ACTION_FSN below. An event built with either constant therefore lands
   * on the same "FSN" action and cannot be split by action alone.
   */
  public static final String ACTION_SCAN_FSN = "FSN";
  public static final String ACTION_SEARCH_RESULTS = "Search Results";
  public static final String ACTION_MANAGE_ORDERS = "Manage Orders";
  public static final String ACTION_ADD_TO_LIST = "Add to List";
  public static final String ACTION_ADD_ALL_INGREDIENTS = "Add All Ingredients to List";
  public static final String ACTION_RECIPES = "Recipes";
  public static final String ACTION_COUPONS = "Coupons";
  /**
   * Matching is case-sensitive, so this lower-case "card" counts as a different action from any
   * "Load to Card" spelling.
   */
  public static final String ACTION_LOAD_TO_CARD = "Load to card";
  public static final String ACTION_TIME_SELECTOR = "Time Selector";
  public static final String ACTION_DELIVERY = "Delivery";
  public static final String ACTION_PICK_UP = "Pick Up";
  public static final String ACTION_FIRST_NAME = "First Name";
  public static final String ACTION_LAST_NAME = "Last Name";
  public static final String ACTION_PHONE_NUMBER = "Phone Number";
  public static final String ACTION_PASSWORD = "Password";
  public static final String ACTION_CONFIRM_PASSWORD = "Confirm Password";
  public static final String ACTION_ZIP_CODE = "Zip Code";
  public static final String ACTION_LOCATION = "Location";
  public static final String ACTION_SET_PREFERRED_STORE = "Set as Preferred Store";
  public static final String ACTION_STORE_LOCATOR_RADIUS = "Set search radius";
  public static final String ACTION_CALENDAR_DATE_SELECTOR = "Calendar Date Selector";
  public static final String ACTION_PROMO_CODE = "Promo Code";
  public static final String ACTION_DELIVERY_ADDRESS = "Delivery - Address";
  public static final String ACTION_CONTACT_INFORMATION = "Contact Information";
  public static final String ACTION_EMAIL_RECIPE = "Email Recipe";
  public static final String ACTION_AD_PRODUCT_LISTING = "Ad Product Listing";
  /**
   * Equal in value to ACTION_SCAN_FSN above; whichever name a caller picks, the sent action is
   * "FSN".
   */
  public static final String ACTION_FSN = "FSN";
  public static final String ACTION_PAYMENT_METHOD = "Payment Method";
  public static final String ACTION_SUBMIT_REGISTRATION = "Submit Registration";
  public static final String ACTION_ABOUT = "About";

  /*---------------------------------------- CATEGORY STRINGS ----------------------------------------*/
  public static final String CATEGORY_HEADER_NAVIGATION = "Header Navigation";
  /**
   * Category values fill the first argument of trackEvent. Along with the action, they decide
   * which report row an event adds to.
   */
  public static final String CATEGORY_SHOPPING_CART = "Shopping Cart";
  public static final String CATEGORY_SLIDE_NAVIGATION = "Slideout Navigation";
  public static final String CATEGORY_MCOMM_HOME_NAVIGATION = "mComm Home Navigation";
  public static final String CATEGORY_QUICK_NAVIGATION = "Quick Links";
  public static final String CATEGORY_SEARCH = "Search";
  public static final String CATEGORY_COUPONS = "Coupons";
  public static final String CATEGORY_MY_LIST = "My List";
  public static final String CATEGORY_RECIPES = "Recipes";
  public static final String CATEGORY_PICK_UP_OR_DELIVERY = "Pick Up or Delivery";
  /**
   * The four step categories pair with PAGE_VIEW_STEP_1_OF_4 through PAGE_VIEW_STEP_4_OF_4. Those
   * paths show step 1 as LocationAddress, step 2 as FulfillmentTimeSelector, step 3 as
   * PaymentMethod and step 4 as PlaceOrder, so events and page views from one checkout step can be
   * matched.
   */
  public static final String CATEGORY_STEP_1_OF_4 = "Step 1 of 4";
  public static final String CATEGORY_STEP_2_OF_4 = "Step 2 of 4";
  public static final String CATEGORY_STEP_3_OF_4 = "Step 3 of 4";
  public static final String CATEGORY_STEP_4_OF_4 = "Step 4 of 4";
  public static final String CATEGORY_CURRENT_LOCATION_BUTTON = "Current Location Button";
  public static final String CATEGORY_STORE_LOCATOR = "Store Locator";
  public static final String CATEGORY_STORE_DETAILS = "Store Detail";
  public static final String CATEGORY_PRODUCT_DETAIL = "Product Detail";
  public static final String CATEGORY_ORDER_CONFIRMATION = "Order Confirmation";
  public static final String CATEGORY_BROWSE_CATEGORY = "Browse Category";
  public static final String CATEGORY_BROWSE_SPECIALS = "Browse Specials";
  public static final String CATEGORY_CATEGORY_LISTING = "Category Listing";
  public static final String CATEGORY_CART_PAGE = "Cart Page";
  public static final String CATEGORY_SIGN_IN = "Sign In";
  public static final String CATEGORY_REGISTER = "Registration";
  public static final String CATEGORY_REGISTER_HOME = "Register Home";
  public static final String CATEGORY_SHOPPING_LIST = "Shopping List";
  public static final String CATEGORY_PAST_PURCHASES = "Past Purchases";
  public static final String CATEGORY_TEXT_FIELD = "Text Field";
  public static final String CATEGORY_ADVERTISEMENT = "Advertisement";
  public static final String CIRCULAR_PAGE_LISTING = "Circular Page Listing";
  public static final String CATEGORY_VERIFY_PASSWORD = "Verify Password";
  /*---------------------------------------- LABEL STRINGS ----------------------------------------*/
  public static final String LABEL_NAVIGATION = "Navigation";
  /**
   * Label values fill the third argument of trackEvent. Several repeat action text, for example
   * "Back", "Continue", "Quantity" and "Add to Cart", and stay distinct only through the slot they
   * occupy.
   */
  public static final String LABEL_BACK = "Back";
  public static final String LABEL_CONTINUE = "Continue";
  public static final String LABEL_ADD_TO_CART = "Add to Cart";
  public static final String LABEL_QUANTITY = "Quantity";
  public static final String LABEL_UNCHECK_ALL_ITEMS = "Uncheck all items";
  public static final String LABEL_DELETE = "Delete";
  public static final String LABEL_CLEAR_ALL_SL_ITEMS = "Delete All";
  public static final String LABEL_CLEAR_CHECKED_OFF = "Delete All Checked Off";
  public static final String LABEL_EMAIL_SHOPPING_LIST = "Email Shopping List";
  public static final String LABEL_SELECTOR = "Selector";
  public static final String LABEL_WHEEL = "Wheel";
  /**
   * Yes and no get separate labels, so the two answers to one warning show up as two rows under
   * the same category and action.
   */
  public static final String LABEL_WARNING_CONTINUE_YES = "Warning Continue Yes";
  public static final String LABEL_WARNING_CONTINUE_NO = "Warning Continue No";
  public static final String LABEL_CHECKOUT = "Checkout";
  public static final String LABEL_RETAILER_PRIVACY_POLICY = "Retailer Privacy Policy";
  public static final String LABEL_MWG_PRIVACY_POLICY = "Acme Privacy Policy";
  public static final String LABEL_RETAILER_LINK = "Retailer Link";
  public static final String LABEL_MWG_LINK = "Acme Link";
  public static final String LABEL_SAVE = "Save";
  public static final String LABEL_USE_EXISTING = "Use Existing";
  public static final String LABEL_ENTER_NEW_ADDRESS = "Enter New Address";
  public static final String LABEL_COUPON_POLICY = "Coupon Policy";
  public static final String LABEL_OK = "OK";
  /*---------------------------------------- EVENT TRACKING STRINGS ----------------------------------------*/
  public static final String EVENT_APP_START_CATEGORY = "SessionTime";
  public static final String EVENT_APP_START_ACTION = "StartUp";
  /**
   * The label is null, and trackEvent hands it to sendEvent as it is, without substituting an
   * empty string.
   */
  public static final String EVENT_APP_START_LABEL = null;
  /**
   * Declared as int, this widens to -1L when passed to trackEvent's long value parameter; the
   * number sent is unchanged.
   */
  public static final int EVENT_APP_START_VALUE = -1;
  /**
   * Start and stop share the "SessionTime" category, so both hits fall under one category and
   * differ only by action, StartUp versus Exit.
   */
  public static final String EVENT_APP_STOP_CATEGORY = "SessionTime";
  public static final String EVENT_APP_STOP_ACTION = "Exit";
  public static final String EVENT_APP_STOP_LABEL = null;
  public static final int EVENT_APP_STOP_VALUE = -1;
  /*---------------------------------------- PAGE VIEW STRINGS ----------------------------------------*/
  public static final String PAGE_VIEW_MCOMM_HOME = "/mcom/";
  public static final String PAGE_VIEW_RECIPES = "/planning/recipes/";
  /**
   * Words in braces are literal parts of the string. Since trackPage does not alter its argument,
   * a path sent as declared reports the token itself, such as {Main Category}, rather than a real
   * category name.
   */
  public static final String PAGE_VIEW_RECIPES_MAIN_CATEGORY = "/planning/recipes/{Main Category}/";
  public static final String PAGE_VIEW_RECIPES_SUB_CATEGORY = "/planning/recipes/{Main Category}/{Sub Category}/";
  public static final String PAGE_VIEW_SEARCH_BY_TERM = "/mcom/search/typed/{search term}";
  public static final String PAGE_VIEW_SEARCH_VOICE_COMMAND = "/mcom/search/Voice command";
  public static final String PAGE_VIEW_CART = "/mcom/Cart/";
  public static final String PAGE_VIEW_SHOPPING_LIST = "/planning/shoppinglist/";
  public static final String PAGE_VIEW_SHOPPING_LIST_ADD_ITEM = "/planning/shoppinglist/additem/";
  public static final String PAGE_VIEW_SHOPPING_LIST_MANAGE_EMAIL = "/planning/shoppinglist/manage/email/";
  public static final String PAGE_VIEW_MY_LIST = "/mcom/MyList/";
  public static final String PAGE_VIEW_SHOPPING_LIST_MANAGE = "/planning/shoppinglist/manage/";
  public static final String PAGE_VIEW_COUPONS_MAIN = "/planning/coupons/";
  public static final String PAGE_VIEW_COUPONS_CATEGORY = "/planning/coupons/{Category}/";
  public static final String PAGE_VIEW_COUPONS_DETAIL = "/planning/coupons/detail/{coupon text}/";
  public static final String PAGE_VIEW_AD_PAGE_PLANNING = "/planning/advertisementproducts/";
  public static final String PAGE_VIEW_RECIPES_DIRECTIONS = "/planning/recipes/detail/{Recipe Name}/directions/";
  public static final String PAGE_VIEW_RECIPES_DETAIL = "/planning/recipes/detail/{Recipe Name}/";
  public static final String PAGE_VIEW_RECIPES_NUTRITIONAL_INFO = "/planning/recipes/detail/{Recipe Name}/nutrition/";
  public static final String PAGE_VIEW_CIRCULAR = "/planning/circular/";
  /**
   * This screen comes before the numbered steps. Its path sits in the same /mcom/checkout/ folder
   * as the step, delivery, pickup and order confirmation paths, so all of checkout shares one
   * prefix.
   */
  public static final String PAGE_VIEW_CHECKOUT_FULFILLMENT_OPTIONS = "/mcom/checkout/SelectPickupDelivery/";
  /**
   * Step pages 1 to 4 follow the checkout order of location and address, time slot, payment and
   * order placement, matching CATEGORY_STEP_1_OF_4 through CATEGORY_STEP_4_OF_4.
   */
  public static final String PAGE_VIEW_STEP_1_OF_4 = "/mcom/checkout/LocationAddress/";
  public static final String PAGE_VIEW_STEP_2_OF_4 = "/mcom/checkout/FulfillmentTimeSelector/";
  public static final String PAGE_VIEW_STEP_3_OF_4 = "/mcom/checkout/PaymentMethod/";
  public static final String PAGE_VIEW_STEP_4_OF_4 = "/mcom/checkout/PlaceOrder/";
  public static final String PAGE_VIEW_CHECKOUT_DELIVERY = "/mcom/checkout/Delivery/";
  public static final String PAGE_VIEW_CHECKOUT_PICKUP = "/mcom/checkout/Pickup/";
  public static final String PAGE_VIEW_STORE_LOCATOR_LIST = "/general/locator/list/";
  public static final String PAGE_VIEW_STORE_LOCATOR_MAP = "/general/locator/map/";
  public static final String PAGE_VIEW_STORE_INFORMATION = "/general/storeinformation/{Store Name}/";
  public static final String PAGE_VIEW_ORDER_CONFIRMATION = "/mcom/checkout/OrderConfirmation/";
  public static final String PAGE_VIEW_MANAGE_ORDERS = "/mcom/ManageOrders/";
  public static final String PAGE_VIEW_ORDER_DETAILS = "/mcom/OrderDetails/";
  /**
   * The page token here is written {page #} with a space, while the listing and full-page paths
   * below use {page#}. Any text replacement must match the exact spelling used in each path.
   */
  public static final String PAGE_VIEW_CIRCULAR_DETAILS = "/planning/circular/{circular name}/{page #}/detail/{item}/";
  /**
   * Unlike most paths in this group, this one has no trailing slash. The same holds for
   * PAGE_VIEW_CIRCULAR_CATEGORY, the search and category paths and a few others, and a path with a
   * slash and one without count as two different pages in reports.
   */
  public static final String PAGE_VIEW_CIRCULAR_CATEGORY_DETAILS = "/planning/circular/category/{Category}/detail/{item}";
  public static final String PAGE_VIEW_CIRCULAR_LISTING = "/planning/circular/{circular name}/listing/{page#}/";
  public static final String PAGE_VIEW_CIRCULAR_FULL_PAGE = "/planning/circular/{circular name}/{page#}/";
  public static final String PAGE_VIEW_CIRCULAR_CATEGORY = "/planning/circular/category/{Category}";
  public static final String PAGE_VIEW_AD_PAGE_MCOMM = "/mcom/advertisementproducts/{Ad Name}";
  public static final String PAGE_VIEW_BROWSE_CATEGORY = "/mcom/category";
  public static final String PAGE_VIEW_SPECIALS = "/mcom/weeklyad";
  public static final String PAGE_VIEW_SEARCH = "/mcom/search";
  public static final String PAGE_VIEW_MORE = "/planning/More/";
  /**
   * The two past-purchases paths differ by their token, {days} for a time span and {sort term} for
   * an ordering, so each kind of view is reported separately.
   */
  public static final String PAGE_VIEW_PAST_PURCHASES_DAYS  = "/mcom/PastPurchases/{days}";
  public static final String PAGE_VIEW_PAST_PURCHASES_SORT  = "/mcom/PastPurchases/list/{sort term}/";
  public static final String PAGE_VIEW_CANT_FIND_IT = "/mcom/CantFindIt/";
  public static final String PAGE_VIEW_VERIFY_PASSWORD = "/mcom/verifyPassword/SignIn";
  public static final String PAGE_VIEW_SPLASH = "/general/splash/";
  /**
   * Spaces are kept as they are, for example in "new user popup" and "sign in". The path is sent
   * exactly as written, with no encoding in trackPage.
   */
  public static final String PAGE_VIEW_NEW_USER_POPUP = "/general/new user popup/";
  public static final String PAGE_VIEW_TWITTER = "/general/twitter/";
  public static final String PAGE_VIEW_FOURSQUARE = "/general/foursquare/";
  public static final String PAGE_VIEW_FACEBOOK = "/general/facebook/";
  public static final String PAGE_VIEW_ABOUT = "/general/about/";
  public static final String PAGE_VIEW_REGISTER = "/general/register/";
  public static final String PAGE_VIEW_SIGNIN = "/general/sign in/";
  public static final String PAGE_VIEW_SEARCH_UPC_SCAN = "/mcom/search/scan";
  /**
   * The bare /planning/ root is separate from every /planning/... subpath, so it only counts views
   * sent with exactly this string.
   */
  public static final String PAGE_VIEW_P2G_HOME = "/planning/";
}
