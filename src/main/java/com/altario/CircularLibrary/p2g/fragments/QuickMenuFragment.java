/*
 * Builds a vertical quick menu from configured entries and sends each tap to the matching screen,
 * dialog or external app. createItemList fills the inherited menuItemsList from retailer position
 * keys, and adds some entries only when app config flags allow them. onCreateView sorts that list,
 * makes a row for each item whose position isn't 0, and registers this fragment as the row's click
 * listener. onClick reads the GenericMenuItem stored on the row and switches on its MenuEnum. The
 * S2G branch runs a fixed chain of checks on sign-in, current store, sister store and a
 * state-config counter. It works through the shared StoreManager, SignInManager and
 * ConfigurationManager singletons, and writes to them.
 */
package com.altario.CircularLibrary.p2g.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.BrowserEnum;
import com.altario.CircularData.p2g.data.GenericMenuItem;
import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.common.activities.Main;
import com.altario.CircularLibrary.common.fragments.BaseMenuFragment;
import com.altario.CircularLibrary.p2g.activities.Browser;
import com.altario.CircularLibrary.p2g.activities.CircularPageView;
import com.altario.CircularLibrary.p2g.activities.CouponListing;
import com.altario.CircularLibrary.p2g.activities.Featured;
import com.altario.CircularLibrary.p2g.activities.RecipesCategories;
import com.altario.CircularLibrary.p2g.business.SignInManager;
import com.altario.CircularLibrary.p2g.business.StoreManager;
import com.altario.CircularLibrary.s2g.activities.S2GFeatured;
import com.altario.CircularLibrary.s2g.activities.SignIn;
import com.altario.CircularLibrary.s2g.activities.StoreLocator;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.ArrayList;

