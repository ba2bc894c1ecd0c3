package com.altario.CircularLibrary.s2g.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.common.activities.Main;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.p2g.business.StoreManager;
import com.altario.CircularLibrary.s2g.business.BusinessConstants;
import com.altario.CircularLibrary.s2g.business.CartManager;
import com.altario.CircularLibrary.s2g.business.CategoryManager;
import com.altario.CircularLibrary.s2g.business.ProductManager;
import com.altario.CircularLibrary.s2g.gui.misc.ProductListViewHolder;
import com.altario.CircularLibrary.util.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base class for most activities in the client application. Sets up commonly used actions in the navigation bar.
 * Navigation bar stuff needs to be implemented in each child activity.
 */
public abstract class S2GSlideMain extends Main implements
		AppEventListener {

	private Dialog alertDialog;

	/** The products list containing thumbnails and info for the products in the category */
	protected ListView productsList;

	/** Broadcast receiver that will receive the broadcast after a cart item has been deleted */
	protected BroadcastReceiver successBroadcastReceiver;

	/** Broadcast receiver that will receive the broadcast in case of an error */
	protected BroadcastReceiver errorBroadcastReceiver;

	public static final String KEYWORD_KEY = "k_key";

	public static final String AD_ORIGIN = "ad_origin";

	// ** Holder List which is used for binding to same holders on unregister of add update delete handler **

	public ArrayList<Object> holderList;
	
	/** Text view showing the cart subtotal */
	protected TextView subtotalText;
		
	/** Broadcast receiver that will receive the broadcast a new cart summary is available */
	protected BroadcastReceiver cartSummaryReadyReceiver;
	
	/** Intent filter with the action that the receiver is expecting */
	protected IntentFilter cartSummaryReadyFilter;
	
	/** Intent filter for background cart products ready */
	private IntentFilter backgroundCartProductsReadyFilter;

	/** Broadcast receiver that will receive the broadcast in case of a cart summary error */
	protected BroadcastReceiver cartSummaryErrorReceiver;

	/** Intent filter with the action that the receiver is expecting */
	protected IntentFilter cartSummaryErrorFilter;

	/**
	 * Sub classes should override this method and return their layout file
	 * 
	 * @return The Layout resource id of the child class
	 */
	protected abstract int getLayoutResourceId();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A never-shown dialog is created here so the isShowing check in onClick never runs on
		// null.
		alertDialog = new Dialog(S2GSlideMain.this);
		// if this is a scrollable collection of items (ex: ListView, Spinner)
		if (isScrollable()) {
			// then stub a scrollable listview in to the stub view included
			// in the layout of inheriting activities
			setContentView(R.layout.s2g_main_stub_layout);

			// The stub is only found after setContentView, and inflating it replaces the stub with
			// the child's layout.
			ViewStub stub = (ViewStub) findViewById(R.id.stub);
			int res = getLayoutResourceId();
			stub.setLayoutResource(res);
			stub.inflate();

			initSlideViews();
		}
		// Created whether or not the activity is scrollable, so the holder loops never see a null
		// list.
		holderList = new ArrayList<Object>();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Register all broadcast receivers that could be needed on this activity
		registerCartSummaryReceivers();
		
		// Receivers are unregistered while paused, so a summary that finished or started in that
		// time is picked up here rather than by a broadcast.
		if (CartManager.getInstance().isCartSummaryInProgress()) {
			navBarCartBtnProgress.setVisibility(View.VISIBLE);
		} else {
			navBarCartBtnProgress.setVisibility(View.GONE);
		}
		
		// Update the cart summary label text
		setCartSummaryLabel();

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Unregister all possibly registered broadcast receivers
		unregisterBroadcastReceivers();
		unregisterCartSummaryReceivers();
	}

	@Override
	/**
	 * Handle presses to the back button
	 */
	public void onBackPressed() {
		finish();
		// The transition must be set right after finish for Android to apply it to this exit.
		overridePendingTransition(com.altario.CircularLibrary.R.anim.slide_in_left,
				com.altario.CircularLibrary.R.anim.slide_out_right);
	}

	@Override
	public void onAppEvent(String name, String info) {
		super.onAppEvent(name, info);
		// Pairs are split on "&" and then "="; any piece without exactly one "=" (such as "flag"
		// or "a=b=c") is dropped, and a repeated key keeps its last value.
		String[] parameters = info.split("&");
		HashMap<String, String> parametersMap = new HashMap<String, String>();
		for (String parameter : parameters) {
			String[] keyValue = parameter.split("=");
			if (keyValue.length == 2) {
				parametersMap.put(keyValue[0], keyValue[1]);
			}
		}
		// Without a current store the event is ignored entirely, and no alert is shown.
		if (StoreManager.getInstance().getmCurrentStore() != null) {
			if (parametersMap.containsKey(KEYWORD_KEY)) {
				String keyword = parametersMap.get(KEYWORD_KEY);
				StringBuffer params = new StringBuffer();
				params.append("<PseudoStoreId>").append(StoreManager.getInstance().getmCurrentStore().getPseudostoreId())
						.append("</PseudoStoreId>");
				params.append("<AdOrigin>").append(parametersMap.get(AD_ORIGIN)).append("</AdOrigin>");
				params.append("<Keywords>").append(keyword).append("</Keywords>");
				// This exception is never thrown; its first stack frame supplies this method's
				// line number and name for the log entry.
				Exception ex = new Exception();
				/* Call the log api */
				LogManager.getInstance().logInfo("", com.altario.CircularLibrary.p2g.business.BusinessConstants.LGM_EVENT_MCOMM_PLP_LOAD, params, ex.getStackTrace()[0].getLineNumber(),
						new StringBuffer(S2GSlideMain.class.getName()).append(" ")
								.append(ex.getStackTrace()[0].getMethodName()),
						ConfigurationManager.getInstance().getAppConfigValueForKey("AdvertisedProductsLoggingEnabled"));

				
				// The query joins with "&" when the configured URL already has a query string,
				// otherwise with "?"; for example ".../search" becomes ".../search?q=milk" and
				// ".../search?store=5" becomes ".../search?store=5&q=milk".
				StringBuilder searchUrl = new StringBuilder(DataUtils.getUrlFromSharedPreferences("products.search"));
				if (searchUrl.toString().contains("?")) {
					searchUrl.append("&q=" + DataUtils.toUTF8EncodedString(keyword));
				} else {
					searchUrl.append("?q=" + DataUtils.toUTF8EncodedString(keyword));
				}
				
				Bundle bundle = new Bundle();

				bundle.putString("Url", searchUrl.toString());
				bundle.putString("ActivityContent", "ProductsFromAdLanding");
				bundle.putString(AD_ORIGIN, parametersMap.get(AD_ORIGIN));
				
				// The keyword and a new category holding only the ad landing title are set before
				// navigating to the listing.
				ProductManager.getInstance().setQueryString(keyword);
				Category category = new Category();
				category.setCategoryName(getString(R.string.mcNavigation_adLanding_title));
				CategoryManager.getInstance().setCurrentCategory(category);

				ActivityUtil.navigate(S2GSlideMain.this, ProductListing.class, false, bundle, R.anim.slide_in_right,
						R.anim.slide_out_left);
			} else {
				showNoAdsAlert();
			}
		}

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view == navBarSearchBtn) {
			ActivityUtil.navigate(S2GSlideMain.this, ProductSearch.class, true, R.anim.slide_in_right,
					R.anim.slide_out_left, true);
		} else if (view == navBarCartBtn) {
			ActivityUtil.navigate(S2GSlideMain.this, Cart.class, false, R.anim.slide_in_right, R.anim.slide_out_left, true);
		}

		else if (view.getId() == R.id.nav_bar_btn_scan || view.getId() == R.id.slide_home_btn_scan) {

			// Check if the device has a camera
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
				Intent intent = new Intent("ro.dralato.android.SCAN");
				startActivityForResult(intent, 0);
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(S2GSlideMain.this);
				builder.setMessage(R.string.message_106).setCancelable(false)
						.setPositiveButton(R.string.alert_ok, null);
				// A new dialog is only built when none is showing, so repeated taps don't stack
				// alerts.
				if (!alertDialog.isShowing()) {
					alertDialog = builder.create();
					alertDialog.show();
				}
			}
		}
	}
	
	/**
	 * Register all needed broadcast receivers
	 */
	private void registerCartSummaryReceivers() {
		// Register the broadcast receiver that will be receiving the broadcast after a cart summary is ready
		if (cartSummaryReadyReceiver == null) {
			cartSummaryReadyReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Report to activity that the cart is ready
					setCartSummaryLabel();
					navBarCartBtnProgress.setVisibility(View.GONE);	
				}
	
			};
		}

		// Initialize the intent filter if it hasn't been already
		if (cartSummaryReadyFilter == null) {
			cartSummaryReadyFilter = new IntentFilter(BusinessConstants.NTF_CM_CART_SUMMARY_READY);
		}
		
		if (backgroundCartProductsReadyFilter == null) {
			backgroundCartProductsReadyFilter = new IntentFilter(BusinessConstants.NTF_CM_BACKGROUND_CART_PRODUCTS_READY);
		}
		
		// Register the broadcast receiver that will be receiving the broadcast in case of an error
		if (cartSummaryErrorReceiver == null) {
			cartSummaryErrorReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					navBarCartBtnProgress.setVisibility(View.GONE);		
				}
	
			};
		}

		// Initialize the intent filter if it hasn't been already
		if (cartSummaryErrorFilter == null) {
			cartSummaryErrorFilter = new IntentFilter(BusinessConstants.NTF_CM_CART_SUMMARY_ERROR);
		}

		registerReceiver(cartSummaryReadyReceiver, cartSummaryReadyFilter);
		registerReceiver(cartSummaryErrorReceiver, cartSummaryErrorFilter);
		// The same ready receiver is also registered for background cart product broadcasts, so
		// both events refresh the label and hide the progress indicator.
		registerReceiver(cartSummaryReadyReceiver, backgroundCartProductsReadyFilter);
	}
	
	/**
	 * Unregister all needed broadcast receivers
	 */
	private void unregisterCartSummaryReceivers() {
		// Android removes every filter registered for a receiver in one unregister call, so this
		// also drops the background cart products registration.
		ActivityUtil.unregisterBroadcastReceiver(this, cartSummaryReadyReceiver);
		ActivityUtil.unregisterBroadcastReceiver(this, cartSummaryErrorReceiver);
	}

	/**
	 * Sets the label on the cart summary button
	 */
	private void setCartSummaryLabel() {
		// With no cart summary, the nav bar and subtotal labels keep their previous text.
		if (CartManager.getInstance().getCart().getCartSummary() != null) {	
			// Text size shrinks with the price string's length: up to 9 characters (such as
			// "$1,234.56"), 10, or 11; 12 or more keeps whatever size was last set.
			if (CartManager.getInstance().getCart().getCartSummary().getTotalPrice().length() <= 9) {
				navBarCartBtnText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_nine_char));

			} else if (CartManager.getInstance().getCart().getCartSummary().getTotalPrice().length() == 10) {
				navBarCartBtnText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_ten_char));
			} else if (CartManager.getInstance().getCart().getCartSummary().getTotalPrice().length() == 11) {
				navBarCartBtnText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_eleven_char));
			} 
			
			// set the cart total price in the cart summary button in the nav bar
			navBarCartBtnText.setText(CartManager.getInstance().getCart().getCartSummary().getTotalPrice());
			
			// Update the subtotal label in the bottom panel, if that is being displayed
			if (subtotalText != null) {
				subtotalText.setText(getString(R.string.cartScreen_subtotal_text) + "  "
						+ CartManager.getInstance().getCart().getCartSummary().getTotalPrice());								
			}
		}
	}

	protected void unregisterAddUpdateDeleteReceivers() {
		// Every entry must be a ProductListViewHolder or the cast throws; null entries are
		// skipped.
		for (int i = 0; i < holderList.size(); i++) {
			ProductListViewHolder productHolder = (ProductListViewHolder) holderList.get(i);
			if (productHolder != null) {
				productHolder.unregisterAddUpdateDeleteReceivers();
			}
		}
	}

	/**
	 * Counterpart of unregisterAddUpdateDeleteReceivers, registering add, delete and update
	 * receivers on each holder in the list.
	 */
	protected void registerAddUpdateDeleteReceivers() {
		for (int i = 0; i < holderList.size(); i++) {
			ProductListViewHolder productHolder = (ProductListViewHolder) holderList.get(i);
			if (productHolder != null) {
				productHolder.initializeAndRegisterAddToCartProductReceivers();
				productHolder.initializeAndRegisterDeleteProductReceivers();
				productHolder.initializeAndRegisterUpdateProductReceivers();
			}
		}
	}

	//
	// Broadcast receivers
	//

	/**
	 * Register all needed broadcast receivers
	 */
	protected abstract void registerBroadcastReceivers();

	/**
	 * Unregister all possibly registered broadcast receivers
	 */
	protected void unregisterBroadcastReceivers() {
		ActivityUtil.unregisterBroadcastReceiver(this, successBroadcastReceiver);
		ActivityUtil.unregisterBroadcastReceiver(this, errorBroadcastReceiver);
	}

	// getters and setters

	public ListView getProductsList() {
		return productsList;
	}

	@Override
	protected void initSlideViews() {
		super.initSlideViews();
		// Only a value equal to "true" ignoring case switches the nav bar to search, cart and scan
		// buttons; any other value leaves the base class layout.
		if (!DataUtils.isNullOrEmpty(ConfigurationManager.getInstance().getStateConfigValueForKey("OnShop2Grow"))
				&& ConfigurationManager.getInstance().getStateConfigValueForKey("OnShop2Grow")
						.equalsIgnoreCase(Boolean.toString(Boolean.TRUE))) {
			// Render the navigation bar buttons based on whether or not the shopping list is available.
			navBarShoppingListBtn.setVisibility(View.GONE);
			navBarSearchBtn.setVisibility(View.VISIBLE);
			navBarCartBtn.setVisibility(View.VISIBLE);
			navBarScanBtn.setVisibility(View.VISIBLE);
		}
	}
}
