/*
 * Builds the shopping side menu and drives the chain of service calls that prepares shopping mode.
 * onCreateView turns retailer-configured entries into rows grouped by section under headers, and
 * onClick opens each row's screen. onResume registers broadcast receivers first and, when hosted
 * by S2GFeatured, starts the chain: authorization token, then service URLs, then cart summary. The
 * broadcasts come back to handlers that either continue the chain or show an alert. A barcode scan
 * result becomes a SKU lookup URL. The fragment shares one alert dialog, the last lookup URL and
 * the cart row label across these handlers, and unregisters its receivers in onPause.
 */
package com.altario.CircularLibrary.s2g.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.GenericMenuItem;
import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.common.fragments.BaseMenuFragment;
import com.altario.CircularLibrary.p2g.activities.Featured;
import com.altario.CircularLibrary.p2g.business.SignInManager;
import com.altario.CircularLibrary.p2g.business.StoreManager;
import com.altario.CircularLibrary.s2g.activities.Cart;
import com.altario.CircularLibrary.s2g.activities.CategoriesBrowse;
import com.altario.CircularLibrary.s2g.activities.Lists;
import com.altario.CircularLibrary.s2g.activities.OrderListing;
import com.altario.CircularLibrary.s2g.activities.ProductDetailsFragmentActivity;
import com.altario.CircularLibrary.s2g.activities.ProductListing;
import com.altario.CircularLibrary.s2g.activities.ProductSearch;
import com.altario.CircularLibrary.s2g.activities.S2GFeatured;
import com.altario.CircularLibrary.s2g.activities.SignIn;
import com.altario.CircularLibrary.s2g.activities.StoreInformation;
import com.altario.CircularLibrary.s2g.activities.StoreLocator;
import com.altario.CircularLibrary.s2g.activities.UserDefined;
import com.altario.CircularLibrary.s2g.business.BusinessConstants;
import com.altario.CircularLibrary.s2g.business.CartManager;
import com.altario.CircularLibrary.s2g.business.CategoryManager;
import com.altario.CircularLibrary.s2g.business.ProductManager;
import com.altario.CircularLibrary.s2g.business.ServicesApiEntryManager;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.DisplayUtils;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as its own click listener for menu rows, the scan button and the search field, telling them
 * apart by view id in onClick.
 */
public class ShoppingMenuFragment extends BaseMenuFragment implements View.OnClickListener
{
	/**
	 * Shared receiver for every ready notification and for the authentication-required
	 * notification; created once and reused on later resumes.
	 */
	private BroadcastReceiver successBroadcastReceiver;
	/**
	 * Shared receiver for the four error notifications, created once like the success receiver.
	 */
	private BroadcastReceiver errorBroadcastReceiver;
	/**
	 * One filter per broadcast action, each built lazily on the first resume and kept for later
	 * resumes.
	 */
	private IntentFilter authorizationTokensReadyFilter;
	private IntentFilter authorizationTokensErrorFilter;
	private IntentFilter serviceUrlsReadyFilter;
	private IntentFilter serviceUrlsErrorFilter;
	private IntentFilter cartSummaryReadyFilter;
	private IntentFilter cartSummaryErrorFilter;
	private IntentFilter productSearchBySkuReadyFilter;
	private IntentFilter productSearchBySkuErrorFilter;
	private IntentFilter authenticationRequiredFilter;
	/**
	 * Text view of the cart row, captured while the menu is built so the cart total can be
	 * appended later.
	 */
	private TextView rowCartText;
	/**
	 * The one alert this fragment shows at a time; it is replaced whenever a new alert is created.
	 */
	private Dialog alertDialog;
	/**
	 * URL of the last SKU lookup, kept so the retry button in the SKU error alert can repeat the
	 * same request.
	 */
	private String getProductsURL = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.inflater = inflater;
		fragmentRootView = inflater.inflate(R.layout.s2g_shopping_menu, container, false);

		ImageButton scanButton = (ImageButton) fragmentRootView.findViewById(R.id.slide_home_btn_scan);
		EditText productSearchEditText = (EditText) fragmentRootView.findViewById(R.id.slide_home_row_search_btn);
		scanButton.setOnClickListener(this);
		productSearchEditText.setOnClickListener(this);

