/*
 * Base FragmentActivity for the main screens: it holds the ad view, the top navigation bar, the
 * side slide menu and the shopping-list access checks. onCreate may start the Launch screen,
 * registers a receiver for the close-application broadcast, builds a publisher ad view, and picks
 * the ad unit and the menu fragment from the "OnShop2Grow" state config value. initSlideViews
 * wires the nav bar and slide views to this class as click listener and slide delegate, so it
 * needs a layout holding those ids. Lifecycle hooks pause and resume the ad, log when the app
 * leaves or returns to the foreground, and may end the process after a close broadcast.
 */
package com.altario.CircularLibrary.common.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.altario.CircularData.DataUtils;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.common.MWGApp;
import com.altario.CircularLibrary.p2g.activities.Featured;
import com.altario.CircularLibrary.p2g.activities.Launch;
import com.altario.CircularLibrary.p2g.activities.ShoppingList;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.p2g.business.SignInManager;
import com.altario.CircularLibrary.p2g.business.StoreManager;
import com.altario.CircularLibrary.p2g.fragments.PlanningMenuFragment;
import com.altario.CircularLibrary.s2g.activities.SignIn;
import com.altario.CircularLibrary.s2g.activities.StoreLocator;
import com.altario.CircularLibrary.s2g.business.CartManager;
import com.altario.CircularLibrary.s2g.fragments.ShoppingMenuFragment;
import com.altario.CircularLibrary.s2g.gui.delegates.MenuSlideDelegate;
import com.altario.CircularLibrary.s2g.gui.misc.ScrollerLinearLayout;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.DisplayUtils;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.Timer;

/**
 * 
 * This Activity is the base for the main activity that has the main menu,
 * navigational bar, and main content containers. It handles interaction from
 * these components and defines common functionality (ie. launching sign-in).
 * 
 */
