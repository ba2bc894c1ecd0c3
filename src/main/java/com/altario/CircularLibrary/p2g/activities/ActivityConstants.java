package com.altario.CircularLibrary.p2g.activities;

/**
 * Keys shared by the activity that puts an extra and the one that reads it. Changing a value
 * breaks that pairing on both sides.
 */
public class ActivityConstants
{
	
	/**
	 * Contains strings representing the keys for CircularPageView's Intent bundle values. 
	 */
	public static final String CIRCULAR_PAGE_VIEW_PAGE_NUMBER = "page.number";
	public static final String CIRCULAR_PAGE_VIEW_FULL_PAGE_OVERLAY_INSTRUCTIONS = "fullPage.Instructions";
	public static final String CIRCULAR_PAGE_VIEW_ITEM_OVERLAY_INSTRUCTIONS = "item.Instructions";


	/**
	 * Contains strings representing intent keys used when opening Product Details.
	 */
	
	public static final String POSITION = "Position";
	
	public static final String SHOPPING_LIST_CATEGORY_RECIPE = "Recipe";

	/**
	 * Holds a String value regarding the start activity of the Browser activity
	 */
	public static final String BROWSER_PAGE = "browser.Page";
	
	/**
	 * Contains strings representing the keys for the Ad Landing Page product list.
	 */
	public static final String AD_IMAGE_URL = "ad_image_url_key";
	/**
	 * Read by AdLandingPageProducts as the ad campaign id. It is used both for the product request
	 * and for the add-to-list log.
	 */
	public static final String ACID = "acid_key";
	/**
	 * Passed on unchanged from AdLandingPageProducts to ProductDetails.
	 */
	public static final String AD_ORIGIN = "ad_origin";

	// Intent data keys
	public static final String SHOULD_RESUME_SHOPPING_LIST = "ShoppingList";
	public static final String SHOULD_LAUNCH_STORE_LOCATOR = "StoreLocator";
	public static final String FROM_AD_RECIPE = "ad.recipe";
	
	/**
	 * Contains Ad target screen constants
	 */
	public static final String AD_TARGET_SCREEN = "TargetScreen_key";
	public static final String AD_TARGET_ID = "TargetID_key";
	/**
	 * Values expected under AD_TARGET_SCREEN.
	 */
	public static final String AD_TARGET_SCREEN_TYPE_RECIPE = "recipe";
	public static final String AD_TARGET_SCREEN_TYPE_PRODUCT = "product";
}
