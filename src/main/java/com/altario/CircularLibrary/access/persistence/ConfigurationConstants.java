/*
 * Declares the string keys under which configuration entries are stored and looked up, with one
 * public static final constant per entry. Every constant starts with one of four prefixes: APCFG,
 * WS_CONFIG, STCFG or RTCFG, grouped under the section headers below. The class holds no other
 * state and declares no methods, so no call order applies. Each value is a compile-time constant,
 * so Java copies the literal into every class that uses it, and a changed value takes effect there
 * only after those classes are recompiled.
 */
package com.altario.CircularLibrary.access.persistence;

/**
 * Holder of constants 
 * for the configuration storage.
 */
public class ConfigurationConstants {

	//----- App Configuration settings -----//
	
	public static final String APCFG_USER_SERVICE_URL = "UserServiceURL";
	/**
	 * The constant name and the key text differ here: code refers to APCFG_STORE_URL, but the
	 * entry is named "StoreLocatorServiceURL". When tracing a setting, search for the value rather
	 * than the constant name, because many constants in this class differ from their keys in the
	 * same way.
	 */
	public static final String APCFG_STORE_URL = "StoreLocatorServiceURL";
	public static final String APCFG_LATEST_VERSION = "LatestVersion";
	public static final String APCFG_CIRCULAR_SERVICE_URL = "CircularServiceURL";
	/**
	 * The key uses the plural "Ads", so a lookup spelled "AdServiceURL" would not match this
	 * entry.
	 */
	public static final String APCFG_AD_SERVICE_URL = "AdsServiceURL";
	/**
	 * The P2G and S2G ad unit ids are two separate entries. They end in "Id", while the carousel
	 * ad unit keys further down end in "ID", so the two spellings are distinct strings.
	 */
	public static final String APCFG_AD_UNIT_ID_P2G = "AdUnitIdP2G";
	public static final String APCFG_AD_UNIT_ID_S2G = "AdUnitIdS2G";
	public static final String APCFG_FORGOT_PSW_LINK = "ForgotPasswordLink";
	public static final String APCFG_REGISTER_LINK = "RegisterLink";
	public static final String APCFG_PRIVACY_POLICY_LINK = "PrivacyPolicyLink";
	public static final String APCFG_COUPON_POLICY_LINK = "CouponPolicyLink";
	public static final String APCFG_RETAILER_POLICY_LINK = "RetailerPolicyLink";
	/**
	 * The key has the plural "ShoppingLists", although the constant name is singular.
	 */
	public static final String APCFG_SHOPPING_LIST_SERVICE_URL = "ShoppingListsServiceURL";
	public static final String APCFG_CIRCULAR_CATEGORY_IMAGES_URL = "CircularCategoryImagesURL";
	/**
	 * The key has no "Digital" part; it is plain "CouponsServiceURL".
	 */
	public static final String APCFG_DIGITAL_COUPONS_SERVICE_URL = "CouponsServiceURL";
	
	public static final String APCFG_AUTHORIZATION_TOKEN_URL = "AuthorizationTokenURL";
	/**
	 * This key reads "Authenticated...", while the next one reads "Authenticate..." without the d.
	 * Each must be written exactly as given to match its entry.
	 */
	public static final String APCFG_AUTHENTICATED_AUTHORIZATION_TOKEN_URL = "AuthenticatedAuthorizationTokenURL";
	public static final String APCFG_AUTHENTICATED_EXISTING_TOKEN_URL = "AuthenticateExistingTokenURL";
	public static final String APCFG_SHOPPING_API_ENTRY_RESOURCE_URL = "ShoppingApiEntryResourceURL";
	public static final String APCFG_OAUTH2_REDIRECT_URL = "OAuth2RedirectURL";
	
