/*
 * Shows stores near a search term or the device location, in a list fragment and a map fragment
 * that two bottom buttons switch between. A search can start from the keyboard action, the radius
 * seek bar, the current-location button or, on first creation, a saved user zip code. Each search
 * shows a progress dialog and calls StoreManager.requestStoreSearch. Results come back as
 * broadcasts: the stores-ready receiver pushes StoreManager's list into the fragments, and the
 * error receiver maps the response code to a retry alert. The searchDoneByCurrentLocation flag,
 * set by whichever search ran last, decides the error text and what Retry repeats.
 */
package com.altario.CircularLibrary.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.activities.BaseLocationActivity;
import com.altario.CircularLibrary.p2g.activities.Featured;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.GoogleServicesLocationManager;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.p2g.business.StoreManager;
import com.altario.CircularLibrary.p2g.gui.misc.MovingBar;
import com.altario.CircularLibrary.s2g.fragments.MapFragment;
import com.altario.CircularLibrary.s2g.fragments.StoreLocatorListingFragment;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.DisplayUtils;
import com.altario.CircularLibrary.util.GAUtils;

/**
 * The Store Locator screen. Activity with Fragments (Map View and List View) and bottom Bar
 *
 */
public class StoreLocator extends BaseLocationActivity implements TextView.OnEditorActionListener {
	//Intent filters
	private IntentFilter storesReadyFilter;
	private IntentFilter storesErrorFilter;
	private IntentFilter locationNotAvailableFilter;
	//bottom buttons
	private Button navBarStoreLocatorMapButton;
	private Button navBarStoreLocatorListButton;
	
	//Views
	private ImageView searchStoresByCurrentLocationButton;
	private EditText searchEditText;
	private MovingBar storeLocatorBar;
	
	//Fragments
	private StoreLocatorListingFragment listFragment;
	private MapFragment mapFragment;
	
	//Alert dialog
	private AlertDialog alertDialog; 
	/**
	 * The seek bar works in steps of PROGRESS_INCREMENT: progress times 5 is the radius, so a
	 * progress of 4 means a radius of 20, and the default max of 10 steps allows up to 50.
	 */
	private static final int PROGRESS_DEFAULT_MAX = 10;
	private static final int PROGRESS_INCREMENT = 5;
	/**
	 * Set true by the current-location button and reset to false at the end of every text search.
	 */
	private boolean searchDoneByCurrentLocation; // used to recognize which search was the triggered retry, based on the search type


	@Override 
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		registerBroadcastReceivers();

		//hide navbar elements
		navBarSearchBtn.setVisibility(View.GONE);
		navBarCartBtn.setVisibility(View.GONE);
		navBarScanBtn.setVisibility(View.GONE);

		//hide title bar elements
		findViewById(R.id.title_bar).setVisibility(View.GONE);
		
		//set nav bar store locator
		LinearLayout navBarStoreLocatorButtonsLayout = (LinearLayout)findViewById(R.id.nav_bar_store_locator_btn_layout);
		navBarStoreLocatorButtonsLayout.setVisibility(View.VISIBLE);
		navBarStoreLocatorListButton = (Button) findViewById(R.id.nav_bar_store_locator_list_btn);
		navBarStoreLocatorListButton.setOnClickListener(this);
		// The list is shown first, so its button starts disabled. It is only re-enabled by the map
		// branch of onClick, which creates mapFragment first, so the list branch never hides a
		// null fragment.
		navBarStoreLocatorListButton.setEnabled(false);
		
		navBarStoreLocatorMapButton = (Button)findViewById(R.id.nav_bar_store_locator_map_btn);
		navBarStoreLocatorMapButton.setOnClickListener(this);
		// The alternative selector drawables apply only when the OnShop2Grow state value is
		// present and equals "true", compared ignoring case.
		if(!DataUtils.isNullOrEmpty(ConfigurationManager.getInstance().getStateConfigValueForKey("OnShop2Grow"))
		   && ConfigurationManager.getInstance().getStateConfigValueForKey("OnShop2Grow").equalsIgnoreCase(Boolean.toString(Boolean.TRUE))){
			navBarStoreLocatorListButton.setBackgroundResource(R.drawable.brandable_store_locator_nav_list_s2g_selector);
			navBarStoreLocatorMapButton.setBackgroundResource(R.drawable.brandable_store_locator_nav_map_s2g_selector);
		}