		LinearLayout shippingMainLayout = (LinearLayout) fragmentRootView.findViewById(R.id.shipping_fragment_main_layout);
		View view;
		// Header titles are indexed by section minus one because section 0 has no header, so the
		// array needs an entry for every higher section the loop reaches.
		String[] headers = res.getStringArray(R.array.s2g_menu_header_array);
		GenericMenuItem genericMenuItem;
		// Every row gets full width and the configured nav bar height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, res.getInteger(R.integer.nav_bar_height));

		// The items are rebuilt and sorted by section so the loop below can consume each section
		// as one consecutive run.
		createItemsList();
		sortMenuItemsBySection(menuItemsList);
		
		// k walks the sorted list while section counts up from 0, and each pass takes the run of
		// items whose section equals the current one. With sections 0, 0, 2, the first pass takes
		// two items. The pass for section 1 takes none but still adds headers[0]. The pass for
		// section 2 adds headers[1] and the last item, and then k reaches the size.
		for (int k = 0, section = 0; k < menuItemsList.size(); section++)
		{
			ArrayList<GenericMenuItem> currentItems = new ArrayList<GenericMenuItem>();

			while (k < menuItemsList.size() && menuItemsList.get(k).getSection() == section)
			{
				currentItems.add(menuItemsList.get(k));
				k++;
			}

			if (section != 0)
			{
				view = createMenuHeadedViewFromString(headers[section - 1]);
				shippingMainLayout.addView(view);
			}
			
			// Within a section, rows appear in position order.
			sortMenuItemsByPosition(currentItems);
			
			for (Iterator<GenericMenuItem> i = currentItems.iterator(); i.hasNext();)
			{
				genericMenuItem = i.next();
				int color = getResources().getColor(R.color.white);
				view = createMenuRowViewFromItem(genericMenuItem, inflater, color);
				view.setOnClickListener(this);				
							
				// The main menu entry gets its own background, no divider and a white icon. It is
				// inserted at index 0, so it sits first in the layout whatever section it was
				// configured in.
				if (genericMenuItem.getTag() == MenuEnum.MAIN_MENU)
				{
					view.setBackgroundResource(R.drawable.menu_row_s2g_to_p2g_selector);
					View separator = view.findViewById(R.id.slide_menu_entry_divider);
					separator.setVisibility(View.GONE);
					ImageView img = (ImageView) view.findViewById(R.id.slide_menu_entry_image);
					img.setColorFilter(Color.WHITE);
					shippingMainLayout.addView(view, 0, params);
				}
				else
				{
					shippingMainLayout.addView(view, params);
					// The cart row is remembered so the cart summary handlers can refresh its
					// label; it is filled now in case a summary is already held.
					if (genericMenuItem.getTag() == MenuEnum.CART)
					{
						rowCartText = (TextView) view.findViewById(R.id.slide_menu_entry_text);
						updateCartRowLabel();						
					}
				}
			}			
		}		
		// This placeholder lets showAlertDialog and the scan branch call isShowing before any real
		// alert has been built.
		alertDialog = new Dialog(baseActivity);
		// Each time the view is created, the cart summary error counter is reset to 3 and the
		// from-sign-in flag is cleared.
		CartManager.getInstance().setCartSummaryCallsErrorCounter(3);
		SignInManager.getInstance().setFromSignIn(false);
		return fragmentRootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The store name label falls back to the welcome text when no store is selected.
		TextView menuItemTextView = (TextView) fragmentRootView.findViewById(R.id.slide_menu_store_name_text);

		if (StoreManager.getInstance().getmCurrentStore() != null)
			menuItemTextView.setText(StoreManager.getInstance().getmCurrentStore().getName());
		else
			menuItemTextView.setText(res.getString(R.string.welcome_welcomeLabel_text));

		// Receivers are registered before any request below starts, so the ready or error
		// broadcast for that request reaches this fragment.
		registerBroadcastReceivers();