	public static final String APCFG_GOOGLE_ANALYTICS_ACCOUNT_ID = "GoogleAnalyticsAccountID";
	public static final String APCFG_GOOGLE_ANALYTICS_APP_NAME = "GoogleAnalyticsAppName";
	public static final String APCFG_GOOGLE_ANALYTICS_DISPATCH_PERIOD = "GoogleAnalyticsDispatchPeriod";
	public static final String APCFG_NETWORK_STATUS_CHECK_PERIOD = "NetworkStatusCheckPeriod";
	/**
	 * The name and the value run in different orders: the constant says store-to-map, and the key
	 * says "MapStoreToUserURL".
	 */
	public static final String APCFG_STORE_TO_MAP_URL = "MapStoreToUserURL";
	/**
	 * The key is "FeatureCircularPageEnabled", without the "View" that appears in the constant
	 * name.
	 */
	public static final String APCFG_CIRCULAR_PAGE_VIEW_ENABLED = "FeatureCircularPageEnabled";
	public static final String APCFG_FEATURE_FOURSQUARE_ENABLED = "FeatureFoursquareEnabled";
	public static final String APCFG_FACEBOOK_USERNAME = "FacebookUsername";
	public static final String APCFG_TWITTER_USERNAME = "TwitterUsername";
	public static final String APCFG_RECIPES_SERVICE_URL = "RecipesServiceURL";
	/**
	 * The carousel keys put P2G and S2G in the middle ("CarouselP2GAdUnitID",
	 * "CarouselS2GAdUnitID"). They are separate from the AdUnitIdP2G and AdUnitIdS2G entries
	 * above, so each pair is set on its own.
	 */
	public static final String APCFG_CAROUSEL_AD_UNIT_ID = "CarouselP2GAdUnitID";
	public static final String APCFG_CAROUSEL_S2G_AD_UNIT_ID = "CarouselS2GAdUnitID";
	public static final String APCFG_LOGGING_SERVICE_URL = "LoggingServiceURL";
	public static final String APCFG_AD_APP_GUID = "AdAppGuid";
	public static final String APCFG_AD_APP_NAME = "AdAppName";
	/**
	 * The key is "ChainSDN", not a name built from "Ad" like the constant.
	 */
	public static final String APCFG_AD_SDN = "ChainSDN";
	
	public static final String APCFG_APPSTORE_LINK = "AppStoreLink";
	public static final String APCFG_CHAIN_WEB_LINK = "ChainWebSiteLink";
	public static final String APCFG_MWG_SITE_LINK = "MWGWebSiteLink";
	public static final String APCFG_DISABLE_APP_DELETE = "DisableAppDelete";
	public static final String APCFG_DISABLE_S2G = "DisableS2G";
	
	/**
	 * Holds the same text, "DefaultStoreId", as RTCFG_DEFAULT_STORE_ID, so both constants resolve
	 * to one key string. Changing only one of the two values would make them address different
	 * entries.
	 */
	public static final String APCFG_DEFAULT_STORE_ID = "DefaultStoreId";
	public static final String APCFG_DISABLE_APP_DOWNLOAD = "DisableAppDownload";
	public static final String APCFG_EMAIL_PRG_NAME = "EmailProgramName";
	public static final String APCFG_PAYMENTS_MEDIA_TYPE_NAME = "PaymentsMediaTypeName";
	public static final String APCFG_PHARMACY_INTENT_NAME = "PharmacyIntentName";
	public static final String APCFG_CONTENT_SERVICE_URL = "ContentServiceURL";
	public static final String APCFG_MEDIA_BLOG_URL = "MediaBlogURL";
	public static final String APCFG_MEDIA_PINTEREST_URL = "MediaPinterestURL";
	public static final String APCFG_MEDIA_TWITTER_URL = "MediaTwitterURL";
	public static final String APCFG_MEDIA_FACEBOOK_URL = "MediaFacebookURL";
	public static final String APCFG_MEDIA_YOUTUBE_URL = "MediaYouTubeURL";
	public static final String APCFG_MEDIA_INSTAGRAM_URL = "MediaInstagramURL";
	/**
	 * These are two separate radius entries, "StoreLocatorMaxRadius" and "StoreLocatorRadius".
	 * STCFG_STORE_RADIUS uses a third key, "StoreRadius".
	 */
	public static final String APCFG_STORE_SEARCH_MAX_RADIUS = "StoreLocatorMaxRadius";
	public static final String APCFG_STORE_SEARCH_RADIUS = "StoreLocatorRadius";
	
