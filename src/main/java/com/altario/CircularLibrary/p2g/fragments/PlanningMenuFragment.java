/*
 * Builds the planning section's slide-out navigation menu and routes taps on its rows to screens,
 * external apps or dialogs. onCreateView clears the OnShop2Grow flag, then fills menuItemsList
 * through createItemsList. It sorts that list by position and inflates one row per item whose
 * position is not 0. Each row is recorded in tileViewsList. The fields menuItemsList,
 * tileViewsList, tile, fragmentRootView, res, baseActivity and configurationManager are not
 * declared here, so they come from BaseMenuFragment. onClick and updateShoppingListCount both read
 * a row's view tag as its GenericMenuItem, so both lists must be filled in onCreateView before
 * either method runs.
 */
package com.altario.CircularLibrary.p2g.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.BrowserEnum;
import com.altario.CircularData.p2g.data.GenericMenuItem;
import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.common.activities.Main;
import com.altario.CircularLibrary.common.fragments.BaseMenuFragment;
import com.altario.CircularLibrary.p2g.activities.About;
import com.altario.CircularLibrary.p2g.activities.Browser;
import com.altario.CircularLibrary.p2g.activities.CircularPageView;
import com.altario.CircularLibrary.p2g.activities.CouponListing;
import com.altario.CircularLibrary.p2g.activities.Featured;
import com.altario.CircularLibrary.p2g.activities.FlyBuys;
import com.altario.CircularLibrary.p2g.activities.FsnBarcode;
import com.altario.CircularLibrary.p2g.activities.OAuth;
import com.altario.CircularLibrary.p2g.activities.RecipesCategories;
import com.altario.CircularLibrary.p2g.activities.RewardsPoints;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.p2g.business.ShoppingListManager;
import com.altario.CircularLibrary.p2g.business.SignInManager;
import com.altario.CircularLibrary.p2g.business.StoreManager;
import com.altario.CircularLibrary.s2g.activities.S2GFeatured;
import com.altario.CircularLibrary.s2g.activities.SignIn;
import com.altario.CircularLibrary.s2g.activities.StoreLocator;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.ArrayList;

/**
 * Menu fragment whose rows are described by GenericMenuItem entries built from retailer and app
 * configuration and dispatched by their MenuEnum tag.
 */
public class PlanningMenuFragment extends BaseMenuFragment {

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// Each time the menu view is created, the stored OnShop2Grow flag is reset to "false" and
		// saved. Only the S2G branches of onClick set it back to "true", just before they open
		// S2GFeatured.
		ConfigurationManager.getInstance().setStateConfigValue("OnShop2Grow", Boolean.toString(Boolean.FALSE));
		ConfigurationManager.getInstance().saveStateConfig();

		// attachToRoot is false because the framework attaches the view that onCreateView returns;
		// attaching it here as well would add it twice.
		fragmentRootView = inflater.inflate(R.layout.p2g_planning_menu, container, false);

		final LinearLayout planningMainLayout = (LinearLayout) fragmentRootView.findViewById(R.id.planning_fragment_main_layout);

		// Every row fills the parent's width. Its height comes from the integer resource
		// nav_bar_height, which LayoutParams reads as pixels.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, res.getInteger(R.integer.nav_bar_height));
		// The list has to be built before it is sorted, and row order on screen follows the sorted
		// order.
		createItemsList();
		sortMenuItemsByPosition(menuItemsList);
		for (final GenericMenuItem menuItem : menuItemsList) {
			// Position 0 hides an entry. The item stays in menuItemsList and gets no row, so
			// updateShoppingListCount can still change its text but finds no view to update.
			if (menuItem.getPosition() != 0) {
				final int color1 = res.getColor(R.color.white);
				final View menuView = createMenuRowViewFromItem(menuItem, inflater, color1);

				menuView.setOnClickListener(this);
				planningMainLayout.addView(menuView, params);
				// Rows are kept so that updateShoppingListCount can later find the shopping list
				// row by its tag.
				tileViewsList.add(menuView);

				// The sign-in row is kept in tile. createItemsList adds that item only for a
				// signed-out user, so tile is assigned only in that case.
				if (menuItem.getTag() == MenuEnum.SIGN_IN_ITEM) {
					tile = menuView;
				}
			}
		}
		// Writes the current shopping list count into the freshly built row.
		updateShoppingListCount();

