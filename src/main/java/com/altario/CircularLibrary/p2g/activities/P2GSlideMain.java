/*
 * Base activity that can place a subclass layout inside a stub layout, shows a sign-in alert when
 * a "signInNeeded" broadcast arrives while the screen is in front, tracks the menu button and
 * routes app events. onAppEvent parses the event info into a map and sends product targets to the
 * advertised products screen, recipe targets to the getRecipeDetailsFromAd hook, and ignores
 * anything else. Subclasses supply getLayoutResourceId and may override the recipe hook.
 */
package com.altario.CircularLibrary.p2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.common.activities.Main;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.p2g.business.StoreManager;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.HashMap;

public abstract class P2GSlideMain extends Main {

	/**
	 * Inflated into the stub only when the screen is scrollable; otherwise the subclass sets its
	 * own content view.
	 */
	protected abstract int getLayoutResourceId();
	
	private BroadcastReceiver signInNeededReceiver;
	private IntentFilter signInNeededFilter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (isScrollable()){
			setContentView(R.layout.p2g_main_stub_layout);
			ViewStub stub = (ViewStub) findViewById(R.id.stub);
			// The layout must be set on the stub before inflate, which replaces the stub with that
			// layout.
			stub.setLayoutResource(getLayoutResourceId());
			stub.inflate();
			
			initSlideViews();
		}
	}
	
	protected void onResume(){
		super.onResume();
		
		// Registered in onResume and removed in onPause, so only the screen in front reacts to a
		// sign-in request.
		registerSignInNeededReceivers();
	}
	
	protected void onPause() {
		super.onPause();
		
		ActivityUtil.unregisterBroadcastReceiver(P2GSlideMain.this, signInNeededReceiver);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if (v == navBarMenuBtn){
			GAUtils.trackEvent("Header Navigation", "Menu", "", -1L);
		}
	}
	
	@Override
	public void onAppEvent(String name, String info) {
		super.onAppEvent(name, info);
		
		// Parse the "key=value&key=value" event info
		String[] parameters = info.split("&");
		
		HashMap<String, String> parametersMap = new HashMap<String, String>();
		
		for (String parameter : parameters){
			String[] keyValue = parameter.split("=");
			if (keyValue.length == 2){
				parametersMap.put(keyValue[0], keyValue[1]);
			}
		}
		
		String targetScreen = parametersMap.get("TargetScreen_key");
		
		// Without a target screen an ad campaign id implies the product screen; otherwise the
		// empty string matches neither branch and the event does nothing.
		if (targetScreen == null){
			if (parametersMap.containsKey("acid_key")){
				targetScreen = "product";
			}else{
				targetScreen = "";
			}
		}
		
		if (targetScreen.equalsIgnoreCase("product")){
			if (parametersMap.containsKey("acid_key")){
				String pseudoStoreId;
				// The current store's pseudostore id is preferred, with the retailer default when
				// no store is selected.
				if (StoreManager.getInstance().getmCurrentStore() != null){
					pseudoStoreId = StoreManager.getInstance().getmCurrentStore().getPseudostoreId();
				}else{
					pseudoStoreId = ConfigurationManager.getInstance().getRetailerConfigValueForKey("DefaultPseudoStoreID");
				}
				
				StringBuffer params = new StringBuffer();
				params.append("<PseudoStoreId>").append(pseudoStoreId).append("</PseudoStoreId>");
				params.append("<AdOrigin>").append(parametersMap.get("ad_origin")).append("</AdOrigin>");
				params.append("<AdCampaignID>").append(parametersMap.get("acid_key")).append("</AdCampaignID>");
				// Created only for its stack trace: frame 0 is this method, whose line and name go
				// into the log entry.
				Exception ex = new Exception();
				LogManager.getInstance().logInfo(getString(R.string.logMessage_270001), BusinessConstants.LGM_EVENT_PLP_LOAD, params, ex.getStackTrace()[0].getLineNumber(),
						new StringBuffer(P2GSlideMain.class.getSimpleName()).append(" ").append(ex.getStackTrace()[0].getMethodName()),
						ConfigurationManager.getInstance().getAppConfigValueForKey("AdvertisedProductsLoggingEnabled"));
				
				Bundle bundle = new Bundle();
				bundle.putString("acid_key", parametersMap.get("acid_key"));
				bundle.putString("ad_origin", parametersMap.get("ad_origin"));
				if (parametersMap.containsKey("ad_origin")){
					bundle.putString("ad_origin", parametersMap.get("ad_origin"));
				}
				ActivityUtil.navigate(this, AdLandingPageProducts.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
			}else{
				// A product target with no campaign id shows the no-ads alert.
				showNoAdsAlert();
			}
		}else if (targetScreen.equalsIgnoreCase("recipe")){
			// The target id may be null when the event carries none.
			getRecipeDetailsFromAd(parametersMap.get("TargetID_key"));
		}
	}
	
	/**
	 * Does nothing here; subclasses that show recipes override it.
	 */
	protected void getRecipeDetailsFromAd(String recipeID){
		
	}
	
	/**
	 * Creates and shows an alert with the given message; OK navigates to activityClass when it is set
	 */
	protected void showNoConnectionAlert(final Class activityClass, StringBuilder msg){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(P2GSlideMain.this)
				.setMessage(msg)
				.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With a null class, OK only closes the dialog; because it is not
						// cancelable, OK is the only way to close it.
						if (activityClass != null){
							ActivityUtil.navigate(P2GSlideMain.this, activityClass, false, R.anim.slide_in_right, R.anim.slide_out_left);
						}
					}
				})
				.setCancelable(false);
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	private void registerSignInNeededReceivers() {
        if (signInNeededReceiver == null) {
        	signInNeededReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                	ActivityUtil.hideProgressDialog(P2GSlideMain.this);
                	showSignInMessageAlert(true, null, false);
                }
            };
        }
        if (signInNeededFilter == null) {
        	signInNeededFilter = new IntentFilter("signInNeeded");
        }
        registerReceiver(signInNeededReceiver, signInNeededFilter);
	}
}