	/* Logging settings */
	public static final String APCFG_GENERAL_LOGGING_ENABLED = "GeneralLoggingEnabled";
	public static final String APCFG_AUTHENTICATION_LOGGING_ENABLED = "AuthenticationLoggingEnabled";
	/**
	 * Each logging flag key follows the pattern "<Area>LoggingEnabled", but this one spells out
	 * "ApplicationState" where the constant says APP_STATE.
	 */
	public static final String APCFG_APP_STATE_LOGGING_ENABLED = "ApplicationStateLoggingEnabled";
	public static final String APCFG_ADVERTISED_PRODUCTS_LOGGING_ENABLED = "AdvertisedProductsLoggingEnabled";
	public static final String APCFG_CIRCULARS_LOGGING_ENABLED = "CircularsLoggingEnabled";
	public static final String APCFG_COUPONS_LOGGING_ENABLED = "CouponsLoggingEnabled";
	public static final String APCFG_OPTIONS_LOGGING_ENABLED = "OptionsLoggingEnabled";
	public static final String APCFG_SHOPPING_LIST_LOGGING_ENABLED = "ShoppingListLoggingEnabled";
	public static final String APCFG_STORE_LOCATOR_LOGGING_ENABLED = "StoreLocatorLoggingEnabled";
	public static final String APCFG_RECIPES_LOGGING_ENABLED = "RecipesLoggingEnabled";

	
	/* Web Service settings */
	public static final String APCFG_SERVICE_URL = "ServiceURL";
	
	/* Socials platforms feeds settings */
	public static final String APCFG_SOCIAL_PLATFORMS_FEED_COUNT = "FeedCount";
	
	//----- Web service API key names -----//
	
	public static final String WS_CONFIG_STORE_API_KEY = "StoreApiKey";
	/**
	 * These values name the entries that hold each service's API key; the constants carry no key
	 * material themselves. Each value follows the pattern "<Service>ApiKey".
	 */
	public static final String WS_CONFIG_USER_API_KEY = "UserApiKey";
	public static final String WS_CONFIG_AUTHORIZATION_API_KEY = "AuthorizationApiKey";
	public static final String WS_CONFIG_CIRCULAR_API_KEY = "CircularApiKey";
	public static final String WS_CONFIG_VALIDATION_API_KEY = "ValidationApiKey";
	public static final String WS_CONFIG_AD_API_KEY = "AdApiKey";
	public static final String WS_CONFIG_APP_CONFIG_API_KEY = "AppConfigApiKey";
	public static final String WS_CONFIG_COUPONS_API_KEY = "CouponsApiKey";
	public static final String WS_CONFIG_SHOPPING_LIST_API_KEY = "ShoppingListApiKey";
	public static final String WS_CONFIG_RECIPES_API_KEY = "RecipesApiKey";
	public static final String WS_CONFIG_ERROR_EVENT_API_KEY = "ErrorEventApiKey";
	
	//----- Static config constants -----//

	public static final String STCFG_SIGN_IN_ALERT = "SignInAlertShown";
	
	//----- User account data -----//
	
	public static final String STCFG_USER_FSN = "UserFSN";
	public static final String STCFG_USER_ID = "UserId";
	public static final String STCFG_USER_GUID = "UserGuid";
	public static final String STCFG_USER_EXTERNAL_GUID = "UserExternalGuid";
	public static final String STCFG_USER_FIRST_NAME = "UserFirstName";
	public static final String STCFG_USER_LAST_NAME = "UserLastName";
	public static final String STCFG_USER_EMAIL = "UserEmail";
	public static final String STCFG_USER_PHONE = "UserPhone";
	/**
	 * The zip entry is "UserZipcode" with a lowercase c, while the registration position key below
	 * uses "ZipCode". The two spellings are different strings.
	 */
	public static final String STCFG_USER_ZIP = "UserZipcode";
	public static final String STCFG_USER_ADDRESS = "UserAddress";
	public static final String STCFG_USER_CITY = "UserCity";
	public static final String STCFG_USER_STATE = "UserState";
	
	/**
	 * There are four counters, one per area, each keyed "<Area>AlertMessageCounter". The S2G and
	 * P2G ones keep those abbreviations in the key text.
	 */
	public static final String STCFG_RECIPES_ALERT_MESSAGE_COUNTER = "RecipesAlertMessageCounter";
	public static final String STCFG_COUPONS_ALERT_MESSAGE_COUNTER = "CouponsAlertMessageCounter";
	public static final String STCFG_S2G_ALERT_MESSAGE_COUNTER = "S2GAlertMessageCounter";
	public static final String STCFG_P2G_ALERT_MESSAGE_COUNTER = "P2GAlertMessageCounter";
	