		//link views to their id
		searchStoresByCurrentLocationButton=(ImageView)findViewById(R.id.store_locator_current_location_button);
		searchStoresByCurrentLocationButton.setOnClickListener(this);
		searchEditText = (EditText) findViewById(R.id.store_locator_search_edit_text);
		searchEditText.setOnEditorActionListener(this);
		storeLocatorBar = (MovingBar)findViewById(R.id.bottomBarContainer);
		
		final TextView rangeLabel = (TextView) findViewById(R.id.store_locator_radius_unit_value);
		final SeekBar rangeSeekBar = (SeekBar) findViewById(R.id.store_locator_seekBar);
		//seekBar should not be null, but in case, if the Store Locator header is not included in the layout
		if (rangeSeekBar != null){
			// Converts the stored radius to steps: a radius of "25" gives progress 5 and a label
			// of 25. This setProgress runs before the listener is attached, so the minimum-of-one
			// clamp below does not apply to it.
			rangeSeekBar.setProgress(Integer.parseInt(StoreManager.getInstance().getStoreRadius()) / PROGRESS_INCREMENT);
			rangeLabel.setText("" + (rangeSeekBar.getProgress() * PROGRESS_INCREMENT));
			String maxRadius = ConfigurationManager.getInstance().getAppConfigValueForKey("StoreLocatorMaxRadius");
			int max = PROGRESS_DEFAULT_MAX;
			// Example: a configured max radius of "50" gives 10 steps and "47" gives 9 by integer
			// division. A missing or non-numeric value throws NumberFormatException, which keeps
			// the default of 10.
			try {max = Integer.parseInt(maxRadius)/PROGRESS_INCREMENT;}
			catch (NumberFormatException e) { /*doing nothing*/}
			rangeSeekBar.setMax(max); //the default max is kept if the configured max radius is invalid
			rangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					GAUtils.trackEvent("Store Locator", "Set search radius", "Wheel", seekBar.getProgress() * PROGRESS_INCREMENT);
					StoreManager.getInstance().setStoreRadius(Integer.toString(seekBar.getProgress() * PROGRESS_INCREMENT));
					ConfigurationManager.getInstance().setStateConfigValue("StoreRadius", Integer.toString(seekBar.getProgress() * PROGRESS_INCREMENT));
					ConfigurationManager.getInstance().saveStateConfig();
					searchStoresByZipOrCityState();
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Progress 0 is pushed back to 1, so the smallest radius offered is 5. The
					// setProgress(1) call triggers this method again with progress 1.
					if (progress < 1) {
						seekBar.setProgress(1);
						rangeLabel.setText("" + PROGRESS_INCREMENT);
					}
					else rangeLabel.setText("" + (progress * PROGRESS_INCREMENT));
				}
			});
		}

		// check if user's zipcode is set in app config and perform a Store by Zip search
		//the request is made only if the list doesn't contain any stores
		String extrasZipCode = ConfigurationManager.getInstance().getStateConfigValueForKey("UserZipcode");		
		// The saved zip code is searched only when StoreManager holds a non-null, empty store
		// list, so returning with stores already loaded does not search again. Otherwise the last
		// saved search term is restored into the field.
		if ((!DataUtils.isNullOrEmpty(extrasZipCode)) 
		    && StoreManager.getInstance().getmStores() != null && StoreManager.getInstance().getmStores().isEmpty()){
			ActivityUtil.showProgressDialog(StoreLocator.this);
			searchEditText.setText(extrasZipCode);
			//save storeLocator search term to sharedPreferences 
			DataUtils.putStoreSearchTermToSharedPreferences(extrasZipCode, "delivery.range.zipcode");
			//call store search
			StoreManager.getInstance().requestStoreSearch(extrasZipCode);			
		}
		else {
			searchEditText.setText(DataUtils.getStoreSearchTermFromSharedPreferences("delivery.range.zipcode"));
		}
		//add listFragment
		listFragment = new StoreLocatorListingFragment();
		openFragment(R.id.store_locator_main_container, listFragment, false, null);
	}

	@Override protected int getLayoutResourceId() {
		return R.layout.common_store_locator;
	}


	/**
	 * Registers the receivers again, logs a page-load event, and refills the list from
	 * StoreManager's stored results so earlier stores show right away.
	 */
	@Override 
	public void onResume(){
		super.onResume();
		registerBroadcastReceivers();
		GAUtils.trackPage("/general/locator/list/");
		StringBuffer params = new StringBuffer();
		params.append("<Name>").append(StoreLocator.class.getSimpleName()).append("</Name>");
		// The first stack frame of a fresh Exception gives this method's own name and line number
		// for the log entry.
		Exception ex = new Exception();
		LogManager.getInstance().logInfo(getString(R.string.logMessage_270006), BusinessConstants.LGM_EVENT_PAGE_LOAD, params, ex.getStackTrace()[0].getLineNumber(), 
				new StringBuffer(StoreLocator.class.getSimpleName()).append(" ").append(ex.getStackTrace()[0].getMethodName()), 
				ConfigurationManager.getInstance().getAppConfigValueForKey("GeneralLoggingEnabled"));
		//show the stores already loaded in the list
		listFragment.addStores(StoreManager.getInstance().getmStores());
	}


	/*************************************************************************
	 * 
	 * When user presses the action button from the keyboard.
	 * 
	 * @see TextView.OnEditorActionListener#onEditorAction(android.widget.TextView, int, android.view.KeyEvent)
	 *************************************************************************/	
	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		// A null keyEvent means the call came from an IME action, which always triggers a search.
		// With a key event, only ACTION_DOWN counts, and then only for the GO action or the Enter
		// key, so a key's down and up don't search twice. Returning true consumes every action,
		// including ones that don't search.
		if((keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) &&
		   (actionId == EditorInfo.IME_ACTION_GO || keyEvent == null || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
			searchStoresByZipOrCityState();		
		}
		return true;		
	}


	@Override
	public void onClick(View v) {
		//handle menu slider clicks
		super.onClick(v);
		// The two tab buttons swap enabled states so the tab in view can't be pressed again; hide
		// and show are committed as separate transactions.
		if(v == navBarStoreLocatorListButton){
			navBarStoreLocatorMapButton.setEnabled(true);
			navBarStoreLocatorListButton.setEnabled(false);
			getSupportFragmentManager().beginTransaction().hide(mapFragment).commit();
			getSupportFragmentManager().beginTransaction().show(listFragment).commit();
		}
		// Switch to 'map' tab
		else if(v == navBarStoreLocatorMapButton){
			GAUtils.trackPage("/general/locator/map/");
			navBarStoreLocatorListButton.setEnabled(true);
			navBarStoreLocatorMapButton.setEnabled(false);
			// If 'map' tab not opened
			if(mapFragment == null){
				mapFragment = new MapFragment();
				openFragment(R.id.store_locator_main_container, mapFragment, false, null);
			}
			else{
				getSupportFragmentManager().beginTransaction().show(mapFragment).commit();
				getSupportFragmentManager().beginTransaction().hide(listFragment).commit();
			}
		}
		else if(v == searchStoresByCurrentLocationButton){
			DisplayUtils.hideSoftKeyboard(searchEditText, getApplicationContext());
			// The flag is set before the dialog so an error during this search shows the
			// location-specific message and Retry clicks this button again.
			searchDoneByCurrentLocation = true;
			ActivityUtil.showCancelableProgressDialog(StoreLocator.this, getResources().getString(R.string.message_30),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Canceling the dialog stops location updates only while the location
							// client exists and is connected.
							if(GoogleServicesLocationManager.getInstance().getLocationClient() != null && GoogleServicesLocationManager.getInstance().getLocationClient().isConnected()){
								GoogleServicesLocationManager.getInstance().stopLocationUpdate(StoreLocator.this);
							}
					}});
			// The outcome arrives through handleGetCurrentLocationSuccessResponse or
			// handleGetCurrentLocationErrorResponse.
			startLocationRetrievalProcess();
		}
	}


	@Override
	protected void registerBroadcastReceivers(){
		
		//set receiver which fires success responses from server
		if(successBroadcastReceiver == null){
			successBroadcastReceiver = new BroadcastReceiver(){
				@Override
				public void onReceive(Context context, Intent intent) {
					if(intent.getAction().equals(BusinessConstants.NTF_STM_STORES_READY)){
						handleGetStoresSuccessResponse();
					}
				}
			};
		}
		//set receiver which fires error responses from server
		if(errorBroadcastReceiver == null){
			errorBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// get stores error response
					if(intent.getAction().equals(BusinessConstants.NTF_STM_STORES_ERROR)){
						handleGetStoresErrorResponse(intent);
					}
				}
			};
		}
		
		if(storesReadyFilter == null){
			storesReadyFilter = new IntentFilter(BusinessConstants.NTF_STM_STORES_READY);
		}
		if(storesErrorFilter == null){
			storesErrorFilter = new IntentFilter(BusinessConstants.NTF_STM_STORES_ERROR);
		}
		if(locationNotAvailableFilter == null){
			locationNotAvailableFilter = new IntentFilter(BusinessConstants.NTF_CLM_LOCATION_UNAVAILABLE);
		}
		
		registerReceiver(successBroadcastReceiver, storesReadyFilter);
		registerReceiver(errorBroadcastReceiver, storesErrorFilter);
		// The error receiver is registered under two filters, so it receives both stores-error and
		// location-unavailable broadcasts, but it dispatches only the stores-error action.
		registerReceiver(errorBroadcastReceiver, locationNotAvailableFilter);
	}
	
	@Override
	public void onBackPressed(){
		// With isSliderOpened true, back navigates to the Featured screen with slide animations;
		// otherwise it calls sideSlideLayout.scroll().
		if(isSliderOpened){
			ActivityUtil.navigate(StoreLocator.this, Featured.class, true, R.anim.slide_out_right, R.anim.slide_in_left, true);
		}
		else{
			sideSlideLayout.scroll();
		}	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		// Only request code 1 with RESULT_OK closes this screen; other results are ignored.
		if(requestCode == 1 && resultCode == RESULT_OK){
			finish();
		}
	}
	
	/**
	 * Handles get stores ready notification
	 */
	private void handleGetStoresSuccessResponse() {
		listFragment.addStores(StoreManager.getInstance().getManagerStoresList());
		// Map overlays are refreshed only if the map fragment has been created.
		if(mapFragment != null){
			mapFragment.addStoreOverlays();
		}
		ActivityUtil.hideProgressDialog(this);
	}
	
	/**
	 * Handles get stores error responses
	 * @param errorIntent 
	 */
	private void handleGetStoresErrorResponse(Intent errorIntent) {
		ActivityUtil.hideProgressDialog(this);		
		// The response code is read as an Integer from the "Error code" extra.
		int responseCode = (Integer)errorIntent.getSerializableExtra("Error code");
		
		// Codes 204 and 404 mean no stores. A text search gets the service-failed message and a
		// location search gets its own not-found message. Code 400 also gets service-failed, and
		// any other code is shown as a connection error.
		switch(responseCode){
			case 204:
			case 404:
				String errorMessage;
				if(!searchDoneByCurrentLocation){
					errorMessage = getResources().getString(R.string.message_getStoresServiceFailed);
				}
				else{
					errorMessage = getResources().getString(R.string.message_storesNotFoundByCurrentLocation);
				}
				showRetryAlert(errorMessage);
				break;
			case 400:
				showRetryAlert(DataUtils.getApplicationContext().getString(R.string.message_getStoresServiceFailed));
				break;
			default:
				showRetryAlert(DataUtils.getApplicationContext().getString(R.string.message_connectionError));
				break;
		}
		// The list is refreshed from StoreManager even on error, so it shows whatever stores
		// StoreManager now holds.
		listFragment.addStores(StoreManager.getInstance().getmStores());
	}


	/**
	 * Implements the abstract method from BaseLocationActivity when getting the location
	 * is successful
	 */
	@Override
	protected void handleGetCurrentLocationSuccessResponse(Location currentLocation){
		// The cancelable location dialog is swapped for the plain progress dialog. One of the
		// stores broadcast handlers hides it once the search result arrives.
		ActivityUtil.hideCancelableProgressDialog(this);
		ActivityUtil.showProgressDialog(this);
		StoreManager.getInstance().requestStoreSearch(currentLocation.getLatitude(), currentLocation.getLongitude());
	}
	
	
	/**
	 * Implements the abstract method from BaseLocationActivity when getting the location
	 * has error responses
	 */
	@Override
	protected void handleGetCurrentLocationErrorResponse(){
		// Clears StoreManager's list and shows the empty list, so results from an earlier search
		// don't stay on screen beside the error.
		StoreManager.getInstance().clearStoreList();
		listFragment.addStores(StoreManager.getInstance().getmStores());
		//some error occurs when getting location
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.message_28);
		builder.setPositiveButton(R.string.alert_ok, null);
		builder.setCancelable(false);
		builder.create().show();
	}
	
	private void showRetryAlert(String message) {
		// Only one retry alert shows at a time. A new one is built only if none exists or the last
		// one is closed; a message arriving while one is open is dropped.
		if (alertDialog == null || !alertDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setPositiveButton(R.string.retry,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Retry repeats the last search type. For location it goes through
							// performClick, which reruns the whole onClick branch, including the
							// cancelable dialog.
							if(searchDoneByCurrentLocation){
								searchStoresByCurrentLocationButton.performClick();
							}
							else{								
								searchStoresByZipOrCityState();
							}
						}
			}).setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel hides any progress dialog still open.
					ActivityUtil.hideProgressDialog(StoreLocator.this);
				}
			}).setMessage(message).setCancelable(false);

			alertDialog = builder.create();
			alertDialog.show();
		}
	}

	
	/**
	 * Makes a new search of stores by the text from the search edit text field.
	 * The search term can a zip code or a string with city and state(optional)
	 */
	private void searchStoresByZipOrCityState(){
		// The trimmed term is saved to shared preferences before validation, so even an invalid
		// term is restored the next time the screen opens.
		String searchString = searchEditText.getText().toString().trim();
		//save storeLocator search term to sharedPreferences 
		DataUtils.putStoreSearchTermToSharedPreferences(searchString, "delivery.range.zipcode");
		if(DisplayUtils.isZipValid(searchString)){
			DisplayUtils.hideSoftKeyboard(searchEditText, getApplicationContext());
			ActivityUtil.showProgressDialog(StoreLocator.this);
			StoreManager.getInstance().requestStoreSearch(searchString);
		} else if (DisplayUtils.isCityStateStringValid(searchString.toUpperCase())) {
			DisplayUtils.hideSoftKeyboard(searchEditText, getApplicationContext());
			ActivityUtil.showProgressDialog(StoreLocator.this);
			// Splits on the first comma only: "Austin, TX" gives city "Austin" and state "TX", and
			// the city is UTF-8 encoded before sending. splitString[1] is read, so this branch
			// expects a comma in the term.
			String[] splitString = searchString.split(",", 2);
			StoreManager.getInstance().requestStoreSearch(DataUtils.toUTF8EncodedString(splitString[0].trim()), splitString[1].trim());
		} else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);    					
			builder.setMessage(R.string.message_storesSearchTermInvalid);
			builder.setPositiveButton(R.string.alert_ok, null);
			builder.create().show();
		}
		// Reset on every path, including the invalid-term alert, so Retry and the error text treat
		// the last search as a text search.
		searchDoneByCurrentLocation = false;
	}
	
	/**
	 * Returns the bottom MovingBar found in onCreate.
	 */
	public MovingBar getStoreLocatorBar(){
		return storeLocatorBar;
	}
	
	@Override
	public void onScrollMenuVisible() {
		// The null check covers a call before onCreate has found the field. The keyboard is hidden
		// before the slide menu appears.
		if(searchEditText != null) {
			DisplayUtils.hideSoftKeyboard(searchEditText, getApplicationContext());
		}
		super.onScrollMenuVisible();
	}
}