public class QuickMenuFragment extends BaseMenuFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// assign the content view
		LinearLayout mQuickMenuLayout = (LinearLayout) inflater.inflate(R.layout.p2g_quick_menu, container, false);

		// Every row is full width, and its height is the nav_bar_height integer resource, which
		// LayoutParams reads as pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getResources().getInteger(R.integer.nav_bar_height));

		// The list must be rebuilt and sorted before the loop, because the loop adds rows in list
		// order.
		createItemList();
		sortMenuItemsByPosition(menuItemsList);
		for (GenericMenuItem mItem : menuItemsList) {
			// Items at position 0 get no row, so a retailer can hide an entry by setting its
			// position to 0.
			if (mItem.getPosition() != 0) {
				int color = getResources().getColor(R.color.black);
				View view = createMenuRowViewFromItem(mItem, inflater, color);
				view.setOnClickListener(this);
				// add the tile to the layout
				mQuickMenuLayout.addView(view, params);
				// Each row is also kept in the inherited tileViewsList, next to the layout that
				// shows it.
				tileViewsList.add(view);
			}
		}
		return mQuickMenuLayout;
	}

	private void createItemList() {
		// A fresh list on every call keeps entries from piling up when the view is created again.
		menuItemsList = new ArrayList<GenericMenuItem>();
		GenericMenuItem menuItem = mapMenuEntry(configurationManager
				.getRetailerConfigValueForKey("Home_P2G_CouponsPosition"),
				getString(R.string.homeScreen_coupons_text),
				R.drawable.brandable_icon_main_coupons, MenuEnum.COUPONS_ITEM);
		menuItemsList.add(menuItem);

		menuItem = mapMenuEntry(configurationManager
				.getRetailerConfigValueForKey("Home_P2G_SpecialsPosition"),
				getString(R.string.homeScreen_specials_text),
				R.drawable.brandable_icon_main_weekly_ad,
				MenuEnum.SPECIAL_ITEM);
		menuItemsList.add(menuItem);

		menuItem = mapMenuEntry(configurationManager
				.getRetailerConfigValueForKey("Home_P2G_RecipesPosition"),
				getString(R.string.homeScreen_recipes_text),
				R.drawable.brandable_icon_main_recipes, MenuEnum.RECIPES_ITEM);
		menuItemsList.add(menuItem);

		menuItem = mapMenuEntry(
				configurationManager
						.getRetailerConfigValueForKey("Home_P2G_ShoppingListPosition"),
				getString(R.string.homeScreen_shoppingList_test_simple),
				R.drawable.brandable_icon_main_shopping_list,
				MenuEnum.SHOPPING_LIST_ITEM);
		menuItemsList.add(menuItem);

		menuItem = mapMenuEntry(configurationManager
				.getRetailerConfigValueForKey("Home_P2G_StoreLocatorPosition"),
				getString(R.string.homeScreen_locator_text),
				R.drawable.brandable_icon_quickmenu_store_locator,
				MenuEnum.LOCATOR_ITEM);
		menuItemsList.add(menuItem);

		// The entry is added only when MediaFacebookURL is neither null nor empty.
		if (!DataUtils.isNullOrEmpty(ConfigurationManager
				.getInstance()
				.getAppConfigValueForKey("MediaFacebookURL"))) {
			menuItem = mapMenuEntry(configurationManager
					.getRetailerConfigValueForKey("Home_P2G_FacebookPosition"),
					getString(R.string.homeScreen_facebook_text),
					R.drawable.brandable_icon_main_facebook,
					MenuEnum.FACEBOOK_LIKE_ITEM);
			menuItemsList.add(menuItem);
		}
		
		// The match ignores case, so "TRUE" or "true" adds the entry and any other value leaves it
		// out.
		if (ConfigurationManager
				.getInstance()
				.getAppConfigValueForKey("FeatureFoursquareEnabled")
				.equalsIgnoreCase(Boolean.toString(Boolean.TRUE))) {
			menuItem = mapMenuEntry(configurationManager
					.getRetailerConfigValueForKey("Home_P2G_FourSquarePosition"),
					getString(R.string.homeScreen_foursquare_text),
					R.drawable.brandable_icon_main_foursquare,
					MenuEnum.FOURSQUARE_ITEM);
			menuItemsList.add(menuItem);
		}

		// The entry is added only when DisableS2G equals "false", ignoring case. Any other value,
		// including an empty one, hides it.
		if (ConfigurationManager
				.getInstance()
				.getAppConfigValueForKey("DisableS2G")
				.equalsIgnoreCase(Boolean.toString(Boolean.FALSE))) {
			menuItem = mapMenuEntry(configurationManager
					.getRetailerConfigValueForKey("Home_P2G_ShopOnlinePosition"),
					getString(R.string.homeScreen_shop2G_text),
					R.drawable.brandable_icon_slider_s2g_cart,
					MenuEnum.S2G_ITEM);
			menuItemsList.add(menuItem);
		}
	}

	@Override
	public void onClick(View view) {
		// The base class handles the click first. Only views with the slide_menu_row_layout id are
		// dispatched here, and their tag must hold a GenericMenuItem.
		super.onClick(view);
		if (view.getId() == R.id.slide_menu_row_layout) {
			GenericMenuItem clickedItem = (GenericMenuItem) view.getTag();
			MenuEnum menuTag = clickedItem.getTag();
			Bundle bundle;
			// The event is logged with the item's text before the switch, so it is recorded for
			// every row tap, including taps on tags the switch ignores.
			GAUtils.trackEvent("Quick Links",
					clickedItem.getText(), "", -1L);
			switch (menuTag) {
			case COUPONS_ITEM:
				ActivityUtil.navigate(baseActivity, CouponListing.class, false,
						R.anim.slide_in_right, R.anim.slide_out_left, true);
				break;
			case SHOPPING_LIST_ITEM:
				((Main)getActivity()).checkShoppingListAvailability();
				break;
			case LOCATOR_ITEM:
				ActivityUtil.navigate(baseActivity, StoreLocator.class, false,
						R.anim.slide_in_right, R.anim.slide_out_left, true);
				break;
			case SPECIAL_ITEM:
				// With no store selected, CircularPageView is recorded as the activity to resume,
				// and the select-store alert is shown instead of navigating.
				if (StoreManager.getInstance().getmCurrentStore() == null) {
					StoreManager.getInstance().setActivityToBeResumed(
							CircularPageView.class);
					baseActivity.showPleaseSelectStoreAlert();
				} else {
					ActivityUtil.navigate(baseActivity,
							CircularPageView.class, false,
							R.anim.slide_in_right, R.anim.slide_out_left, true);
				}
				break;
			case RECIPES_ITEM:
				bundle = new Bundle();
				bundle.putInt("SCREEN_ID", 1);
				ActivityUtil.navigate(baseActivity,
						RecipesCategories.class, false, bundle,
						R.anim.slide_in_right, R.anim.slide_out_left, true);
				break;
			case FOURSQUARE_ITEM:
				// getLaunchIntentForPackage returns null when the package isn't installed. In that
				// case the store listing is opened through a market URI, and the web URL is the
				// fallback if no app handles that URI.
				Intent fsIntent = baseActivity.getPackageManager()
						.getLaunchIntentForPackage(
								"com.joelapenna.foursquared");
				if (fsIntent == null) {
					try {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.joelapenna.foursquared")));
					} catch (ActivityNotFoundException e) {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id=com.joelapenna.foursquared")));
					}
				} else {
					startActivity(fsIntent);
				}
				break;
			case FACEBOOK_LIKE_ITEM:
				bundle = new Bundle();
				bundle.putSerializable("browser.Page",
						BrowserEnum.FACEBOOK_ITEM);
				ActivityUtil.navigate(baseActivity, Browser.class,
						false, bundle, R.anim.slide_in_right,R.anim.slide_out_left);
				break;
			case S2G_ITEM:
				// Featured is recorded as the activity to resume before any check, so every S2G
				// path below leaves it set.
				StoreManager.getInstance().setActivityToBeResumed(
						Featured.class);
				AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
				// Non-cancelable, so every dialog built from this builder can close only through
				// its buttons.
				builder.setCancelable(false);
				// The checks run in order: not signed in with no store, not signed in, no store, a
				// sister store, no S2G, the counter, then direct entry. Each break leaves the
				// switch, so only the first matching case acts.
				if(StoreManager.getInstance().getmCurrentStore() == null && !SignInManager.getInstance().isUserSignedIn()){
					builder.setMessage(R.string.signInAlert_shoppingList_noStore)
					.setPositiveButton(
							res.getString(R.string.alert_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int id) {
								// redirect to sign in page
								SignInManager.getInstance().setFromSignIn(true);
								SignInManager.getInstance().setActionWithSignIn(MenuEnum.S2G_ITEM);
								SignInManager.getInstance().setLaunchedFromMenu(false);
								Bundle bundle = new Bundle();
								// true here because no store is selected yet. The signed-out
								// branch that has a store passes false.
								bundle.putBoolean(
										"StoreLocator", true);
								ActivityUtil
								.navigate(
										baseActivity,
										SignIn.class,
										false,
										bundle,
										R.anim.slide_in_bottom,
										R.anim.no_slide,true);
								}
							}).setNegativeButton(
									res.getString(R.string.alert_cancel), null);
									builder.create().show();
									break;
				}
				if (!(SignInManager.getInstance().isUserSignedIn())) {
					builder.setMessage(R.string.signInAlert_shoppingList_withStore)
					.setPositiveButton(
							res.getString(R.string.alert_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int id) {
								// redirect to sign in page
								SignInManager.getInstance().setFromSignIn(true);
								SignInManager.getInstance().setActionWithSignIn(MenuEnum.S2G_ITEM);
								SignInManager.getInstance().setLaunchedFromMenu(false);
								Bundle bundle = new Bundle();
								bundle.putBoolean(
										"StoreLocator", false);
								ActivityUtil
								.navigate(
										baseActivity,
										SignIn.class,
										false,
										bundle,
										R.anim.slide_in_bottom,
										R.anim.no_slide,true);
								}
							}).setNegativeButton(
									res.getString(R.string.alert_cancel), null);
									builder.create().show();
									break;
				}
				// Reached only when the user is signed in. With no store, the locator button
				// records S2G_ITEM as the pending action before opening StoreLocator.
				if (StoreManager.getInstance().getmCurrentStore() == null) {
					builder.setMessage(R.string.message_storeNeededForS2G);
					builder.setPositiveButton(R.string.alert_storeLocator, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							SignInManager.getInstance().setActionWithSignIn(MenuEnum.S2G_ITEM);
							ActivityUtil.navigate(baseActivity,
									StoreLocator.class, false,
									R.anim.slide_in_right, R.anim.slide_out_left);
						}
					});
					builder.setNegativeButton(R.string.alert_cancel, null);
					builder.setCancelable(false);
					builder.create().show();
					break;
				} else if (!StoreManager.getInstance().getmCurrentStore()
						.hasS2G() && StoreManager.getInstance().getmCurrentStore().hasSisterStore()) {

					// The sister store's name fills both format arguments of the message.
					builder.setMessage(String.format(
							getString(R.string.message_sisterStoreChange),
							StoreManager.getInstance().getSisterStore()
									.getName(), StoreManager.getInstance()
									.getSisterStore().getName()))
							.setPositiveButton(
									res.getString(R.string.alert_yes),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											// On yes, OnShop2Grow, PseudoStoreId and StoreId are
											// switched to the sister store's values. All three are
											// set before one saveStateConfig call, so they are
											// saved together before S2GFeatured opens.
											ConfigurationManager
													.getInstance()
													.setStateConfigValue(
															"OnShop2Grow",
															Boolean.toString(Boolean.TRUE));
											
											ConfigurationManager
											.getInstance()
											.setStateConfigValue(
													"PseudoStoreId",
													StoreManager.getInstance().getmCurrentStore().getSisterStorePseudoId());
											
											
											ConfigurationManager
											.getInstance()
											.setStateConfigValue(
													"StoreId",
													StoreManager.getInstance().getmCurrentStore().getSisterStoreId());
											ConfigurationManager
											.getInstance()
											.saveStateConfig();
											
											Bundle bundle = new Bundle();
											bundle.putBoolean(
													"menuVisible",
													true);
											ActivityUtil
													.navigate(
															baseActivity,
															S2GFeatured.class,
															false,
															bundle,
															R.anim.slide_in_right,
															R.anim.slide_out_left);
										}
									})
							.setNegativeButton(res.getString(R.string.alert_no),
									null);
					builder.show();
					break;						
				
				} else if (!StoreManager.getInstance().getmCurrentStore()
						.hasS2G()) {
					// The current store has no S2G and no sister store, so the only choice offered
					// is the store locator.
					builder.setMessage(
							getString(R.string.message_storeDoesntSupportS2G))
							.setPositiveButton(
									res.getString(R.string.alert_storeLocator),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											SignInManager.getInstance().setActionWithSignIn(MenuEnum.S2G_ITEM);
											ActivityUtil.navigate(baseActivity,
													StoreLocator.class, false,
													R.anim.slide_in_right,
													R.anim.slide_out_left);
										}
									})
							.setNegativeButton(res.getString(R.string.alert_cancel),
									null);

					builder.show();
					break;
				} else if (Integer.parseInt(ConfigurationManager.getInstance()
						.getStateConfigValueForKey("S2GAlertMessageCounter")) <= 4) {
					ConfigurationManager
							.getInstance()
							.setStateConfigValue("S2GAlertMessageCounter",
									Integer.toString(Integer
											.parseInt(ConfigurationManager
													.getInstance()
													.getStateConfigValueForKey(
															"S2GAlertMessageCounter")) + 1));
					builder.setMessage(getString(R.string.message_enterS2GSection))
							.setPositiveButton(
									res.getString(R.string.alert_yes),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											ConfigurationManager
													.getInstance()
													.setStateConfigValue(
															"OnShop2Grow",
															Boolean.toString(Boolean.TRUE));
											ConfigurationManager
													.getInstance()
													.saveStateConfig();
											Bundle bundle = new Bundle();
											bundle.putBoolean(
													"menuVisible",
													true);
											ActivityUtil
													.navigate(
															baseActivity,
															S2GFeatured.class,
															false,
															bundle,
															R.anim.slide_in_right,
															R.anim.slide_out_left);
										}
									})
							.setNegativeButton(res.getString(R.string.alert_no),
									null);

					builder.show();
					break;
				} else {
					// The counter has passed 4, so the confirmation is skipped and S2GFeatured
					// opens straight away with OnShop2Grow saved as true.
					ConfigurationManager.getInstance().setStateConfigValue(
							"OnShop2Grow", Boolean.toString(Boolean.TRUE));
					ConfigurationManager.getInstance().saveStateConfig();
					bundle = new Bundle();
					bundle.putBoolean(
							"menuVisible",
							true);
					ActivityUtil.navigate(baseActivity, S2GFeatured.class,
							false, bundle, R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
				break;
			default:
				break;
			}
		}
	}

}