	public static final String STCFG_ON_SHOP_2_GROW = "OnShop2Grow";
	/**
	 * The two retrieval-date keys differ only in the middle word, "User" versus "Sl". The format
	 * of the stored date is not fixed here.
	 */
	public static final String STCFG_LAST_USER_RETRIEVAL_DATE = "LastUserRetrievalDate";
	public static final String STCFG_LAST_SL_RETRIEVAL_DATE = "LastSlRetrievalDate";
	public static final String STCFG_SHOPPING_LIST_ID = "ShoppingListId";
	
	//----- OAuth -----//
	
	public static final String STCFG_OAUTH_APPLICATION_ID = "OAuthApplicationId";
	/**
	 * Like the other OAuth constants, this is only the entry name "OAuthSecret" and holds no
	 * credential itself.
	 */
	public static final String STCFG_OAUTH_SECRET = "OAuthSecret";	
	public static final String STCFG_OAUTH_PROVIDER_ID = "OAuthProviderId";
	/**
	 * The access token and the refresh token are kept under separate keys, so reading one never
	 * yields the other.
	 */
	public static final String STCFG_OAUTH_ACCESS_TOKEN = "OAuthAccessToken";
	public static final String STCFG_OAUTH_REFRESH_TOKEN = "OAuthRefreshToken";
	public static final String STCFG_OAUTH_AUTHORIZATION_URL = "OAuthAuthorizationUrl";
	public static final String STCFG_OAUTH_TOKEN_REQUEST_URL = "OAuthTokenRequestUrl";
	
	//----- Store Data -----//
	
	public static final String STCFG_STORE_ID = "StoreId";
	/**
	 * This key is "PseudoStoreId" with "Id", while the runtime default is "DefaultPseudoStoreID"
	 * with "ID"; they are different entries.
	 */
	public static final String STCFG_PSEUDOSTORE_ID = "PseudoStoreId";
	public static final String STCFG_STORE_RADIUS = "StoreRadius";
	
	//----- Current settings for app -----//
	
	public static final String STCFG_USER_ALREADY_AUTHENTICATED = "UserAlreadyAuthenticated";
	
	//----- Default configs -----//
	
	public static final String STCFG_LAST_SUCCESSFUL_APPCONFIG_NAME = "LastSuccessfulAppConfigName";
	public static final String STCFG_DEVICE_GUID = "DeviceGuid";
	
	//----- Runtime config constants -----//
	