		return fragmentRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The header text is refreshed on every resume, so a store chosen on another screen shows
		// here when the user returns.
		final TextView menuItemTextView = (TextView) fragmentRootView.findViewById(R.id.slide_menu_store_name_text);
		if (StoreManager.getInstance().getmCurrentStore() != null) {
			menuItemTextView.setText(StoreManager.getInstance().getmCurrentStore().getName());
		} else {
			menuItemTextView.setText(res.getString(R.string.welcome_welcomeLabel_text));
		}
		// The shopping list count is refreshed again on resume, because it may have changed while
		// the fragment was hidden.
		updateShoppingListCount();
	}

	@Override
	public void onClick(final View v) {
		super.onClick(v);
		// Only menu rows are dispatched here; any other clicked view is handled by the superclass
		// call alone.
		if (v.getId() == R.id.slide_menu_row_layout) {
			final GenericMenuItem menuItem = (GenericMenuItem) v.getTag();
			final MenuEnum menuTag = menuItem.getTag();

			// Every row tap is tracked under the "Slideout Navigation" category, using the row's
			// label as the action and -1 as the value.
			GAUtils.trackEvent("Slideout Navigation", menuItem.getText(), "", -1L);

			switch (menuTag) {
			case HOME_ITEM:
				ActivityUtil.navigate(baseActivity, Featured.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
				break;
			case SHOPPING_LIST_ITEM:
				((Main) getActivity()).checkShoppingListAvailability();
				break;
			// The resume target is set before either branch. If the user is signed in with no
			// store, the store-selection alert appears and RewardsPoints is remembered as the
			// screen to resume. A signed-out user goes straight to RewardsPoints even without a
			// store.
			case YOUR_POINTS_ITEM:
				StoreManager.getInstance().setActivityToBeResumed(RewardsPoints.class);
				if (StoreManager.getInstance().getmCurrentStore() == null && SignInManager.getInstance().isUserSignedIn()) {
					baseActivity.showPleaseSelectStoreAlert();

				} else {
					ActivityUtil.navigate(baseActivity, RewardsPoints.class, false, R.anim.slide_in_right, R.anim.slide_out_left, true);
				}
				break;
			case COUPONS_ITEM:
				ActivityUtil.navigate(baseActivity, CouponListing.class, false, R.anim.slide_in_right, R.anim.slide_out_left, true);
				break;
			case SPECIAL_ITEM:
				// The circular needs a store. Without one, CircularPageView is remembered as the
				// resume target and the store alert is shown instead of navigating.
				if (StoreManager.getInstance().getmCurrentStore() == null) {
					StoreManager.getInstance().setActivityToBeResumed(CircularPageView.class);
					baseActivity.showPleaseSelectStoreAlert();
				} else {
					ActivityUtil.navigate(baseActivity, CircularPageView.class, false, R.anim.slide_in_right, R.anim.slide_out_left, true);
				}
				break;
			case RECIPES_ITEM:
				final Bundle startingState = new Bundle();
				// RecipesCategories receives SCREEN_ID 1 as its starting state.
				startingState.putInt("SCREEN_ID", 1);
				ActivityUtil.navigate(baseActivity, RecipesCategories.class, false, startingState, R.anim.slide_in_right, R.anim.slide_out_left, true);
				break;
			case FOURSQUARE_ITEM:
				GAUtils.trackPage("/general/foursquare/");
				final Intent intent = baseActivity.getPackageManager().getLaunchIntentForPackage("com.joelapenna.foursquared");
				if (intent == null) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.joelapenna.foursquared")));
					} catch (final ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.joelapenna.foursquared")));
					}
				} else {
					startActivity(intent);
				}
				break;
			case WRITE_A_REVIEW:
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
				} catch (final ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
				}
				break;
			case TY_CARD_ITEM:
				// A non-empty UserFSN value in the state config means the card barcode can be
				// shown directly. Otherwise the user is asked to sign in first.
				if (!DataUtils.isNullOrEmpty(ConfigurationManager.getInstance().getStateConfigValueForKey("UserFSN"))) {
					ActivityUtil.navigate(baseActivity, FsnBarcode.class, false, R.anim.slide_in_right, R.anim.slide_out_left, true);
				} else {
					final AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
					builder.setCancelable(false);
					builder.setMessage(R.string.signInAlert_card).setPositiveButton(res.getString(R.string.alert_signIn), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							// Before SignIn opens, the resume target and the sign-in flags are
							// recorded, so the sign-in flow can carry on to FsnBarcode for the
							// TY_CARD_ITEM action.
							StoreManager.getInstance().setActivityToBeResumed(FsnBarcode.class);
							SignInManager.getInstance().setFromSignIn(true);
							SignInManager.getInstance().setActionWithSignIn(MenuEnum.TY_CARD_ITEM);
							SignInManager.getInstance().setLaunchedFromMenu(false);
							ActivityUtil.navigate(baseActivity, SignIn.class, false, R.anim.slide_in_bottom, R.anim.no_slide, true);

						}
					}).setNegativeButton(res.getString(R.string.alert_cancel), null).show();
				}
				break;
			case FACEBOOK_LIKE_ITEM:
				final Bundle bundle = new Bundle();
				bundle.putSerializable("browser.Page", BrowserEnum.FACEBOOK_ITEM);
				ActivityUtil.navigate(baseActivity, Browser.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left, true);
				break;
			case TWITTER_ITEM:
				final Bundle bundleTwitter = new Bundle();
				bundleTwitter.putSerializable("browser.Page", BrowserEnum.TWITTER_ITEM);
				ActivityUtil.navigate(baseActivity, Browser.class, false, bundleTwitter, R.anim.slide_in_right, R.anim.slide_out_left, true);
				break;
			case LOCATOR_ITEM:
				ActivityUtil.navigate(baseActivity, StoreLocator.class, false, R.anim.slide_in_right, R.anim.slide_out_left, true);
				break;
			case ABOUT_ITEM:
				ActivityUtil.navigate(baseActivity, About.class, false, R.anim.slide_in_right, R.anim.slide_out_left, true);
				break;
			case FLYBUYS_ITEM:
				// The OAuth screen opens only when both the access token and the refresh token are
				// empty. If either one is present, FlyBuys opens directly.
				if (DataUtils.isNullOrEmpty(ConfigurationManager.getInstance().getStateConfigValueForKey("OAuthAccessToken")) && DataUtils.isNullOrEmpty(ConfigurationManager.getInstance().getStateConfigValueForKey("OAuthRefreshToken"))) {
					ActivityUtil.navigate(baseActivity, OAuth.class, false, R.anim.slide_in_right, R.anim.slide_out_left, true);
				} else {
					ActivityUtil.navigate(baseActivity, FlyBuys.class, false, R.anim.slide_in_right, R.anim.slide_out_left, true);
				}
				break;
			case S2G_ITEM:
				// The checks below run in a fixed order: no store and signed out, then signed out
				// with a store, then signed in with no store, then a store without S2G that has a
				// sister store, then a store without S2G, and finally entry. Each later check
				// relies on the earlier ones having failed. For example, getmCurrentStore() is
				// only dereferenced after the null-store cases are ruled out.
				StoreManager.getInstance().setActivityToBeResumed(Featured.class);

				final AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);

				builder.setCancelable(false);
				if (StoreManager.getInstance().getmCurrentStore() == null && !SignInManager.getInstance().isUserSignedIn()) {
					builder.setMessage(R.string.signInAlert_shoppingList_noStore).setPositiveButton(res.getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							SignInManager.getInstance().setFromSignIn(true);
							SignInManager.getInstance().setActionWithSignIn(MenuEnum.S2G_ITEM);
							SignInManager.getInstance().setLaunchedFromMenu(false);
							final Bundle bundle = new Bundle();
							// true tells SignIn that a store must also be picked, because this
							// branch is reached with no current store.
							bundle.putBoolean("StoreLocator", true);
							ActivityUtil.navigate(baseActivity, SignIn.class, false, bundle, R.anim.slide_in_bottom, R.anim.no_slide, true);
						}
					}).setNegativeButton(res.getString(R.string.alert_cancel), null);
					builder.create().show();
				} else if (!SignInManager.getInstance().isUserSignedIn()) {
					builder.setMessage(R.string.signInAlert_shoppingList_withStore).setPositiveButton(res.getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							SignInManager.getInstance().setFromSignIn(true);
							SignInManager.getInstance().setActionWithSignIn(MenuEnum.S2G_ITEM);
							SignInManager.getInstance().setLaunchedFromMenu(false);
							final Bundle bundle = new Bundle();
							// false here, because a current store already exists and only sign-in
							// is missing.
							bundle.putBoolean("StoreLocator", false);
							ActivityUtil.navigate(baseActivity, SignIn.class, false, bundle, R.anim.slide_in_bottom, R.anim.no_slide, true);
						}
					}).setNegativeButton(res.getString(R.string.alert_cancel), null);
					builder.create().show();
				} else if (StoreManager.getInstance().getmCurrentStore() == null) {
					builder.setMessage(R.string.message_storeNeededForS2G);
					builder.setPositiveButton(R.string.alert_storeLocator, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							// The S2G action is recorded before StoreLocator opens, so picking a
							// store can resume the Shop2Go entry.
							SignInManager.getInstance().setActionWithSignIn(MenuEnum.S2G_ITEM);
							ActivityUtil.navigate(baseActivity, StoreLocator.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
						}

					});
					builder.setNegativeButton(R.string.alert_cancel, null);
					builder.setCancelable(false);
					builder.create().show();
				} else if (!StoreManager.getInstance().getmCurrentStore().hasS2G() && StoreManager.getInstance().getmCurrentStore().hasSisterStore()) {
					// The message is formatted with the sister store's name in both of its
					// placeholders.
					builder.setMessage(String.format((getString(R.string.message_sisterStoreChange)), StoreManager.getInstance().getSisterStore().getName(), StoreManager.getInstance().getSisterStore().getName())).setPositiveButton(res.getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							ConfigurationManager.getInstance().setStateConfigValue("OnShop2Grow", Boolean.toString(Boolean.TRUE));
							// Accepting switches the stored PseudoStoreId and StoreId to the
							// sister store's values, sets OnShop2Grow, and saves all of it before
							// S2GFeatured opens.
							ConfigurationManager.getInstance().setStateConfigValue("PseudoStoreId", StoreManager.getInstance().getmCurrentStore().getSisterStorePseudoId());
							ConfigurationManager.getInstance().setStateConfigValue("StoreId", StoreManager.getInstance().getmCurrentStore().getSisterStoreId());
							ConfigurationManager.getInstance().saveStateConfig();
							final Bundle bundle = new Bundle();
							bundle.putBoolean("menuVisible", true);
							ActivityUtil.navigate(baseActivity, S2GFeatured.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left, true);
						}
					}).setNegativeButton(res.getString(R.string.alert_no), null);
					builder.show();

				} else if (!StoreManager.getInstance().getmCurrentStore().hasS2G()) {

					builder.setMessage(getString(R.string.message_storeDoesntSupportS2G)).setPositiveButton(res.getString(R.string.alert_storeLocator), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							// The current store has no S2G and no sister store, so the only offer
							// is to pick another store in StoreLocator.
							SignInManager.getInstance().setActionWithSignIn(MenuEnum.S2G_ITEM);
							ActivityUtil.navigate(baseActivity, StoreLocator.class, false, R.anim.slide_in_right, R.anim.slide_out_left, true);
						}
					}).setNegativeButton(res.getString(R.string.alert_cancel), null);
					builder.show();
				} else {
					// The counter limits how often the entry prompt appears. It is shown while the
					// stored value is 4 or less, and each showing raises it by one. For example, a
					// stored "4" shows the prompt and stores "5", and the next tap then skips the
					// prompt.
					if (Integer.parseInt(ConfigurationManager.getInstance().getStateConfigValueForKey("S2GAlertMessageCounter")) <= 4) {
						ConfigurationManager.getInstance().setStateConfigValue("S2GAlertMessageCounter", Integer.toString(Integer.parseInt(ConfigurationManager.getInstance().getStateConfigValueForKey("S2GAlertMessageCounter")) + 1));
						builder.setMessage(getString(R.string.message_enterS2GSection)).setPositiveButton(res.getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int id) {
								ConfigurationManager.getInstance().setStateConfigValue("OnShop2Grow", Boolean.toString(Boolean.TRUE));
								ConfigurationManager.getInstance().saveStateConfig();
								final Bundle bundle = new Bundle();
								bundle.putBoolean("menuVisible", true);
								ActivityUtil.navigate(baseActivity, S2GFeatured.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left, true);
							}
						}).setNegativeButton(res.getString(R.string.alert_no), null);
						builder.show();

					} else {
						// Once the prompt limit is passed, the flag is set and saved and
						// S2GFeatured opens without asking.
						ConfigurationManager.getInstance().setStateConfigValue("OnShop2Grow", Boolean.toString(Boolean.TRUE));
						ConfigurationManager.getInstance().saveStateConfig();
						final Bundle s2gBundle = new Bundle();
						s2gBundle.putBoolean("menuVisible", true);
						ActivityUtil.navigate(baseActivity, S2GFeatured.class, false, s2gBundle, R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
				break;
			case SIGN_IN_ITEM:
				// Only this path marks sign-in as launched from the menu. The other sign-in paths
				// in this method set that flag to false.
				SignInManager.getInstance().setActionWithSignIn(MenuEnum.SIGN_IN_ITEM);
				SignInManager.getInstance().setLaunchedFromMenu(true);
				ActivityUtil.navigate(baseActivity, SignIn.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
				break;
			case PHARMACY_ITEM:
				// The pharmacy app's package name comes from app config. The same install-or-store
				// fallback used for Foursquare applies here.
				final Intent pharmintent = baseActivity.getPackageManager().getLaunchIntentForPackage(ConfigurationManager.getInstance().getAppConfigValueForKey("PharmacyIntentName"));
				if (pharmintent == null) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ConfigurationManager.getInstance().getAppConfigValueForKey("PharmacyIntentName"))));
					} catch (final ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + ConfigurationManager.getInstance().getAppConfigValueForKey("PharmacyIntentName"))));
					}
				} else {
					startActivity(pharmintent);
				}
				break;
			case CIRCULAR_PAGE_VIEW_ITEM:
				ActivityUtil.navigate(baseActivity, CircularPageView.class, false, R.anim.slide_in_right, R.anim.slide_out_left, true);
				break;
			case INSTAGRAM_ITEM:
				final Bundle instaBundle = new Bundle();
				instaBundle.putSerializable("browser.Page", BrowserEnum.INSTAGRAM_ITEM);
				ActivityUtil.navigate(baseActivity, Browser.class, false, instaBundle, R.anim.slide_in_right, R.anim.slide_out_left, true);
				break;
			case PINTEREST_ITEM:
				final Bundle pinterestBundle = new Bundle();
				pinterestBundle.putSerializable("browser.Page", BrowserEnum.PINTEREST_ITEM);
				ActivityUtil.navigate(baseActivity, Browser.class, false, pinterestBundle, R.anim.slide_in_right, R.anim.slide_out_left, true);
				break;
			case YOUTUBE_ITEM:
				final Bundle youtubeBundle = new Bundle();
				youtubeBundle.putSerializable("browser.Page", BrowserEnum.YOUTUBE_ITEM);
				ActivityUtil.navigate(baseActivity, Browser.class, false, youtubeBundle, R.anim.slide_in_right, R.anim.slide_out_left, true);
				break;
			case BLOG_ITEM:
				final Bundle marketMixxBundle = new Bundle();
				// The blog entry uses the BrowserEnum value MARKET_MIXX as the browser.Page extra.
				marketMixxBundle.putSerializable("browser.Page", BrowserEnum.MARKET_MIXX);
				ActivityUtil.navigate(baseActivity, Browser.class, true, marketMixxBundle, R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case TELL_FRIEND:
				final Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getResources().getString(R.string.more_friendEmail_title), getResources().getString(R.string.retailerConfig_chainName)));
				// The email body is HTML formatted with the chain name three times plus the
				// AppStoreLink value, and Html.fromHtml turns it into styled text for EXTRA_TEXT.
				emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String.format(getResources().getString(R.string.more_friendEmail_body), getResources().getString(R.string.retailerConfig_chainName), getResources().getString(R.string.retailerConfig_chainName), ConfigurationManager.getInstance().getAppConfigValueForKey("AppStoreLink"), getResources().getString(R.string.retailerConfig_chainName))));
				// The throwaway Exception is created only so that its first stack frame can supply
				// the line number and method name for the log entry.
				final Exception ex = new Exception();
				LogManager.getInstance().logInfo(getString(R.string.logMessage_270025), BusinessConstants.LGM_EVENT_MORE_PAGE_TELL_FRIEND_BUTTON_CLICKED, new StringBuffer(), ex.getStackTrace()[0].getLineNumber(), new StringBuffer(PlanningMenuFragment.class.getSimpleName()).append(" ").append(ex.getStackTrace()[0].getMethodName()), ConfigurationManager.getInstance().getAppConfigValueForKey("OptionsLoggingEnabled"));
				// queryIntentActivities checks whether any app can handle the send intent. If none
				// can, an alert with message_131 is shown instead of calling startActivity.
				if (!baseActivity.getPackageManager().queryIntentActivities(emailIntent, 0).isEmpty()) {
					startActivity(emailIntent);
				} else {
					final AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(baseActivity);
					myAlertDialog.setMessage(R.string.message_131);
					myAlertDialog.setPositiveButton(R.string.alert_ok, null);
					myAlertDialog.show();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each entry gets its position from a retailer config key through mapMenuEntry. Optional
	 * entries are added only when their gating config value is present, so the list length varies
	 * with configuration. The order of adds here does not decide row order, because onCreateView
	 * sorts the list afterwards.
	 */
	private void createItemsList() {
		menuItemsList = new ArrayList<GenericMenuItem>();
		GenericMenuItem menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("P2G_BtnFeaturedPosition"), getString(R.string.homeScreen_featured_text), R.drawable.brandable_icon_slider_featured, MenuEnum.HOME_ITEM);
		menuItemsList.add(menuItem);

		// The label is formatted with the shopping list count at build time.
		// updateShoppingListCount later rewrites it with the current count.
		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("P2G_BtnShoppingListPosition"), String.format(getString(R.string.homeScreen_shoppingList_text), Integer.toString(ShoppingListManager.getInstance().getShoppingListCount())), R.drawable.brandable_icon_slider_shopping_list, MenuEnum.SHOPPING_LIST_ITEM);
		menuItemsList.add(menuItem);

		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("P2G_BtnRewardsPointsPosition"), getString(R.string.homeScreen_rewards_text), R.drawable.branded_yourpoints_tile, MenuEnum.YOUR_POINTS_ITEM);
		menuItemsList.add(menuItem);

		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("P2G_BtnCouponsPosition"), getString(R.string.homeScreen_coupons_text), R.drawable.brandable_icon_slider_coupons, MenuEnum.COUPONS_ITEM);
		menuItemsList.add(menuItem);

		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("P2G_BtnCircularPosition"), getString(R.string.homeScreen_specials_text), R.drawable.brandable_icon_slider_weekly_ad, MenuEnum.SPECIAL_ITEM);
		menuItemsList.add(menuItem);

		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("P2G_BtnRecipesPosition"), getString(R.string.homeScreen_recipes_text), R.drawable.brandable_icon_slider_recipes, MenuEnum.RECIPES_ITEM);
		menuItemsList.add(menuItem);

		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("P2G_BtnBarcodePosition"), getString(R.string.homeScreen_barcode_text), R.drawable.brandable_icon_slider_price_plus_club_card, MenuEnum.TY_CARD_ITEM);
		menuItemsList.add(menuItem);

		// The Facebook entry exists only when MediaFacebookURL is non-empty. Instagram, Pinterest,
		// YouTube and the blog below follow the same rule with their own URL keys.
		if (!DataUtils.isNullOrEmpty(ConfigurationManager.getInstance().getAppConfigValueForKey("MediaFacebookURL"))) {
			menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("P2G_BtnFacebookPosition"), getString(R.string.homeScreen_facebook_text), R.drawable.brandable_icon_slider_facebook, MenuEnum.FACEBOOK_LIKE_ITEM);
			menuItemsList.add(menuItem);
		}

		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("P2G_BtnLocatorPosition"), getString(R.string.homeScreen_locator_text), R.drawable.brandable_icon_slider_store_locator, MenuEnum.LOCATOR_ITEM);
		menuItemsList.add(menuItem);

		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("P2G_BtnAboutPosition"), getString(R.string.aboutScreen_title), R.drawable.brandable_icon_slider_about, MenuEnum.ABOUT_ITEM);
		menuItemsList.add(menuItem);

		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("P2G_BtnTwitterPosition"), getString(R.string.homeScreen_twitter_text), R.drawable.brandable_icon_slider_twitter, MenuEnum.TWITTER_ITEM);
		menuItemsList.add(menuItem);

		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("P2G_BtnFlyBuysPosition"), getString(R.string.homeScreen_flyBuys_text), R.drawable.brandable_icon_slider_flybuys, MenuEnum.FLYBUYS_ITEM);
		menuItemsList.add(menuItem);

		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("P2G_BtnWriteReviewPosition"), getString(R.string.homeScreen_writeAReview_text), R.drawable.brandable_icon_slider_write_a_review, MenuEnum.WRITE_A_REVIEW);
		menuItemsList.add(menuItem);

		// The tell-a-friend entry is gated on its own position value rather than on a separate
		// feature key, so an empty position leaves it out entirely.
		final String configData = configurationManager.getRetailerConfigValueForKey("P2G_BtnTellFriendPosition");
		if (!DataUtils.isNullOrEmpty(configData)) {
			menuItem = mapMenuEntry(configData, getString(R.string.homeScreen_tellFriend_text), R.drawable.brandable_icon_slider_tell_a_friend, MenuEnum.TELL_FRIEND);
			menuItemsList.add(menuItem);
		}

		// The pharmacy entry appears only when a pharmacy package name is configured, because
		// onClick launches that package.
		if (!DataUtils.isNullOrEmpty(ConfigurationManager.getInstance().getAppConfigValueForKey("PharmacyIntentName"))) {
			menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("P2G_BtnPharmacyPosition"), getString(R.string.homeScreen_pharmacy_text), R.drawable.brandable_icon_slider_pharmacy, MenuEnum.PHARMACY_ITEM);
			menuItemsList.add(menuItem);
		}

		// The Foursquare entry appears only when the config value equals "true", ignoring case.
		if (ConfigurationManager.getInstance().getAppConfigValueForKey("FeatureFoursquareEnabled").equalsIgnoreCase(Boolean.toString(Boolean.TRUE))) {
			menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("P2G_BtnFourSquarePosition"), getString(R.string.homeScreen_foursquare_text), R.drawable.brandable_icon_slider_foursquare, MenuEnum.FOURSQUARE_ITEM);
			menuItemsList.add(menuItem);
		}

		// The S2G entry appears only when DisableS2G equals "false", ignoring case. Any other
		// value hides it.
		if (ConfigurationManager.getInstance().getAppConfigValueForKey("DisableS2G").equalsIgnoreCase(Boolean.toString(Boolean.FALSE))) {
			menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("P2G_BtnMCommercePosition"), getString(R.string.homeScreen_shop2G_text), R.drawable.brandable_icon_slider_cart, MenuEnum.S2G_ITEM);
			menuItemsList.add(menuItem);
		}

		// The sign-in entry is added only for signed-out users, which is why onCreateView can
		// leave tile unassigned.
		if (!SignInManager.getInstance().isUserSignedIn()) {

			menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("P2G_BtnSignInPosition"), getString(R.string.sign_in_message_benefit_statement_sign_in), R.drawable.brandable_icon_slider_sign_in_register, MenuEnum.SIGN_IN_ITEM);
			menuItemsList.add(menuItem);

		}

		if (!DataUtils.isNullOrEmpty(ConfigurationManager.getInstance().getAppConfigValueForKey("MediaInstagramURL"))) {
			menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("P2G_BtnInstagramPosition"), getString(R.string.homeScreen_instagram_text), R.drawable.brandable_icon_slider_instagram, MenuEnum.INSTAGRAM_ITEM);
			menuItemsList.add(menuItem);
		}

		if (!DataUtils.isNullOrEmpty(ConfigurationManager.getInstance().getAppConfigValueForKey("MediaPinterestURL"))) {
			menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("P2G_BtnPinterestPosition"), getString(R.string.homeScreen_pinterest_text), R.drawable.brandable_icon_slider_pinterest, MenuEnum.PINTEREST_ITEM);
			menuItemsList.add(menuItem);
		}

		if (!DataUtils.isNullOrEmpty(ConfigurationManager.getInstance().getAppConfigValueForKey("MediaYouTubeURL"))) {
			menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("P2G_BtnYouTubePosition"), getString(R.string.homeScreen_youtube_text), R.drawable.brandable_icon_slider_youtube, MenuEnum.YOUTUBE_ITEM);
			menuItemsList.add(menuItem);
		}

		if (!DataUtils.isNullOrEmpty(ConfigurationManager.getInstance().getAppConfigValueForKey("MediaBlogURL"))) {
			menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("P2G_BtnBlogPosition"), getString(R.string.homeScreen_blog_text), R.drawable.brandable_icon_slider_blog, MenuEnum.BLOG_ITEM);
			menuItemsList.add(menuItem);
		}
	}

	/**
	 * Finds the shopping list item, rewrites its model text with the current count, and then
	 * updates the label of the row whose tag equals that item. If the item has position 0 it has
	 * no row, so only the model text changes.
	 */
	public void updateShoppingListCount() {
		for (final GenericMenuItem genericMenuItem : menuItemsList) {
			if (genericMenuItem.getTag() == MenuEnum.SHOPPING_LIST_ITEM) {
				genericMenuItem.setText(String.format(getString(R.string.homeScreen_shoppingList_text), String.valueOf(ShoppingListManager.getInstance().getShoppingListCount())));
				for (final View view : tileViewsList) {
					// Rows are matched by equality between their tag and the menu item, which
					// relies on each row carrying its GenericMenuItem as its tag.
					if (view.getTag().equals(genericMenuItem)) {
						final TextView menuItemTextView = (TextView) view.findViewById(R.id.slide_menu_entry_text);
						menuItemTextView.setText(genericMenuItem.getText());
					}
				}
			}
		}
	}
}