		// The startup chain runs only when the host activity is S2GFeatured.
		if (baseActivity instanceof S2GFeatured)
		{
			// When the sign-in flag is set, it is cleared and this resume starts no request.
			if (ServicesApiEntryManager.getInstance().isSignIn())
			{
				ServicesApiEntryManager.getInstance().setSignIn(false);
			}
			else
			{
				// Without a stored authorization token, one is created. With a token and all
				// twelve service URLs stored, the cart summary is fetched directly. Otherwise the
				// service URLs are fetched first. Each branch shows the progress dialog, which the
				// cart summary handler or an error handler later closes.
				if (DataUtils.isNullOrEmpty(DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token")))
				{
					ActivityUtil.showProgressDialog(baseActivity);
					ServicesApiEntryManager.getInstance().createAuthorizationToken();
				}
				else if ((!DataUtils.isNullOrEmpty(DataUtils.getUrlFromSharedPreferences("categories")))
						&& !DataUtils.isNullOrEmpty(DataUtils.getUrlFromSharedPreferences("categories.special"))
						&& !DataUtils.isNullOrEmpty(DataUtils.getUrlFromSharedPreferences("products.search"))
						&& !DataUtils.isNullOrEmpty(DataUtils.getUrlFromSharedPreferences("product.sku"))
						&& !DataUtils.isNullOrEmpty(DataUtils.getUrlFromSharedPreferences("products.suggest"))
						&& !DataUtils.isNullOrEmpty(DataUtils.getUrlFromSharedPreferences("cart"))
						&& !DataUtils.isNullOrEmpty(DataUtils.getUrlFromSharedPreferences("cart.merge"))
						&& !DataUtils.isNullOrEmpty(DataUtils.getUrlFromSharedPreferences("list.past-purchases"))
						&& !DataUtils.isNullOrEmpty(DataUtils.getUrlFromSharedPreferences("list.lists"))
						&& !DataUtils.isNullOrEmpty(DataUtils.getUrlFromSharedPreferences("orders"))
						&& !DataUtils.isNullOrEmpty(DataUtils.getUrlFromSharedPreferences("checkout"))
						&& !DataUtils.isNullOrEmpty(DataUtils.getUrlFromSharedPreferences("fulfillments")))
				{
					ActivityUtil.showProgressDialog(baseActivity);
					CartManager.getInstance().getCartSummaryFromService(new Object[] { true });
				}
				else
				{
					ActivityUtil.showProgressDialog(baseActivity);
					ServicesApiEntryManager.getInstance().getServiceUrls(new Object[] { StoreManager.getInstance().getmCurrentStore(), true });
				}
			}
		
			// The page is tracked whenever the host is S2GFeatured, whichever branch ran.
			GAUtils.trackPage("/mcom/");
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// This pairs with the registration in onResume, so broadcasts that arrive while the
		// fragment is paused are not handled here.
		unregisterBroadcastReceivers();
	}

	@Override
	public void onClick(View v)
	{
		// All menu rows share one layout id, and each row's tag must hold its GenericMenuItem to
		// pick the destination.
		if (v.getId() == R.id.slide_menu_row_layout)
		{
			// Cached products and refine options are cleared on every menu row tap, before any
			// destination opens.
			ProductManager.getInstance().clearProductsAndRefineOptions();

			GenericMenuItem item = (GenericMenuItem) v.getTag();
			MenuEnum menuTag = item.getTag();

			switch (menuTag)
			{
				// The main menu row asks the host activity to show its navigation alert instead of
				// navigating.
				case MAIN_MENU:
					baseActivity.showP2GNavigationAlert();
					break;
				case CART:
					// The cart screen is told it was started from the side menu.
					Bundle cartBundle = new Bundle();
					cartBundle.putString("ActivityStartMode", "FromSlideMenu");
					ActivityUtil.navigate(baseActivity, Cart.class, true, cartBundle, R.anim.slide_in_right, R.anim.slide_out_left, true);
					break;
				case MY_LISTS:
					ActivityUtil.navigate(baseActivity, Lists.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
					break;
				case PAST_PURCHASES:
					// Past purchases reuse the product listing with an empty current category and
					// the stored past-purchases URL.
					CategoryManager.getInstance().setCurrentCategory(new Category());
					Bundle bundle = new Bundle();
					bundle.putString("Url", DataUtils.getUrlFromSharedPreferences("list.past-purchases"));
					bundle.putString("ActivityContent", "PastPurchases");
					ActivityUtil.navigate(baseActivity, ProductListing.class, true, bundle, R.anim.slide_in_right, R.anim.slide_out_left, true);
					break;
				case BROWSE_CATEGORIES:
					Bundle categoriesBundle = new Bundle();
					categoriesBundle.putString("ActivityContent", "Categories");
					ActivityUtil.navigate(baseActivity, CategoriesBrowse.class, true, categoriesBundle, R.anim.slide_in_right, R.anim.slide_out_left, true);
					break;
				case BROWSE_SPECIALS:
					Bundle specialsBundle = new Bundle();
					specialsBundle.putString("ActivityContent", "CategoriesSpecials");
					ActivityUtil.navigate(baseActivity, CategoriesBrowse.class, true, specialsBundle, R.anim.slide_in_right, R.anim.slide_out_left, true);
					break;
				case CANT_FIND_IT:
					ActivityUtil.navigate(baseActivity, UserDefined.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
					break;
				case ORDERS:
					ActivityUtil.navigate(baseActivity, OrderListing.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
					break;
				case LOCATOR_ITEM:
					ActivityUtil.navigate(baseActivity, StoreLocator.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
					break;
				case STORE_INFO:
					ActivityUtil.navigate(baseActivity, StoreInformation.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
					break;
				case S2G_HOME_ITEM:
					ActivityUtil.navigate(baseActivity, S2GFeatured.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
					break;
				default:
					break;
			}
		}
		else if (v.getId() == R.id.slide_home_btn_scan)
		{
			// Without a camera, the scanner is not launched and an alert is shown instead, unless
			// an alert is already showing.
			if (baseActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
			{
				// The scanner is started by intent action with request code 0, and
				// onActivityResult reads the barcode from its extras.
				Intent intent = new Intent("ro.dralato.android.SCAN");
				startActivityForResult(intent, 0);
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
				builder.setMessage(R.string.message_106).setCancelable(false).setPositiveButton(R.string.alert_ok, null);
				if (!alertDialog.isShowing())
				{
					alertDialog = builder.create();
					alertDialog.show();
				}
			}
		}
		else if (v.getId() == R.id.slide_home_row_search_btn)
		{
			ActivityUtil.navigate(baseActivity, ProductSearch.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
		}
	}

	/**
	 * Called on every resume. It lazily creates both receivers and the nine filters, then
	 * registers them with the host activity.
	 */
	private void registerBroadcastReceivers()
	{
		if (successBroadcastReceiver == null)
		{
			successBroadcastReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					// Each known action is sent to its handler and any other action is ignored;
					// the authentication-required notification arrives on this success receiver.
					if (intent.getAction().equals(BusinessConstants.NTF_SEM_CREATE_AUTHORIZATION_TOKEN_READY))
					{
						handleCreateAuthorizationTokenSuccessResponse();
					}
					else if (intent.getAction().equals(BusinessConstants.NTF_SEM_SERVICE_URLS_READY))
					{
						handleGetServiceUrlsSuccessResponse();
					}
					else if (intent.getAction().equals(BusinessConstants.NTF_CM_CART_SUMMARY_READY))
					{
						handleGetCartSummarySuccessResponse();
					}
					else if (intent.getAction().equals(BusinessConstants.NTF_PM_PRODUCT_SEARCH_BY_SKU_READY))
					{
						handleSearchProductBySkuSuccessResponse();
					}
					else if (intent.getAction().equals(BusinessConstants.NTF_SEM_AUTHENTICATION_TOKEN_REQUIRED))
					{
						handleAuthenticationRequiredResponse(intent);
					}
				}
			};
		}

		if (errorBroadcastReceiver == null)
		{
			errorBroadcastReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					if (intent.getAction().equals(BusinessConstants.NTF_SEM_CREATE_AUTHORIZATION_TOKEN_ERROR))
					{
						handleCreateAuthorizationTokenErrorResponse(intent);
					}
					else if (intent.getAction().equals(BusinessConstants.NTF_SEM_SERVICE_URLS_ERROR))
					{
						handleGetServiceUrlsErrorResponse(intent);
					}
					else if (intent.getAction().equals(BusinessConstants.NTF_CM_CART_SUMMARY_ERROR))
					{
						handleGetCartSummaryErrorResponse(intent);
					}				
					else if (intent.getAction().equals(BusinessConstants.NTF_PM_PRODUCT_SEARCH_BY_SKU_ERROR))
					{
						handleSearchProductBySkuErrorResponse(intent);
					}
				
				}
			};
		}

		if (authorizationTokensReadyFilter == null)
			authorizationTokensReadyFilter = new IntentFilter(BusinessConstants.NTF_SEM_CREATE_AUTHORIZATION_TOKEN_READY);

		if (authorizationTokensErrorFilter == null)
			authorizationTokensErrorFilter = new IntentFilter(BusinessConstants.NTF_SEM_CREATE_AUTHORIZATION_TOKEN_ERROR);
		
		if (serviceUrlsReadyFilter == null)
			serviceUrlsReadyFilter = new IntentFilter(BusinessConstants.NTF_SEM_SERVICE_URLS_READY);
		
		if (serviceUrlsErrorFilter == null)
			serviceUrlsErrorFilter = new IntentFilter(BusinessConstants.NTF_SEM_SERVICE_URLS_ERROR);
		
		if (cartSummaryReadyFilter == null)
			cartSummaryReadyFilter = new IntentFilter(BusinessConstants.NTF_CM_CART_SUMMARY_READY);

		if (cartSummaryErrorFilter == null)
			cartSummaryErrorFilter = new IntentFilter(BusinessConstants.NTF_CM_CART_SUMMARY_ERROR);
						
		if (productSearchBySkuReadyFilter == null)
			productSearchBySkuReadyFilter = new IntentFilter(BusinessConstants.NTF_PM_PRODUCT_SEARCH_BY_SKU_READY);
		
		if (productSearchBySkuErrorFilter == null)
			productSearchBySkuErrorFilter = new IntentFilter(BusinessConstants.NTF_PM_PRODUCT_SEARCH_BY_SKU_ERROR);
		
		if (authenticationRequiredFilter == null)
			authenticationRequiredFilter = new IntentFilter(BusinessConstants.NTF_SEM_AUTHENTICATION_TOKEN_REQUIRED);

		// Five filters feed the success receiver and four feed the error receiver, all on the same
		// two receiver instances.
		baseActivity.registerReceiver(successBroadcastReceiver, authorizationTokensReadyFilter);
		baseActivity.registerReceiver(successBroadcastReceiver, serviceUrlsReadyFilter);
		baseActivity.registerReceiver(successBroadcastReceiver, cartSummaryReadyFilter);
		baseActivity.registerReceiver(successBroadcastReceiver, productSearchBySkuReadyFilter);
		baseActivity.registerReceiver(successBroadcastReceiver, authenticationRequiredFilter);
		baseActivity.registerReceiver(errorBroadcastReceiver, authorizationTokensErrorFilter);
		baseActivity.registerReceiver(errorBroadcastReceiver, serviceUrlsErrorFilter);
		baseActivity.registerReceiver(errorBroadcastReceiver, cartSummaryErrorFilter);
		baseActivity.registerReceiver(errorBroadcastReceiver, productSearchBySkuErrorFilter);
	}

	private void unregisterBroadcastReceivers()
	{
		ActivityUtil.unregisterBroadcastReceiver(baseActivity, successBroadcastReceiver);
		ActivityUtil.unregisterBroadcastReceiver(baseActivity, errorBroadcastReceiver);
	}

	/**
	 * Replaces the menu list with ten fresh entries, so rebuilding the view never duplicates rows.
	 * mapMenuEntry builds each GenericMenuItem from the retailer config value under that entry's
	 * key, a label and an icon.
	 */
	private void createItemsList()
	{
		GenericMenuItem menuItem;

		menuItemsList = new ArrayList<GenericMenuItem>();

		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("S2G_P2GPosition"),
				getString(R.string.panelView_main_menu_text), R.drawable.brandable_navigation_back_arrow, MenuEnum.MAIN_MENU);
		menuItemsList.add(menuItem);

		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("S2G_PanelCartPosition"),
				getString(R.string.panelView_cart_text), R.drawable.brandable_icon_slider_cart, MenuEnum.CART);
		menuItemsList.add(menuItem);

		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("S2G_PanelPastPurchasesPosition"),
				getString(R.string.panelView_pastPurchases_text), R.drawable.brandable_icon_slider_past_purchases, MenuEnum.PAST_PURCHASES);
		menuItemsList.add(menuItem);

		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("S2G_PanelSpecialsPosition"),
				getString(R.string.panelView_browseSpecials_text), R.drawable.brandable_icon_slider_browse_specials, MenuEnum.BROWSE_SPECIALS);
		menuItemsList.add(menuItem);

		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("S2G_PanelMyListsPosition"),
				getString(R.string.panelView_myLists_text), R.drawable.brandable_icon_slider_my_lists, MenuEnum.MY_LISTS);
		menuItemsList.add(menuItem);

		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("S2G_PanelBrowseCategoriesPosition"),
				getString(R.string.panelView_browseCategories_text), R.drawable.brandable_icon_slider_browse_categories, MenuEnum.BROWSE_CATEGORIES);
		menuItemsList.add(menuItem);

		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("S2G_PanelCantFindItPosition"),
				getString(R.string.panelView_cantFindIt_text), R.drawable.brandable_icon_slider_cant_find_it, MenuEnum.CANT_FIND_IT);
		menuItemsList.add(menuItem);

		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("S2G_PanelManageOrdersPosition"),
				getString(R.string.panelView_manageOrders_text), R.drawable.brandable_icon_slider_manage_orders, MenuEnum.ORDERS);
		menuItemsList.add(menuItem);

		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("S2G_PanelStoreLocatorPosition"),
				getString(R.string.homeScreen_locator_text), R.drawable.brandable_icon_slider_s2g_store_locator, MenuEnum.LOCATOR_ITEM);
		menuItemsList.add(menuItem);

		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("S2G_PanelFeaturedPosition"),
				getString(R.string.panelView_featured_text), R.drawable.brandable_icon_slider_s2g_featured, MenuEnum.S2G_HOME_ITEM);
		menuItemsList.add(menuItem);
	}

	/**
	 * When the token is ready, the chain continues with the same twelve-URL check as onResume. If
	 * all URLs are stored, it resets the cart summary error counter to 3 and fetches the summary;
	 * otherwise it fetches the service URLs. The progress dialog stays up for the next step.
	 */
	private void handleCreateAuthorizationTokenSuccessResponse()
	{
		if ((!DataUtils.isNullOrEmpty(DataUtils.getUrlFromSharedPreferences("categories")))
				&& !DataUtils.isNullOrEmpty(DataUtils.getUrlFromSharedPreferences("categories.special"))
				&& !DataUtils.isNullOrEmpty(DataUtils.getUrlFromSharedPreferences("products.search"))
				&& !DataUtils.isNullOrEmpty(DataUtils.getUrlFromSharedPreferences("product.sku"))
				&& !DataUtils.isNullOrEmpty(DataUtils.getUrlFromSharedPreferences("products.suggest"))
				&& !DataUtils.isNullOrEmpty(DataUtils.getUrlFromSharedPreferences("cart"))
				&& !DataUtils.isNullOrEmpty(DataUtils.getUrlFromSharedPreferences("cart.merge"))
				&& !DataUtils.isNullOrEmpty(DataUtils.getUrlFromSharedPreferences("list.past-purchases"))
				&& !DataUtils.isNullOrEmpty(DataUtils.getUrlFromSharedPreferences("list.lists"))
				&& !DataUtils.isNullOrEmpty(DataUtils.getUrlFromSharedPreferences("orders"))
				&& !DataUtils.isNullOrEmpty(DataUtils.getUrlFromSharedPreferences("checkout"))
				&& !DataUtils.isNullOrEmpty(DataUtils.getUrlFromSharedPreferences("fulfillments")))
		{
			CartManager.getInstance().setCartSummaryCallsErrorCounter(3);
			ActivityUtil.showProgressDialog(baseActivity);
			CartManager.getInstance().getCartSummaryFromService(new Object[] { true });
		}
		else
		{
			ActivityUtil.showProgressDialog(baseActivity);
			ServicesApiEntryManager.getInstance().getServiceUrls(new Object[] { StoreManager.getInstance().getmCurrentStore(), true });
		}
	}
	
	/**
	 * A token failure ends the chain: progress is closed, and the alert shows the broadcast's
	 * message, or the entry-points text when none came.
	 */
	private void handleCreateAuthorizationTokenErrorResponse(Intent intent)
	{
		ActivityUtil.hideProgressDialog(baseActivity);
		ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");

		if (errorMessage == null)
		{
			errorMessage = new ErrorMessage();
			errorMessage.setText(getString(R.string.message_entryPoints));
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
		builder.setMessage(errorMessage.getText()).setCancelable(false).setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener()
		{
			// Confirming leaves shopping mode: OnShop2Grow is saved as false, the cart summary
			// timer is stopped and the Featured screen opens.
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
				ConfigurationManager.getInstance().setStateConfigValue("OnShop2Grow", Boolean.toString(false));
				ConfigurationManager.getInstance().saveStateConfig();
				CartManager.getInstance().stopGetCartSummaryTimer();
				ActivityUtil.navigate(baseActivity, Featured.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
			}
		});
		showAlertDialog(builder);
	}
	
	/**
	 * With the URLs stored, the chain's last step requests the cart summary under the progress
	 * dialog, which the cart summary handlers close.
	 */
	private void handleGetServiceUrlsSuccessResponse()
	{
		ActivityUtil.showProgressDialog(baseActivity);
		CartManager.getInstance().getCartSummaryFromService(new Object[] { true });
	}

	/**
	 * Handled like a token failure, with the same fallback text and the same exit to the Featured
	 * screen.
	 */
	private void handleGetServiceUrlsErrorResponse(Intent intent)
	{
		ActivityUtil.hideProgressDialog(baseActivity);
		ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");

		if (errorMessage == null)
		{
			errorMessage = new ErrorMessage();
			errorMessage.setText(getString(R.string.message_entryPoints));
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
		builder.setMessage(errorMessage.getText()).setCancelable(false).setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
				ConfigurationManager.getInstance().setStateConfigValue("OnShop2Grow", Boolean.toString(false));
				ConfigurationManager.getInstance().saveStateConfig();
				CartManager.getInstance().stopGetCartSummaryTimer();
				ActivityUtil.navigate(baseActivity, Featured.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
			}
		});
		showAlertDialog(builder);
	}

	/**
	 * The chain is finished: the cart row label is refreshed, the repeating cart summary timer is
	 * started and the progress dialog is closed.
	 */
	private void handleGetCartSummarySuccessResponse()
	{
		updateCartRowLabel();
		CartManager.getInstance().startGetCartSummaryTimer();
		ActivityUtil.hideProgressDialog(baseActivity);
	}

	/**
	 * The progress dialog is always closed, but the alert appears only when the
	 * cartSummaryErrorCounter extra is true; a missing extra reads as false.
	 */
	private void handleGetCartSummaryErrorResponse(Intent intent)
	{
		boolean showCartSummaryAlert = intent.getExtras().getBoolean("cartSummaryErrorCounter");
		ActivityUtil.hideProgressDialog(baseActivity);

		if (showCartSummaryAlert)
		{
			ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");

			if (errorMessage == null)
			{
				errorMessage = new ErrorMessage();
				errorMessage.setText(getString(R.string.message_cartSummaryError));
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
			builder.setMessage(errorMessage.getText()).setCancelable(false).setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.dismiss();
				}
			});
			showAlertDialog(builder);
		}
	}

	/**
	 * Request and result codes are not checked; any result carrying a BAR_CODE_TEXT extra is
	 * treated as a scan.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (intent != null && intent.hasExtra("BAR_CODE_TEXT"))
		{
			final String barcodeText = intent.getStringExtra("BAR_CODE_TEXT");

			// An invalid SKU gets an alert and no request.
			if (DisplayUtils.isSkuValid(barcodeText))
			{
				// The stored product.sku URL is passed through getValidServiceUrl. When it
				// contains ?isMember, it is split at its first ?, so base/?isMember=true with
				// barcode 123 becomes base/123?isMember=true.
				String url = DataUtils.getValidServiceUrl(DataUtils.getUrlFromSharedPreferences("product.sku"));

				// The barcode goes before the query string, if there is one
				if (url.contains("?isMember"))
					url = url.substring(0, url.indexOf("?")) + barcodeText + url.substring(url.indexOf("?"), url.length());
				else
					url += barcodeText;

				searchProductBySku(url);
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
				builder.setMessage(getString(R.string.message_invalidSKU)).setCancelable(false)
						.setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.dismiss();
							}
						});
				showAlertDialog(builder);
			}
		}
	}

	/**
	 * Saves the URL for the retry button, shows progress and requests the product details; the
	 * outcome arrives as the SKU ready or error broadcast.
	 */
	private void searchProductBySku(String url)
	{
		getProductsURL = url;
		ActivityUtil.showProgressDialog(baseActivity);
		ProductManager.getInstance().getProductDetails(new Object[] { url, "application/vnd.altario.grocery-item+json", true });
	}
					
	/**
	 * Shows one alert at a time: while an alert is showing, a new builder is dropped, not queued.
	 */
	private void showAlertDialog(AlertDialog.Builder builder)
	{
		if (!alertDialog.isShowing())
		{
			alertDialog = builder.create();
			alertDialog.show();
		}
	}

	/**
	 * Any non-null requiresAuthentication extra opens SignIn; without it, a generic connection
	 * error alert is shown. Progress is closed in both cases.
	 */
	private void handleAuthenticationRequiredResponse(Intent intent)
	{
		ActivityUtil.hideProgressDialog(baseActivity);
		Object object = intent.getExtras().getSerializable("requiresAuthentication");

		if (object != null)
			ActivityUtil.navigate(baseActivity, SignIn.class, false, R.anim.slide_in_bottom, R.anim.no_slide, true);
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
			builder.setMessage(getString(R.string.message_genericConnectionError)).setCancelable(false).setPositiveButton(getString(R.string.alert_ok), null);
			showAlertDialog(builder);
		}
	}

	/**
	 * Closes progress and opens product details with ProductDetailsBySku as its content mode.
	 */
	private void handleSearchProductBySkuSuccessResponse()
	{
		Bundle bundle = new Bundle();
		bundle.putString("ActivityContent", "ProductDetailsBySku");
		ActivityUtil.hideProgressDialog(baseActivity);
		ActivityUtil.navigate(baseActivity, ProductDetailsFragmentActivity.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left, true);
	}
	
	private void handleSearchProductBySkuErrorResponse(Intent intent)
	{
		// The code defaults to -1 when the extra is absent, so only an explicit 404 takes the
		// no-match path.
		int code = intent.getIntExtra("Error code", -1);
		ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
		ActivityUtil.hideProgressDialog(baseActivity);
		// For no match, the alert offers to scan again, relaunching the scanner with request code
		// 0 so its result returns to onActivityResult.
		if (code == 404)
		{
			if (errorMessage == null)
			{
				errorMessage = new ErrorMessage();
				errorMessage.setText(getString(R.string.mcSearchController_noMatchAlert_message));
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
			builder.setMessage(errorMessage.getText()).setCancelable(false)
					.setTitle(getString(R.string.mcSearchController_noMatchAlert_title)).setPositiveButton(getString(R.string.alert_cancel), null)
					.setNegativeButton(getString(R.string.mcSearchController_noMatchAlert_scanOtherButton_title), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							Intent intent = new Intent("ro.dralato.android.SCAN");
							startActivityForResult(intent, 0);
						}
					});
			showAlertDialog(builder);
		}
		else
		{
			// Other failures show the broadcast's message or a generic connection error, and the
			// retry button repeats the lookup for getProductsURL under a new progress dialog.
			if (errorMessage == null)
			{
				errorMessage = new ErrorMessage();
				errorMessage.setText(getString(R.string.message_genericConnectionError));
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
			builder.setMessage(errorMessage.getText()).setCancelable(false).setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					ActivityUtil.showProgressDialog(baseActivity);
					ProductManager.getInstance().getProductDetails(new Object[] { getProductsURL, "application/vnd.altario.grocery-item+json", true });
				}
			}).setNegativeButton(getString(R.string.alert_cancel), null);
			showAlertDialog(builder);
		}
	}
	
	/**
	 * The cart total is appended after two spaces only when a cart, its summary and a non-empty
	 * total all exist; otherwise the label keeps whatever text it had.
	 */
	private void updateCartRowLabel()
	{
		if (CartManager.getInstance().getCart() != null && CartManager.getInstance().getCart().getCartSummary() != null
				&& !DataUtils.isNullOrEmpty(CartManager.getInstance().getCart().getCartSummary().getTotalPrice()))
		{
			rowCartText.setText(getString(R.string.panelView_cart_text) + "  " + CartManager.getInstance().getCart().getCartSummary().getTotalPrice());
		}
	}
}