	public static final String RTCFG_APP_CONFIG_NAME = "AppConfigName";
	/**
	 * The key for the configuration service URL is "AppConfigServiceURL", which differs from every
	 * APCFG key ending in ServiceURL above.
	 */
	public static final String RTCFG_CONFIG_SERVICE_URL = "AppConfigServiceURL";
	public static final String RTCFG_APP_NAME = "AppName";
	public static final String RTCFG_AD_SITE = "AdSite";
	public static final String RTCFG_AD_SITE_SHOP = "AdSiteShop";
	public static final String RTCFG_FACEBOOK_ACCESS_TOKEN = "FacebookAccessToken";
	public static final String RTCFG_FACEBOOK_ID = "FacebookId";
	public static final String RTCFG_APP_GUID = "AppGuid";
	public static final String RTCFG_DEFAULT_PSEUDO_STORE_ID = "DefaultPseudoStoreID";
	/**
	 * This is the same string as APCFG_DEFAULT_STORE_ID, so a lookup through either constant uses
	 * the key "DefaultStoreId".
	 */
	public static final String RTCFG_DEFAULT_STORE_ID = "DefaultStoreId";
	public static final String RTCFG_PSEUDOCHAIN_ID = "PseudoChainID";
	public static final String RTCFG_CHAIN_ID = "ChainID";
	public static final String RTCFG_PLATFORM_ID = "PlatformID";
	public static final String RTCFG_START_FROM_HOME_SCREEN = "StartFromHomeScreen";
	public static final String RTCFG_OAUTH_POINTS_PROVIDER_ID = "OAuthPointsProviderId";
	public static final String RTCFG_COUNTRY_CODE = "CountryCode";
	/**
	 * The constant says P2G, but the key reads "PlatformPlan2GroEnabled"; its S2G counterpart
	 * below reads "PlatformShop2GroEnabled".
	 */
	public static final String RTCFG_P2G_ENABLED = "PlatformPlan2GroEnabled";
	public static final String RTCFG_S2G_ENABLED = "PlatformShop2GroEnabled";
	public static final String RTCFG_REWARDS_INFO_SECTION_ENABLED = "RewardsInfoSectionEnabled";
	public static final String RTCFG_REWARDS_INFO_LINK = "RewardsInfoLink";
	/**
	 * The constant name is spelled REWRDS as it stands, while its key text is
	 * "RewardsInfoLinkText".
	 */
	public static final String RTCFG_REWRDS_INFO_LINK_TEXT = "RewardsInfoLinkText";
	/**
	 * The short constant name RTCFG_SOURCE maps to the key "RegistrationSource".
	 */
	public static final String RTCFG_SOURCE = "RegistrationSource";
	public static final String RTCFG_USER_TYPE = "UserType"; 
	public static final String RTCFG_FEATURE_SHOW_ADMIN_AREA_IN_ADDRESS = "FeatureShowAdminAreaInAddress";
	public static final String RTCFG_FEATURE_REGISTER_IN_BROWSER = "FeatureRegisterInBrowser";
	public static final String RTCFG_FEATURE_FSN_REGISTER_REQUIRED = "FeatureFSNRegisterRequired";
	public static final String RTCFG_FEATURE_FSN_AVAILABLE_ON_MORE = "FeatureFSNAvailableOnMore";
	public static final String RTCFG_FSN_DIGITS_COUNT = "FSNDigitsCount";
	public static final String RTCFG_VERSION_NUMBER = "VersionNumber";
	public static final String RTCFG_USER_ID_VERSION = "UserIDVersion";
	public static final String RTCFG_SHOW_RETAILER_LOGO_ON_HOME = "ShowRetailerLogoOnHome";
	public static final String RTCFG_YOUTUBE_LINK = "YouTubeLink";
	/**
	 * Button position keys follow the pattern "P2G_Btn<Name>Position", but the name part does not
	 * always match the constant. For example, specials maps to "Circular", S2G to "MCommerce" and
	 * rewards to "RewardsPoints".
	 */
	public static final String RTCFG_COUPONS_BUTTON_POSITION = "P2G_BtnCouponsPosition";
	public static final String RTCFG_RECIPES_BUTTON_POSITION = "P2G_BtnRecipesPosition";
	public static final String RTCFG_SPECIALS_BUTTON_POSITION = "P2G_BtnCircularPosition";
	public static final String RTCFG_SHOPPING_LIST_BUTTON_POSITION = "P2G_BtnShoppingListPosition";
	public static final String RTCFG_FOURSQUARE_BUTTON_POSITION = "P2G_BtnFourSquarePosition";
	public static final String RTCFG_FLYBUYS_BUTTON_POSITION = "P2G_BtnFlyBuysPosition";
	public static final String RTCFG_COMPETITION_POSITION = "P2G_BtnCompetitionPosition";
	public static final String RTCFG_FACEBOOK_BUTTON_POSITION = "P2G_BtnFacebookPosition";
	public static final String RTCFG_TWITTER_BUTTON_POSITION = "P2G_BtnTwitterPosition";
	public static final String RTCFG_LOCATOR_BUTTON_POSITION = "P2G_BtnLocatorPosition";
	public static final String RTCFG_WINE_FINDER_BUTTON_POSITION = "P2G_BtnWineFinderPosition";
	public static final String RTCFG_SIGN_IN_BUTTON_POSITION = "P2G_BtnSignInPosition";
	public static final String RTCFG_CLUBS_BUTTON_POSITION = "P2G_BtnClubsPosition";
	public static final String RTCFG_S2G_BUTTON_POSITION = "P2G_BtnMCommercePosition";
	public static final String RTCFG_PHARMACY_BUTTON_POSITION = "P2G_BtnPharmacyPosition";
	public static final String RTCFG_REWARDS_BUTTON_POSITION = "P2G_BtnRewardsPointsPosition";
	public static final String RTCFG_BARCODE_BUTTON_POSITION = "P2G_BtnBarcodePosition";
	/**
	 * S2G panel keys follow the pattern "S2G_Panel<Name>Position". Here the find-it list maps to
	 * "CantFindIt" and orders to "ManageOrders".
	 */
	public static final String RTCFG_S2G_FEATURED_MENU_POSITION = "S2G_PanelFeaturedPosition";
	public static final String RTCFG_MY_LISTS_BUTTON_MENU_POSITION = "S2G_PanelMyListsPosition";
	public static final String RTCFG_S2G_LOCATOR_MENU_POSITION = "S2G_PanelStoreLocatorPosition";
	public static final String RTCFG_S2G_STORE_INFO_MENU_POSITION = "S2G_PanelStoreInfoPosition";
	public static final String RTCFG_BROWSE_SPECIALS_BUTTON_MENU_POSITION = "S2G_PanelSpecialsPosition";
	public static final String RTCFG_BROWSE_CATEGORIES_BUTTON_MENU_POSITION = "S2G_PanelBrowseCategoriesPosition";
	public static final String RTCFG_CART_BUTTON_MENU_POSITION = "S2G_PanelCartPosition";
	public static final String RTCFG_PAST_PURCHASES_BUTTON_MENU_POSITION = "S2G_PanelPastPurchasesPosition";
	public static final String RTCFG_ORDERS_BUTTON_MENU_POSITION = "S2G_PanelManageOrdersPosition";
	public static final String RTCFG_FIND_IT_LIST_BUTTON_MENU_POSITION = "S2G_PanelCantFindItPosition";
	/**
	 * Holds the same text as RTCFG_SPECIALS_BUTTON_POSITION, "P2G_BtnCircularPosition", so both
	 * constants look up one entry: a value of 3 stored under that key is what either of them
	 * retrieves. Several later menu constants share their text with a button constant in the same
	 * way, including recipes, coupons, shopping list, sign-in, barcode, locator, pharmacy, rewards
	 * and S2G.
	 */
	public static final String RTCFG_SPECIALS_BUTTON_MENU_POSITION = "P2G_BtnCircularPosition";
	/**
	 * This key has a "P2G_Menu_" prefix, so it has no button counterpart. It names its own entry.
	 */
	public static final String RTCFG_CIRCULAR_PAGE_VIEW_BUTTON_MENU_POSITION = "P2G_Menu_BtnCircularPageViewPosition";
	public static final String RTCFG_RECIPES_BUTTON_MENU_POSITION = "P2G_BtnRecipesPosition";
	public static final String RTCFG_COUPONS_BUTTON_MENU_POSITION = "P2G_BtnCouponsPosition";
	public static final String RTCFG_SHOPPING_LIST_BUTTON_MENU_POSITION = "P2G_BtnShoppingListPosition";
	public static final String RTCFG_TELL_FRIEND_BUTTON_MENU_POSITION = "P2G_BtnTellFriendPosition";
	public static final String RTCFG_BLOG_BUTTON_MENU_POSITION = "P2G_BtnBlogPosition";
	public static final String RTCFG_INSTAGRAM_BUTTON_MENU_POSITION = "P2G_BtnInstagramPosition";
	public static final String RTCFG_SIGN_IN_BUTTON_MENU_POSITION = "P2G_BtnSignInPosition";
	public static final String RTCFG_PINTEREST_BUTTON_MENU_POSITION = "P2G_BtnPinterestPosition";
	public static final String RTCFG_BARCODE_BUTTON_MENU_POSITION = "P2G_BtnBarcodePosition";
	public static final String RTCFG_LOCATOR_BUTTON_MENU_POSITION = "P2G_BtnLocatorPosition";
	/**
	 * "P2G_Menu_BtnWineFinderPosition" differs from the button key "P2G_BtnWineFinderPosition",
	 * and the clubs and competition menu keys below differ from their button keys in the same way.
	 * Menu and button positions for these three can therefore be set independently.
	 */
	public static final String RTCFG_WINE_FINDER_BUTTON_MENU_POSITION = "P2G_Menu_BtnWineFinderPosition";
	public static final String RTCFG_CLUBS_BUTTON_MENU_POSITION = "P2G_Menu_BtnClubsPosition";
	public static final String RTCFG_COMPETITION_MENU_POSITION = "P2G_Menu_BtnCompetitionPosition";
	public static final String RTCFG_TWITTER_BUTTON_MENU_POSITION = "P2G_BtnTwitterPosition";
	public static final String RTCFG_FACEBOOK_BUTTON_MENU_POSITION = "P2G_BtnFacebookPosition";
	public static final String RTCFG_YOUTUBE_BUTTON_MENU_POSITION = "P2G_BtnYouTubePosition";
	public static final String RTCFG_WRITE_A_REVIEW_BUTTON_MENU_POSITION = "P2G_BtnWriteReviewPosition";
	public static final String RTCFG_FLYBUYS_BUTTON_MENU_POSITION = "P2G_BtnFlyBuysPosition";
	public static final String RTCFG_PHARMACY_BUTTON_MENU_POSITION = "P2G_BtnPharmacyPosition";
	public static final String RTCFG_REWARDS_BUTTON_MENU_POSITION = "P2G_BtnRewardsPointsPosition";
	public static final String RTCFG_S2G_BUTTON_MENU_POSITION = "P2G_BtnMCommercePosition";
	/**
	 * The home menu constant maps to "P2G_BtnFeaturedPosition", and the main menu constant on the
	 * next line maps to "S2G_P2GPosition".
	 */
	public static final String RTCFG_HOME_BUTTON_MENU_POSITION = "P2G_BtnFeaturedPosition";
	public static final String RTCFG_MAIN_MENU_BUTTON_MENU_POSITION = "S2G_P2GPosition";
	/**
	 * Quick-menu keys use two spellings: "Home_P2G_<Name>Position" with no underscore before
	 * Position, and "Home_S2G_<Name>_Position" with one. Copy the exact pattern when adding a key.
	 */
	public static final String RTCFG_RECIPES_BUTTON_QUICK_MENU_POSITION = "Home_P2G_RecipesPosition";
	public static final String RTCFG_SPECIALS_BUTTON_QUICK_MENU_POSITION = "Home_P2G_SpecialsPosition";
	public static final String RTCFG_SHOPPING_LIST_BUTTON_QUICK_MENU_POSITION = "Home_P2G_ShoppingListPosition";
	public static final String RTCFG_COUPONS_BUTTON_QUICK_MENU_POSITION = "Home_P2G_CouponsPosition";
	public static final String RTCFG_FOURSQUARE_BUTTON_MENU_POSITION = "P2G_BtnFourSquarePosition";
	public static final String RTCFG_FACEBOOK_QUICK_MENU_POSITION = "Home_P2G_FacebookPosition";
	public static final String RTCFG_FOURSQUARE_QUICK_MENU_POSITION = "Home_P2G_FourSquarePosition";
	public static final String RTCFG_STORE_LOCATOR_QUICK_MENU_POSITION = "Home_P2G_StoreLocatorPosition";
	public static final String RTCFG_SEARCH_QUICK_MENU_POSITION = "Home_S2G_Search_Position";
	/**
	 * Although the constant name says S2G, its key follows the P2G pattern:
	 * "Home_P2G_ShopOnlinePosition".
	 */
	public static final String RTCFG_S2G_BUTTON_QUICK_MENU_POSITION = "Home_P2G_ShopOnlinePosition";
	public static final String RTCFG_MY_LISTS_QUICK_MENU_POSITION = "Home_S2G_Lists_Position";
	public static final String RTCFG_PAST_PURCHASES_QUICK_MENU_POSITION = "Home_S2G_Past_Position";
	public static final String RTCFG_BROWSE_CATEGORIES_QUICK_MENU_POSITION = "Home_S2G_Categories_Position";
	public static final String RTCFG_BROWSE_SPECIALS_QUICK_MENU_POSITION = "Home_S2G_Specials_Position";
	/**
	 * Holds the same key text as RTCFG_MORE_BUTTON_POSITION, "P2G_BtnAboutPosition", so the About
	 * and More constants address one entry.
	 */
	public static final String RTCFG_ABOUT_BUTTON_MENU_POSITION = "P2G_BtnAboutPosition";
	public static final String RTCFG_STORE_GROUP_ID = "StoreGroupID";
		