public class Main extends FragmentActivity implements AppEventListener,
		MenuSlideDelegate, android.view.View.OnClickListener {

	/**
	 * Page id passed to the ad request; while it stays zero, onResume loads no ad.
	 */
	protected short adPage; 
	public PublisherAdView adView;
	/**
	 * Tile value passed as the last argument of the ad request; starts at 1.
	 */
	protected short adTile = 1;
	/**
	 * Set in onStop when the whole app goes to the background; onResume restarts tracking, logs
	 * the return and clears it.
	 */
	public boolean wasSentToBackGround = false;

	private BroadcastReceiver applicationCloseBroadcastReceiver;
	private IntentFilter applicationCloseIntentFilter;
	/**
	 * Set by the close-application receiver; onDestroy reads it, resets it and then kills the
	 * process.
	 */
	public boolean shouldKillApplicationProcess;

	protected RelativeLayout navBarLayout;
	public ImageButton navBarMenuBtn;
	protected ImageButton navBarShoppingListBtn;
	protected ImageButton navBarSearchBtn;
	protected RelativeLayout navBarCartBtn;
	protected TextView navBarCartBtnText;
	public RelativeLayout navBarCartBtnProgress;
	protected ImageButton navBarScanBtn;

	protected TextView navBarStoreLocatorStoreName;

	protected ScrollerLinearLayout sideSlideLayout;
	/**
	 * Read through isScrollable in onCreate to decide whether a menu fragment is placed in the
	 * menu container.
	 */
	protected boolean scrollable = true;

	protected View slideTransparentView;
	/**
	 * Kept in step by the slide callbacks; onBackPressed uses it to choose between going to
	 * Featured and finishing.
	 */
	protected boolean isSliderOpened;

	/**
	 * Not created in this class; touches, clicks and onPause cancel and purge it whenever it is
	 * set.
	 */
	protected Timer scrollTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On first start-up the Launch screen is started on top, and this activity still finishes
		// its own setup.
		if (((MWGApp) DataUtils.getApplicationContext())
				.isFirstApplicationStartUp()) {
			Intent i = new Intent(this, Launch.class);
			startActivity(i);
		}

		// Receiver and filter are built once per instance; the receiver finishes this activity and
		// marks the process to be killed in onDestroy.
		if (applicationCloseBroadcastReceiver == null) {
			applicationCloseBroadcastReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					finish();
					shouldKillApplicationProcess = true;
				}

			};
		}

		if (applicationCloseIntentFilter == null) {
			applicationCloseIntentFilter = new IntentFilter(
					BusinessConstants.NTF_CLOSE_APPLICATION);
		}

		// Paired with the unregister call in onDestroy.
		registerReceiver(applicationCloseBroadcastReceiver,
				applicationCloseIntentFilter);

		// Ad width and height come from integer resources.
		AdSize adSize = new AdSize(getResources().getInteger(
				R.integer.google_ads_width), getResources().getInteger(
				R.integer.google_ads_height));

		adView = new PublisherAdView(this);
		adView.setAdSizes(adSize);
		// Shop2Grow mode is chosen when the state value is non-empty and not "false" in any letter
		// case, so any other text also selects it; initSlideViews instead requires "true".
		if (!DataUtils.isNullOrEmpty(ConfigurationManager.getInstance()
				.getStateConfigValueForKey("OnShop2Grow"))
				&& !ConfigurationManager
						.getInstance()
						.getStateConfigValueForKey("OnShop2Grow")
						.equalsIgnoreCase(Boolean.toString(false))) {
			adView.setAdUnitId(ConfigurationManager.getInstance()
					.getAppConfigValueForKey("AdUnitIdS2G"));
			// The tag is the class's simple name. onActivityResult and updateSLItemCount find the
			// menu fragment by that same tag.
			// Non-scrollable screens set their own content and have no slide menu to hold it.
			if (isScrollable())
				openFragment(R.id.menu_container, new ShoppingMenuFragment(), true,
						ShoppingMenuFragment.class.getSimpleName());
		} else {
			adView.setAdUnitId(ConfigurationManager.getInstance()
					.getAppConfigValueForKey("AdUnitIdP2G"));
			if (isScrollable())
				openFragment(R.id.menu_container, new PlanningMenuFragment(), true,
						PlanningMenuFragment.class.getSimpleName());
		}
		adView.setAppEventListener(this);
		// The ad stays hidden until onAdLoaded makes it visible; a failed load leaves it gone.
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();

				adView.setVisibility(View.VISIBLE);
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An ad is requested on every resume, but only once a subclass has set adPage to a
		// non-zero page.
		if (adView != null && adPage != 0) {
			adView.loadAd(ActivityUtil.getAdRequest(0, false, adPage, -1,
					adTile));
			adView.resume();

		}
		if (wasSentToBackGround == true) {
			GAUtils.startTracker(this);
			// The exception is only built to read the top stack frame for the line number and
			// method name passed to the log; the tag text uses Launch's simple name.
			Exception ex = new Exception();
			LogManager.getInstance().logInfo(
					getString(R.string.logMessage_270042), BusinessConstants.LGM_EVENT_IN_ACTIVE_STATE,
					new StringBuffer(), ex.getStackTrace()[0].getLineNumber(),
					new StringBuffer(Launch.class.getSimpleName()).append(" ")
							.append(ex.getStackTrace()[0].getMethodName()),
					ConfigurationManager.getInstance().getAppConfigValueForKey(
							"ApplicationStateLoggingEnabled"));
			// Cleared so that a later resume without a trip to the background does not log again.
			wasSentToBackGround = false;
		}
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		if (scrollTimer != null) {
			scrollTimer.cancel();
			scrollTimer.purge();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Any shown progress dialog is hidden before the activity stops.
		ActivityUtil.hideProgressDialog(this);
		// Only counts when the app as a whole leaves the foreground, not when moving between its
		// own activities.
		if (ActivityUtil.isApplicationBroughtToBackground(this)) {
			wasSentToBackGround = true;
			GAUtils.stopTracker();
			Exception ex = new Exception();
			LogManager.getInstance().logInfo(
					getString(R.string.logMessage_270043), BusinessConstants.LGM_EVENT_OUT_OF_ACTIVE_STATE,
					new StringBuffer(), ex.getStackTrace()[0].getLineNumber(),
					new StringBuffer(Launch.class.getSimpleName()).append(" ")
							.append(ex.getStackTrace()[0].getMethodName()),
					ConfigurationManager.getInstance().getAppConfigValueForKey(
							"ApplicationStateLoggingEnabled"));
		}

		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// With the side menu open, back goes to Featured instead of closing this screen; otherwise
		// the screen finishes with the same slide-out animation pair.
		if (isSliderOpened)
			ActivityUtil.navigate(this, Featured.class, true,
					R.anim.slide_out_right, R.anim.slide_in_left, true);
		else {
			finish();
			overridePendingTransition(R.anim.slide_out_right,
					R.anim.slide_in_left);
		}

	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		// The receiver is unregistered before any process kill.
		ActivityUtil.unregisterBroadcastReceiver(this,
				applicationCloseBroadcastReceiver);
		if (shouldKillApplicationProcess) {
			// The flag is reset before the task is moved back and the own process is killed.
			shouldKillApplicationProcess = false;
			moveTaskToBack(true);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		// ActivityUtil is told first; back presses and the close broadcast both come through this
		// override.
		ActivityUtil.activityFinished(this);
		super.finish();
	}

	/**
	 * Replaces or adds the fragment under the given tag, always pushes the transaction to the back
	 * stack, and commits allowing state loss so a commit after the state is saved does not throw.
	 */
	protected void openFragment(int containerID, Fragment fragment,
			boolean replace, String name) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (replace) {
			fragmentTransaction.replace(containerID, fragment, name);
		} else {
			fragmentTransaction.add(containerID, fragment, name);
		}
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Displays an alert informing user to sign-in.
	 * 
	 * @param customMessage
	 *            null if default message is needed.
	 */
	public void showSignInMessageAlert(boolean shouldResumeAfterSignIn,
			String customMessage, final boolean shouldLaunchStoreLocator) {

		// A null message falls back to getMessage, which is empty here unless a subclass overrides
		// it.
		if (customMessage == null) {
			customMessage = getMessage();
		}

		// Not resuming: the positive button passes a bundle and cancel clears both managers'
		// pending activities. Resuming: sign-in gets no bundle and cancel leaves the pending
		// activities in place.
		if (shouldResumeAfterSignIn == false) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(customMessage)
					.setCancelable(false)
					.setPositiveButton(
							getResources().getString(R.string.alert_signIn),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									SignInManager.getInstance().setFromSignIn(
											true);
									SignInManager.getInstance()
											.setLaunchedFromMenu(false);
									Bundle bundle = new Bundle();
									// Example: with the store-locator flag set and no current
									// store, the bundle carries StoreLocator=true; with a store
									// already chosen it carries false.
									if (shouldLaunchStoreLocator
											&& StoreManager.getInstance()
													.getmCurrentStore() == null)
										bundle.putBoolean("StoreLocator", true);
									else
										bundle.putBoolean("StoreLocator",
												false);

									launchSignIn(bundle);
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.alert_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									SignInManager.getInstance()
											.setActivityToBeResumed(null);
									StoreManager.getInstance()
											.setActivityToBeResumed(null);
								}
							}).create().show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(customMessage)
					.setCancelable(false)
					.setPositiveButton(
							getResources().getString(R.string.alert_signIn),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									SignInManager.getInstance().setFromSignIn(
											true);
									SignInManager.getInstance()
											.setLaunchedFromMenu(false);
									launchSignIn(null);
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.alert_cancel),
							null).create().show();
		}
	}

	@Override
	public void onAppEvent(String name, String info) {

	}

	// side slide callback. implement this to modify the top navigation every
	// time the slide state changes
	@Override
	public void onScrollMenuVisible() {
		// The overlay becomes visible so a tap on it closes the menu through onClick; the
		// shopping-list count is refreshed each time the menu opens.
		isSliderOpened = true;
		slideTransparentView.setVisibility(View.VISIBLE);
		updateSLItemCount();
	}

	// side slide callback. implement this to modify the top navigation every
	// time the slide state changes
	@Override
	public void onScrollMenuGone() {
		isSliderOpened = false;
		slideTransparentView.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		// Any handled click cancels a pending scroll timer first.
		if (scrollTimer != null) {
			scrollTimer.cancel();
			scrollTimer.purge();
		}

		// Views are matched by identity; the search, cart and scan buttons are registered too but
		// match no branch here.
		if (v == slideTransparentView) {
			sideSlideLayout.scroll(); // hide the side slide
		} else if (v == navBarShoppingListBtn) {
			GAUtils.trackEvent("Header Navigation", "Shopping", "", -1L);
			checkShoppingListAvailability();
		} else if (v == navBarMenuBtn) {
			// menu slide toggle
			sideSlideLayout.scroll();
			sideSlideLayout.requestFocus();

			// The soft keyboard is hidden so it does not cover the opened menu.
			DisplayUtils.hideSoftKeyboard(sideSlideLayout, this);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// pass the result on to ShoppingMenuFragment, if it is shown

		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				ShoppingMenuFragment.class.getSimpleName());
		if (fragment != null)
			fragment.onActivityResult(requestCode, resultCode, data);

	}

	// returns the publisher ad view for this activity
	public PublisherAdView getAdView() {
		return adView;
	}

	public boolean isScrollable() {
		return scrollable;
	}

	public void launchSignIn(Bundle bundle) {
		// The bundle decides which navigate overload is used; both open SignIn from the bottom
		// without finishing this activity.
		if (bundle != null) {
			ActivityUtil.navigate(this, SignIn.class, false, bundle,
					R.anim.slide_in_bottom, R.anim.no_slide);
		} else {
			ActivityUtil.navigate(this, SignIn.class, false,
					R.anim.slide_in_bottom, R.anim.no_slide);
		}
	}

	protected void updateSLItemCount() {
		// Finds the planning menu by its class-name tag; the lookup returns null in Shop2Grow mode
		// or on non-scrollable screens, so nothing is updated there.
		PlanningMenuFragment planningMenuFragment = ((PlanningMenuFragment) getSupportFragmentManager()
				.findFragmentByTag(
						PlanningMenuFragment.class.getSimpleName()));
		if (planningMenuFragment != null)
			planningMenuFragment.updateShoppingListCount();
	}

	protected void setRefineButtonBackground(View refineBtn, boolean refineOnly) {

		// Both title bar views must exist in the current layout. With refineOnly the text and icon
		// turn white on the "on" background; otherwise the text takes the brand colour and the
		// filter is cleared with 0.
		TextView refineButtonTextView = (TextView) findViewById(R.id.title_bar_refine_text);
		ImageView refineLogo = (ImageView) findViewById(R.id.title_bar_refine_disclosure);

		if (refineOnly) {
			refineBtn
					.setBackgroundResource(R.drawable.generic_refine_on_selector);
			refineButtonTextView.setTextColor(Color.WHITE);
			refineLogo.setColorFilter(Color.WHITE);
		} else {
			refineBtn.setBackgroundResource(R.drawable.generic_selector);
			refineButtonTextView
					.setTextColor(getResources().getColor(
							R.color.branded_TopNavigation_backgroundColor));
			refineLogo.setColorFilter(0);
		}
	}

	public void showP2GNavigationAlert() {

		// The counter must hold a parseable integer. Values 0 to 4 show the alert and store the
		// value plus one, so starting from 0 the alert shows five times. Example: a counter of 4
		// is written as 5 and the alert shows; the next call sees 5 and navigates directly.
		if (Integer.parseInt(ConfigurationManager.getInstance()
				.getStateConfigValueForKey("P2GAlertMessageCounter")) <= 4) {
			ConfigurationManager.getInstance().setStateConfigValue(
					"P2GAlertMessageCounter",
					Integer.toString(Integer.parseInt(ConfigurationManager
							.getInstance().getStateConfigValueForKey(
									"P2GAlertMessageCounter")) + 1));
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.message_enterP2GSection))
					.setCancelable(false)
					.setPositiveButton(
							getResources().getString(R.string.alert_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									GAUtils.trackEvent(
											"mComm Home Navigation",
											"Home Page",
											"Warning Continue Yes", -1L);
									// Cart summary polling stops before leaving for Featured,
									// which opens with its menu visible.
									CartManager.getInstance()
											.stopGetCartSummaryTimer();

									Bundle bundle = new Bundle();
									bundle.putBoolean("menuVisible", true);

									ActivityUtil
											.navigate(Main.this, Featured.class,
													true, bundle,
													R.anim.slide_out_right,
													R.anim.slide_in_left, true);

								}
							})
					.setNegativeButton(
							getResources().getString(R.string.alert_no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									GAUtils.trackEvent("mComm Home Navigation",
											"Home Page", "Warning Continue No",
											-1L);
								}
							});
			builder.create().show();

		} else {
			GAUtils.trackEvent("mComm Home Navigation", "Home Page",
					"Warning Continue Yes", -1L);
			// Same path as the alert's yes button, taken without asking once the counter passes 4.
			CartManager.getInstance().stopGetCartSummaryTimer();

			Bundle bundle = new Bundle();
			bundle.putBoolean("menuVisible", true);

			ActivityUtil.navigate(Main.this, Featured.class, true, bundle,
					R.anim.slide_out_right, R.anim.slide_in_left, true);

		}
	}

	/**
	 * Returns the alert message to be shown if the activity needs it.
	 */
	public String getMessage() {
		// Empty by default; subclasses override it to give a default message for the sign-in
		// alert.
		return "";
	}

	protected void showNoAdsAlert() {
		AlertDialog.Builder noAdsAlert = new AlertDialog.Builder(this);
		noAdsAlert.setMessage(R.string.message_getAdProductsFailed);
		noAdsAlert.setPositiveButton(R.string.alert_ok, null);
		noAdsAlert.create().show();
	}

	protected void initSlideViews() {
		// The casts and listener calls need these ids present in the layout set before this call,
		// or they fail.
		sideSlideLayout = (ScrollerLinearLayout) findViewById(R.id.menu_content_side_slide_layout);
		sideSlideLayout.setSlideDelegate(this);

		slideTransparentView = findViewById(R.id.slide_transparent_view);
		slideTransparentView.setOnClickListener(this);

		navBarLayout = (RelativeLayout) findViewById(R.id.nav_bar);

		navBarMenuBtn = (ImageButton) findViewById(R.id.nav_bar_btn_slide);
		navBarMenuBtn.setOnClickListener(this);

		navBarShoppingListBtn = (ImageButton) findViewById(R.id.nav_bar_btn_shopping_list);
		navBarShoppingListBtn.setOnClickListener(this);

		navBarSearchBtn = (ImageButton) findViewById(R.id.nav_bar_btn_search);
		navBarSearchBtn.setOnClickListener(this);

		navBarCartBtn = (RelativeLayout) findViewById(R.id.nav_bar_btn_shopping_cart);
		navBarCartBtn.setOnClickListener(this);
		navBarCartBtnText = (TextView) findViewById(R.id.nav_bar_shopping_cart_text);
		navBarCartBtnProgress = (RelativeLayout) findViewById(R.id.nav_bar_btn_shopping_cart_progress_layout);

		navBarScanBtn = (ImageButton) findViewById(R.id.nav_bar_btn_scan);
		navBarScanBtn.setOnClickListener(this);

		navBarStoreLocatorStoreName = (TextView) findViewById(R.id.nav_bar_store_locator_store_name);

		// The Shop2Grow colour applies only when the value is "true" in any letter case, and the
		// shopping-list button is hidden in that mode.
		if (!DataUtils.isNullOrEmpty(ConfigurationManager.getInstance()
				.getStateConfigValueForKey("OnShop2Grow"))
				&& ConfigurationManager
						.getInstance()
						.getStateConfigValueForKey("OnShop2Grow")
						.equalsIgnoreCase(Boolean.toString(true))) {
			navBarLayout.setBackgroundColor(getResources().getColor(
					R.color.branded_s2GTopNavigation_backgroundColor));
			navBarShoppingListBtn.setVisibility(View.GONE);
		} else {
			navBarLayout.setBackgroundColor(getResources().getColor(
					R.color.branded_TopNavigation_backgroundColor));
		}
		// Returning false lets the layout still handle the touch after the timer is cancelled.
		sideSlideLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (scrollTimer != null) {
					scrollTimer.cancel();
					scrollTimer.purge();
				}
				return false;
			}
		});
	}

	public void checkShoppingListAvailability() {
		// No store and not signed in: ShoppingList is stored as the store manager's resume target
		// and a sign-in alert asks for the store locator. No store only: the select-store alert.
		// Not signed in only: the sign-in manager's resume target is set. Otherwise ShoppingList
		// opens.
		if (StoreManager.getInstance().getmCurrentStore() == null
				&& SignInManager.getInstance().isUserSignedIn() == false) {
			StoreManager.getInstance().setActivityToBeResumed(
					ShoppingList.class);
			showSignInMessageAlert(
					false,
					getResources().getString(
							R.string.signInAlert_shoppingList_noStore), true);
		} else if (StoreManager.getInstance().getmCurrentStore() == null) {
			StoreManager.getInstance().setActivityToBeResumed(
					ShoppingList.class);
			showPleaseSelectStoreAlert();
		} else if (SignInManager.getInstance().isUserSignedIn() == false) {
			SignInManager.getInstance().setActivityToBeResumed(
					ShoppingList.class);
			showSignInMessageAlert(
					false,
					getResources().getString(
							R.string.signInAlert_shoppingList_withStore), false);
		} else {
			ActivityUtil
					.navigate(this, ShoppingList.class, false,
							R.anim.slide_in_right, R.anim.slide_out_left, true);
		}
	}

	public void showPleaseSelectStoreAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage(R.string.message_selectStore)
				.setPositiveButton(R.string.alert_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// OK opens StoreLocator without finishing this screen; cancel
								// clears the store manager's pending activity so nothing resumes
								// later.
								ActivityUtil.navigate(Main.this,
										StoreLocator.class, false,
										R.anim.slide_in_right,
										R.anim.slide_out_left, true);
							}
						})
				.setNegativeButton(R.string.alert_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								StoreManager.getInstance()
										.setActivityToBeResumed(null);
							}
						}).setCancelable(false);

		builder.create().show();
	}
}