	/* Registration page */
	public static final String RTCFG_REGISTRATION_FIRST_NAME_POSITION = "RegisterFirstNamePosition";
	/**
	 * Registration field positions follow the pattern "Register<Field>Position", and the zip field
	 * uses "ZipCode" in its key.
	 */
	public static final String RTCFG_REGISTRATION_LAST_NAME_POSITION = "RegisterLastNamePosition";
	public static final String RTCFG_REGISTRATION_FSN_POSITION = "RegisterFSNPosition";
	public static final String RTCFG_REGISTRATION_EMAIL_POSITION = "RegisterEmailPosition";
	public static final String RTCFG_REGISTRATION_PASSWORD_POSITION = "RegisterPasswordPosition";
	public static final String RTCFG_REGISTRATION_RETYPE_PASSWORD_POSITION = "RegisterRetypePasswordPosition";
	public static final String RTCFG_REGISTRATION_PHONE_POSITION = "RegisterPhonePosition";
	public static final String RTCFG_REGISTRATION_ADDRESS_POSITION = "RegisterAddressPosition";
	public static final String RTCFG_REGISTRATION_CITY_POSITION = "RegisterCityPosition";
	public static final String RTCFG_REGISTRATION_STATE_POSITION = "RegisterStatePosition";
	public static final String RTCFG_REGISTRATION_ZIP_POSITION = "RegisterZipCodePosition";
	public static final String RTCFG_FEATURE_ADDRESS_REQUIRED = "FeatureAddressRequired";
	public static final String RTCFG_FEATURE_CITY_REQUIRED = "FeatureCityRequired";
	public static final String RTCFG_FEATURE_STATE_REQUIRED = "FeatureStateRequired";	
	/**
	 * This key names a disabled state, "FeatureForgotPasswordDisabled", while the flags beside it
	 * are named "Feature<Field>Required".
	 */
	public static final String RTCFG_FEATURE_FORGOT_PASSWORD_DISABLED = "FeatureForgotPasswordDisabled";
	/**
	 * The constant says scan button enabled, but the key is "RegisterFSNScanButtonAvailable".
	 */
	public static final String RTCFG_REGISTRATION_SCAN_BUTTON_ENABLED = "RegisterFSNScanButtonAvailable";
	public static final String RTCFG_FEATURE_PHONE_NUMBER_REQUIRED = "FeaturePhoneNumberRequired";
	public static final String RTCFG_STORE_LOCATOR_UNIT_OF_MEASURE = "StoreLocatorUnitOfMeasure";
	/**
	 * The key text is "FeatureRewardsAvailableInSL", which reorders the words of the constant
	 * name.
	 */
	public static final String RTCFG_FEATURE_REWARDS_IN_SL = "FeatureRewardsAvailableInSL";
	public static final String RTCFG_LIST_SOURCE = "ListSource";
	public static final String RTCFG_LIST_NAME = "ListName";
	public static final String RTCFG_ADD_ITEM_DEFAULT_CATEGORY_ID = "AddItemDefaultCategoryID";
	public static final String RTCFG_EMAIL_SUBJECT = "EmailSubject";

	//----- Application's features visibility settings -----//

	/* P2G menu items */
	public static final String RTCFG_MORE_BUTTON_POSITION = "P2G_BtnAboutPosition";
	
	/* Twitter */
	public static final String RTCFG_FEATURE_SHOW_TWITTER = "FeatureShowTwitterFeeds";
	/**
	 * Although it sits under the Twitter header, this key is "FacebookRSSLink".
	 */
	public static final String RTCFG_FACEBOOK_RSS_LINK = "FacebookRSSLink";
	
	/* About page */
	public static final String RTCFG_FEATURE_SHOW_MWG_LINK = "FeatureShowMwgLink";
	/**
	 * The About page keys end in "Link" even where the constant says POLICY:
	 * "FeatureShowMwgPrivacyLink", "FeatureShowRetailerPrivacyLink" and, for coupons,
	 * "FeatureShowCouponsLink".
	 */
	public static final String RTCFG_FEATURE_SHOW_MWG_POLICY = "FeatureShowMwgPrivacyLink";
	public static final String RTCFG_FEATURE_SHOW_RETAILER_POLICY = "FeatureShowRetailerPrivacyLink";
	public static final String RTCFG_FEATURE_SHOW_COUPONS_POLICY = "FeatureShowCouponsLink";
	
}
