/*
 * Shows the user's digital coupons in a list, lets them sort and filter it by category through a
 * sliding refine panel, and loads a single coupon onto their card. Both the list fetch and the
 * card load are asynchronous: the code registers a pair of broadcast receivers, shows a progress
 * dialog, and calls DigitalCouponManager; whichever receiver fires first unregisters both. The
 * refine state lives in sortId, selectedSortFacet, selectedFilters and each facet's selection
 * flag. Apply turns that state into removable chips and calls filterCoupons, which rebuilds
 * couponList in place from the manager's full list. couponsLoading and reloadCouponsOnResume carry
 * an unfinished fetch across a pause so that onResume runs it again.
 */
package com.altario.CircularLibrary.p2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.CouponFacet;
import com.altario.CircularData.p2g.data.WSConstants;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ApplicationDatabaseAdapter;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.DigitalCouponManager;
import com.altario.CircularLibrary.p2g.business.SignInManager;
import com.altario.CircularLibrary.p2g.gui.adapters.CouponRefineAdapter;
import com.altario.CircularLibrary.p2g.gui.adapters.CouponsAdapter;
import com.altario.CircularLibrary.p2g.gui.delegates.CouponsDelegate;
import com.altario.CircularLibrary.s2g.gui.misc.VerticalResizeAnimation;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.AdConstants;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
* Displays the coupons list with filters to match. Also accepts loads on each coupon. 
*/
public class CouponListing extends P2GSlideMain implements CouponsDelegate, View.OnClickListener  {
	
	/**
	 * The list shown by the current CouponsAdapter. filterCoupons changes it in place with clear,
	 * addAll and remove, so the adapter keeps showing this same instance; only setCouponsList
	 * swaps in a new list together with a new adapter.
	 */
	private List<Coupon> couponList;
	/**
	 * Created on the first card load and reused by every later one, as is couponSubmitErrorFilter.
	 */
	private IntentFilter couponSubmitStatusFilter;
	/**
	 * Null between card loads. Each success or error handler sets this field and
	 * couponSubmitErrorReceiver back to null, so the next load builds receivers bound to its own
	 * coupon and button.
	 */
	private BroadcastReceiver couponSubmitStatusReceiver;
	private IntentFilter couponSubmitErrorFilter;
	private LinearLayout refineButton;
	private BroadcastReceiver couponsListReadyReceiver;
	private BroadcastReceiver couponsListErrorReceiver;
	private BroadcastReceiver couponSubmitErrorReceiver;		
	/**
	 * Holds one chip per active sort or filter. Each chip's tag is its CouponFacet, which the
	 * remove handler and getViewForCouponFacet read back.
	 */
	private LinearLayout refineHorizontalScrollViewContainer;
	private Button refineSortButton;
	private Button refineFilterButton;
	private LinearLayout refineView;
	private ListView filterList;
	private ListView sortList;
	private CouponRefineAdapter filterListAdapter;
	private CouponRefineAdapter sortListAdapter;
	private List<CouponFacet> filterCategories;
	private List<CouponFacet> sortCategories;
	/**
	 * Stored as the facet type. The chip remove handler compares against it to decide whether a
	 * chip belongs to the sort or to a filter.
	 */
	private static final Integer SORT_ITEM = 1;
	private static final Integer FILTER_ITEM = 0;
	/**
	 * Owned by this activity. It is closed when a newer categories cursor replaces it and again in
	 * onDestroy.
	 */
	private Cursor persistenceCursor;
	/**
	 * The last sort row the user touched. It is only read when sortId is not -1.
	 */
	private CouponFacet selectedSortFacet;
	/**
	 * -1 means no sort is active. Any other value is the row position in the sort list, which
	 * sortList maps to an ordering (0 to 5).
	 */
	private long sortId = -1;
	/**
	 * Null until the first Apply. After that it holds the ids of the chosen categories; an empty
	 * list means no category filter.
	 */
	private List<Long> selectedFilters;
	private View selectedSortRefineItemView;
	private CouponsAdapter adapter;
	/**
	 * True from the moment getCoupons registers its receivers until one of them fires. onPause
	 * copies it into reloadCouponsOnResume because the receivers are unregistered there, so a
	 * reply that arrives while paused would otherwise be lost.
	 */
	private boolean couponsLoading;
	private boolean reloadCouponsOnResume;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before getCoupons, because the list receivers and setCouponsList use
		// refineButton, which is looked up here.
		setTitleBar();
		refineHorizontalScrollViewContainer = (LinearLayout) findViewById(R.id.selected_filter_layout_view);
		refineView = (LinearLayout) findViewById(R.id.browse_products_refine_view);
		filterList = (ListView) findViewById(R.id.browse_products_refine_view_filter_list);
		sortList = (ListView) findViewById(R.id.browse_products_refine_view_sort_list);
		refineSortButton = (Button) findViewById(R.id.browse_products_refine_view_sort_btn);
		// A tab button with branded text can be tapped. onClick gives the active tab white text
		// and disables it.
		refineSortButton.setTextColor(getResources().getColor(R.color.branded_Overlay_color));
		refineSortButton.setOnClickListener(this);
		refineFilterButton = (Button) findViewById(R.id.browse_products_refine_view_filter_btn);
		refineFilterButton.setOnClickListener(this);
		Button refineClearButton = (Button) findViewById(R.id.browse_products_refine_view_clear_btn);
		refineClearButton.setOnClickListener(this);
		Button refineApplyButton = (Button) findViewById(R.id.browse_products_refine_view_apply_btn);
		refineApplyButton.setOnClickListener(this);
		sortCategories = new ArrayList<CouponFacet>();
		// Each sort criterion string becomes a SORT_ITEM facet whose category id is its array
		// index. For example, the third entry gets id 2.
		String[] sortCriteria = getResources().getStringArray(R.array.p2g_sort_criteria_array);
		
		for(int i =0 ; i < sortCriteria.length;i++){
			CouponFacet facet = new CouponFacet();
			facet.setCategoryId(i);
			facet.setType(SORT_ITEM);
			facet.setName(sortCriteria[i]);
			sortCategories.add(facet);
		}
			
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.coupons_ad_linear_layout);
		// adView is inherited from the superclass.
		adLayout.addView(adView);
		// Only starts the fetch. The list is filled later, when the ready broadcast arrives.
		getCoupons();		
			
		adPage = AdConstants.COUPONS_AD_PAGE_NUMBER;		
	}
	
	/*
	 * Reload the list of coupons when returning from sign-in, after a coupon was modified or after a pause cut a load short.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		GAUtils.trackPage("/planning/coupons/");
		// The list is fetched again only after sign-in, after a coupon was modified or when a
		// pause cut a load short. Otherwise the current list and refine state are kept.
		if(SignInManager.getInstance().isFromSignIn() || DigitalCouponManager.getInstance().getModifiedCouponItem() != null || reloadCouponsOnResume){
			// The flag is cleared before the reload, so one interrupted load causes exactly one
			// refetch.
			reloadCouponsOnResume = false;
			getCoupons();			
		}
	}
	
		
	/*
	 * Unregister the receivers for success and errors while fetching the list of coupons.
	 */
	@Override
	protected void onPause(){
		super.onPause();
		ActivityUtil.unregisterBroadcastReceiver(this, couponsListReadyReceiver);
		ActivityUtil.unregisterBroadcastReceiver(this, couponsListErrorReceiver);
		// Records whether a fetch was still running when the receivers were dropped, then resets
		// the loading flag.
		reloadCouponsOnResume = couponsLoading;
		couponsLoading = false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cursor stays null if the categories query never succeeded.
		if(persistenceCursor != null){
			persistenceCursor.close();
		}
	}
	/**
	 * Copies the manager's full coupon list into a new list and binds it to a new adapter, which
	 * also acts as the scroll listener. It then reapplies the current sort and filters so refine
	 * choices survive a reload.
	 */
	private void setCouponsList() {
		couponList = new ArrayList<Coupon>();
		// The coupons are copied so that later filtering removes items from this list only, never
		// from the manager's list.
		couponList.addAll(DigitalCouponManager.getInstance().getDigitalCouponsList());
		if(couponList != null){
			refineButton.setVisibility(View.VISIBLE);
			refineButton.setOnClickListener(this);
		}else{
			refineButton.setVisibility(View.GONE);
		}
		// Keeps the manager's filtered list pointing at the list the adapter shows. filterCoupons
		// updates it again after every refine change.
		DigitalCouponManager.getInstance().setFilteredCouponsList(couponList);
		ListView couponListView = (ListView)findViewById(R.id.listView);
		adapter = new CouponsAdapter(this,R.layout.p2g_coupons_row, couponList,this);
		couponListView.setAdapter(adapter);
		couponListView.setOnScrollListener(adapter);
		// Runs after the adapter is assigned, because filterCoupons calls notifyDataSetChanged on
		// it.
		filterCoupons(selectedFilters);
	}
	
	/* 
	 * Get the coupons available.
	 */
	private void getCoupons() {
		// New receivers are created on every call and replace the fields. Whichever of the pair
		// fires first unregisters both, so each request is handled once.
		couponsListReadyReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				
				ActivityUtil.unregisterBroadcastReceiver(CouponListing.this, couponsListReadyReceiver);
				ActivityUtil.unregisterBroadcastReceiver(CouponListing.this, couponsListErrorReceiver);
				ActivityUtil.hideProgressDialog(CouponListing.this);
				couponsLoading = false;
				if(refineButton.getVisibility() == View.GONE){
					refineButton.setVisibility(View.VISIBLE);
				}
				setCouponsList();				
				
				try {
					// If this query throws SQLException, persistenceCursor keeps its earlier
					// cursor, or stays null on the first load. The old cursor is closed only after
					// a new one has been obtained.
					Cursor categoriesCursor = ApplicationDatabaseAdapter.getInstance().fetchCategories(true);
					if(persistenceCursor != null){
						persistenceCursor.close();
					}
					persistenceCursor = categoriesCursor;
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// This must run after setCouponsList, because fetchCategoriesFromCursor only keeps
				// categories used by a coupon in couponList.
				filterCategories = fetchCategoriesFromCursor(persistenceCursor);
				// Filter facets are rebuilt on every load, so each starts unselected. The sort
				// facets are the same objects created in onCreate, so their selection flags carry
				// over.
				filterListAdapter = new CouponRefineAdapter(CouponListing.this, R.layout.p2g_coupon_filter_row, filterCategories,false,CouponListing.this);
				sortListAdapter = new CouponRefineAdapter(CouponListing.this, R.layout.p2g_coupon_sort_row, sortCategories,true,CouponListing.this);
				filterList.setAdapter(filterListAdapter);					
				sortList.setAdapter(sortListAdapter);	
				// Coming back from sign-in: run the action that was put on hold
				if(SignInManager.getInstance().isFromSignIn()){
					SignInManager.getInstance().setFromSignIn(false);
					SignInManager.getInstance().invokeMethodOnHold();	
				}
			}
			
		};
		
		IntentFilter couponsListReadyFilter = new IntentFilter(BusinessConstants.NTF_DIGITAL_COUPONS_VALID);
		couponsListErrorReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				ActivityUtil.unregisterBroadcastReceiver(CouponListing.this, couponsListReadyReceiver);
				ActivityUtil.unregisterBroadcastReceiver(CouponListing.this, couponsListErrorReceiver);	
				ActivityUtil.hideProgressDialog(CouponListing.this);
				couponsLoading = false;
				// An intent carrying the coupons_not_found extra gets the card-number message; any
				// other failure gets the connection-error message.
				if (intent.hasExtra("coupons_not_found")) {
					showRetryAlert(getResources().getString(R.string.message_badAssociatedCardNumber));
				} else {
					showRetryAlert(getResources().getString(R.string.message_connectionError));
				}
				// The refine button is hidden while no list is available. The ready receiver shows
				// it again.
				if(refineButton.getVisibility() == View.VISIBLE){
					refineButton.setVisibility(View.GONE);
				}
			}
		};
		IntentFilter couponsListErrorFilter = new IntentFilter(BusinessConstants.NTF_DIGITAL_COUPONS_INVALID);
		
		// Set before registering and calling the manager, so a pause at any point after this
		// triggers a reload on resume.
		couponsLoading = true;
		registerReceiver(couponsListReadyReceiver, couponsListReadyFilter);
		registerReceiver(couponsListErrorReceiver, couponsListErrorFilter);
		
		ActivityUtil.showProgressDialog(this);
		
		// Returns without waiting. The outcome arrives as either the NTF_DIGITAL_COUPONS_VALID or
		// the NTF_DIGITAL_COUPONS_INVALID broadcast.
		DigitalCouponManager.getInstance().getDigitalCoupons();
	}

	/**
	 * The dialog cannot be dismissed without a choice. Retry calls getCoupons again, which
	 * registers fresh receivers. Cancel only hides the progress dialog and leaves the current list
	 * as it is.
	 */
	private void showRetryAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(CouponListing.this)
		       .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				getCoupons();
			}
				})
		       .setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityUtil.hideProgressDialog(CouponListing.this);
			}
		        	})
		        .setMessage(message)
				.setCancelable(false);
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	// Coupons Delegate methods
	
	@Override
	public void onCouponClicked(Coupon coupon, int position) {
		// The manager keeps the tapped coupon for the detail screen, and its list position travels
		// in the bundle under the key Position.
		DigitalCouponManager.getInstance().setSelectedCouponItem(coupon);
		Bundle bundle = new Bundle();
        bundle.putInt("Position", position);
		ActivityUtil.navigate(this, CouponsDetail.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void onCouponLoaded(final Coupon coupon, int position, final Button loadButtonAtPosition) {
		GAUtils.trackEvent("Coupons", "Load to card", coupon.getSummary(),-1L);
		if(!coupon.getState().equals(WSConstants.STATUS_TAKEN)){
			if(couponSubmitStatusReceiver == null){
				couponSubmitStatusReceiver = new BroadcastReceiver(){
					@Override
					public void onReceive(Context context,Intent intent){
						 // Marks the coupon as taken in memory, so a later tap on it fails the
						 // state check above and submits nothing. The button is restyled to the
						 // loaded look.
						 coupon.setState(WSConstants.STATUS_TAKEN);
						 loadButtonAtPosition.setBackgroundResource(R.drawable.generic_pressed_rounded_shape);
						 loadButtonAtPosition.setTextColor(getResources().getColor(R.color.couponLoaded_TextColor));
						 loadButtonAtPosition.setText(R.string.couponsScreen_couponButton_taken_text);
						 loadButtonAtPosition.setEnabled(true);
						ActivityUtil.unregisterBroadcastReceiver(CouponListing.this, couponSubmitStatusReceiver);
						ActivityUtil.unregisterBroadcastReceiver(CouponListing.this, couponSubmitErrorReceiver);
						ActivityUtil.hideProgressDialog(CouponListing.this);
						couponSubmitStatusReceiver = null;
						couponSubmitErrorReceiver = null;
					}
				};	
			}
			if(couponSubmitErrorReceiver == null){
				couponSubmitErrorReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// On failure the coupon keeps its state, so the user can tap load again
						// after closing the error alert.
						loadButtonAtPosition.setEnabled(true);
						ActivityUtil.unregisterBroadcastReceiver(CouponListing.this, couponSubmitStatusReceiver);
						ActivityUtil.unregisterBroadcastReceiver(CouponListing.this, couponSubmitErrorReceiver);
						ActivityUtil.hideProgressDialog(CouponListing.this);
						couponSubmitStatusReceiver = null;
						couponSubmitErrorReceiver = null;
						AlertDialog.Builder builder = new AlertDialog.Builder(CouponListing.this)
								.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
						                public void onClick(DialogInterface dialog, int id) {
						                	dialog.dismiss();
						           }
						       })
						.setMessage(getResources().getString(R.string.message_connectionError))
				
				.setCancelable(false);
						AlertDialog dialog = builder.create();
						dialog.show();
					}
					
					
				};
			}
			if(couponSubmitStatusFilter == null){
				couponSubmitStatusFilter = new IntentFilter(BusinessConstants.NTF_DIGITAL_COUPON_CALL_SUCCESS);	
			}
			if(couponSubmitErrorFilter == null){
				couponSubmitErrorFilter = new IntentFilter(BusinessConstants.NTF_DIGITAL_COUPON_CALL_ERROR);	
			}
			
			
			registerReceiver(couponSubmitStatusReceiver, couponSubmitStatusFilter);
			registerReceiver(couponSubmitErrorReceiver, couponSubmitErrorFilter);
			ActivityUtil.showProgressDialog(CouponListing.this);
			// The manager receives the coupon wrapped in a one-element array.
			DigitalCouponManager.getInstance().submitCouponToLoyaltyCard(new Object[]{coupon});
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 * Check whether the slider is open and if its open go back to featured.
	 * or else close the slider
	 */
	@Override
	public void onBackPressed() {
		if(isSliderOpened){
			ActivityUtil.navigate(this,Featured.class,true,R.anim.slide_out_right,R.anim.slide_in_left,true);
		}else{
			sideSlideLayout.scroll();
		}
	}

	@Override
	public void onFilterSelected(CouponFacet facet, int position,
			boolean isSelected) {
		// Only records the choice on the facet. Nothing is filtered until Apply reads these flags.
		if (isSelected) {
			facet.setIsSelected(true);
		} else {
			facet.setIsSelected(false);
		}
	}
	
	@Override
	public void onSortSelected(CouponFacet facet, int position,
			boolean isSelected) {
		// The facet is stored even on deselect; sortId set to -1 makes Apply ignore it. For
		// example, selecting the row at position 2 sets sortId to 2, which sortList maps to
		// ascending expiration date.
		selectedSortFacet = facet;
		if (!isSelected) {
			sortId = -1;
		} else {
			sortId = position;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 * Check which button is clicked and display appropriate listings.
	 */
	@Override
	public void onClick(View v) {
		// Lets the superclass handle its own views before the ids below are checked.
		super.onClick(v);
		int height;
		// The title-bar refine button toggles the panel. Opening makes it visible and grows it to
		// the configured height; closing shrinks it to 0 and hides it when the animation ends.
		if (v.getId() == R.id.title_bar_refine_layout) {
			if (refineView.getVisibility() == View.GONE) {
				refineView.setVisibility(View.VISIBLE);
				height = getResources().getInteger(R.integer.refine_cloud_height);
				runAnimation(refineView, height, false);
			} else {
				height = 0;
				runAnimation(refineView, height, true);
			}
		} else if (v.getId() == R.id.browse_products_refine_view_filter_btn) {
			// Switches the panel between the filter list and the sort list. The tab being shown is
			// disabled and drawn in white.
			refineFilterButton.setEnabled(false);
			refineFilterButton.setTextColor(getResources().getColor(R.color.white));
			refineSortButton.setEnabled(true);
			refineSortButton.setTextColor(getResources().getColor(R.color.branded_Overlay_color));
			filterList.setVisibility(View.VISIBLE);
			sortList.setVisibility(View.GONE);
		} else if (v.getId() == R.id.browse_products_refine_view_sort_btn) {
			refineSortButton.setEnabled(false);
			refineSortButton.setTextColor(getResources().getColor(R.color.white));
			refineFilterButton.setEnabled(true);
			refineFilterButton.setTextColor(getResources().getColor(R.color.branded_Overlay_color));
			filterList.setVisibility(View.GONE);
			sortList.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.browse_products_refine_view_apply_btn) {
			// Apply rebuilds selectedFilters and every chip from scratch using the current
			// selection flags, so repeated applies never stack duplicate chips.
			if (selectedFilters == null) {
				selectedFilters = new ArrayList<Long>();
			} else {
				selectedFilters.clear();
			}
			refineHorizontalScrollViewContainer.removeAllViews();
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5,5,5,5);	
			
			// Within this branch, this local StringBuilder hides the filterList ListView field. It
			// only builds the analytics label: the sort name followed by ", ", then each filter
			// name followed by ",".
			StringBuilder filterList = new StringBuilder();
			
			if (sortId != -1) {
				filterList.append(selectedSortFacet.getName());
				filterList.append(", ");
				// The sort chip is kept in a field so the remove handler can take it out directly.
				selectedSortRefineItemView = createRefineViewForFacet(selectedSortFacet);
				refineHorizontalScrollViewContainer.addView(selectedSortRefineItemView, params);		
			}
			
			if(filterCategories != null){
				for (CouponFacet couponFacet : filterCategories) {					
					if (couponFacet.isIsSelected()) {
						filterList.append(couponFacet.getName());
						filterList.append(",");												
						// Ids are boxed as Long so that selectedFilters.remove in the chip handler
						// removes by value rather than by index.
						selectedFilters.add(Long.valueOf(couponFacet.getCategoryId()));						
						View selectedFilterRefineItemViewFilter = createRefineViewForFacet(couponFacet);
						refineHorizontalScrollViewContainer.addView(selectedFilterRefineItemViewFilter, params);
					}
				}
			}
			
			// The refine button is highlighted whenever at least one sort or filter is active.
			if (selectedFilters.isEmpty() && sortId == -1) {
				setRefineButtonBackground(refineButton, false);		
			} else {
				setRefineButtonBackground(refineButton, true);				
			}
			
			filterCoupons(selectedFilters);			
			runAnimation(refineView, 0, true);
			
			GAUtils.trackEvent("Coupons", "Filter", filterList.toString(),-1L);
		} else if (v.getId() == R.id.browse_products_refine_view_clear_btn) {
			// Clear resets the sort, every filter flag and all chips, then reassigns both adapters
			// so the list rows redraw without selections.
			if (selectedFilters != null) {
				selectedFilters.clear();
			}
			refineHorizontalScrollViewContainer.removeAllViews();
			
			sortId = -1;
			selectedSortRefineItemView = null;
			for (CouponFacet couponFacet : filterCategories) {					
				if (couponFacet.isIsSelected()) {
					couponFacet.setIsSelected(false);
				}
			}
			filterList.setAdapter(filterListAdapter);
			sortList.setAdapter(sortListAdapter);
			// With selectedFilters empty and sortId at -1, filterCoupons restores the manager's
			// full list in its original order.
			filterCoupons(selectedFilters);
			runAnimation(refineView, 0, true);
			setRefineButtonBackground(refineButton,false);
		} else if (v.getId() == R.id.refine_item_remove_button) {	
			CouponFacet facet = (CouponFacet) v.getTag();
			facet.setIsSelected(false);			
			// Removing the sort chip clears sortId. filterCoupons then recopies the manager's
			// list, so the unsorted order comes back while the filters stay in place.
			if (facet.getType() == SORT_ITEM) {
				refineHorizontalScrollViewContainer.removeView(selectedSortRefineItemView);
				sortId = -1;
				filterCoupons(selectedFilters);
				selectedSortRefineItemView = null;
				sortList.setAdapter(sortListAdapter);
			} else {
				filterListAdapter.notifyDataSetChanged();
				// Filter chips are found by category id, because only the sort chip is kept in a
				// field.
				View refineItemView = getViewForCouponFacet(facet);
				refineHorizontalScrollViewContainer.removeView(refineItemView);
				selectedFilters.remove(Long.valueOf(facet.getCategoryId()));
				filterCoupons(selectedFilters);
			}							
			
			// Once the last chip is gone, the refine button loses its highlight.
			if (refineHorizontalScrollViewContainer.getChildCount() == 0) {	
				setRefineButtonBackground(refineButton,false);
			}
		}
	}
	
	/*
	 * returns the layout resource id of the xml to be loaded
	 */
	@Override
	protected int getLayoutResourceId() {
		return R.layout.p2g_coupon;
	}
	
	/**
	 * Builds the filter facets from the categories in the given cursor that are used by at least one coupon.
	 * @param couponCursor cursor over the stored categories
	 * @return the filter facets
	 */
	public ArrayList<CouponFacet> fetchCategoriesFromCursor(Cursor couponCursor){
		// For each category row in the cursor, scans couponList for a coupon in that category. The
		// first match creates one FILTER_ITEM facet, and the break stops duplicates. For example,
		// with categories 3, 5 and 8 and coupons in 5, 5 and 8, the result is facets 5 and 8, in
		// cursor order. Because setCouponsList has already run filterCoupons, only categories of
		// coupons passing the current filters appear. An empty cursor gives an empty list.
		ArrayList<CouponFacet> facetList = new ArrayList<CouponFacet>();
		if(couponCursor.moveToFirst()){
    		do{    			
    			for (Coupon coupon : couponList) {    				    				
		    		// Columns are looked up by the names _id and name on each row.
		    		if(coupon.getCategoryId() == couponCursor.getLong(couponCursor.getColumnIndex("_id"))){                		
		    			CouponFacet categories = new CouponFacet();
		                categories.setCategoryId(coupon.getCategoryId());
		                categories.setName(couponCursor.getString(couponCursor.getColumnIndex("name")));
		                categories.setType(FILTER_ITEM);
		                facetList.add(categories);
		                break;
		    		}
		    	}
    		}while(couponCursor.moveToNext());
    	}
		return facetList;
	}
	
	/**
	 * Sort the list with given tab number 
	 * @param tabFlag index of the selected sort criterion
	 */
	private void sortList(long tabFlag) {
		// Sorts couponList in place by position in the sort list. 0 and 1 sort by value, ascending
		// and descending. 2 and 3 sort by expiration date, ascending and descending. 4 and 5 sort
		// by brand, ascending and descending. Ascending orders put null first and descending
		// orders put null last. Any other flag leaves the order unchanged. Collections.sort is
		// stable, so coupons that compare equal keep their earlier relative order.
		if (tabFlag == 0) {
			Collections.sort(couponList, new Comparator<Coupon>() {
				  @Override
				  public int compare(Coupon s1, Coupon s2) {
					  if(s1.getValue() == null && s2.getValue() == null){
							return 0;
						}
					  if(s1.getValue() == null){
							return -1;
						}
					  if(s2.getValue() == null){
							return 1;
						}
					  // Values are compared as case-insensitive strings.
					  return s1.getValue().compareToIgnoreCase(s2.getValue());
				    }
				  });	
		}else if (tabFlag == 1) {
			Collections.sort(couponList, new Comparator<Coupon>() {
				  @Override
				  public int compare(Coupon s1, Coupon s2) {
					  if(s1.getValue() == null && s2.getValue() == null){
							return 0;
						}
					  if(s1.getValue() == null){
							return 1;
						}
					  if(s2.getValue() == null){
							return -1;
						}
					  return s2.getValue().compareToIgnoreCase(s1.getValue());
				    }
				  });	
		} else if (tabFlag == 2) {
			Collections.sort(couponList, new Comparator<Coupon>() {
				  @Override
				  public int compare(Coupon s1, Coupon s2) {
					  if(s1.getExpirationDate() == null && s2.getExpirationDate() == null){
							return 0;
						}
					  if(s1.getExpirationDate() == null){
							return -1;
						}
					  if(s2.getExpirationDate() == null){
							return 1;
						}
					  // Dates are ordered by their own compareTo.
					  return s1.getExpirationDate().compareTo(s2.getExpirationDate());
				    }
				  });	
		} else if (tabFlag == 3) {
			Collections.sort(couponList, new Comparator<Coupon>() {
				  @Override
				  public int compare(Coupon s1, Coupon s2) {
					  if(s1.getExpirationDate() == null && s2.getExpirationDate() == null){
							return 0;
						}
					  if(s1.getExpirationDate() == null){
							return 1;
						}
					  if(s2.getExpirationDate() == null){
							return -1;
						}
					  return s2.getExpirationDate().compareTo(s1.getExpirationDate());
				    }
				  });	
		} else if (tabFlag == 4) {
			Collections.sort(couponList, new Comparator<Coupon>() {
				  @Override
				  public int compare(Coupon s1, Coupon s2) {
					  if(s1.getBrand() == null && s2.getBrand() == null){
							return 0;
						}
					  if(s1.getBrand() == null){
							return -1;
						}
					  if(s2.getBrand() == null){
							return 1;
						}
					  return s1.getBrand().compareToIgnoreCase(s2.getBrand());
				    }
				  });	
		} else if (tabFlag == 5) {
			Collections.sort(couponList, new Comparator<Coupon>() {
				  @Override
				  public int compare(Coupon s1, Coupon s2) {
					  if(s1.getBrand() == null && s2.getBrand() == null){
							return 0;
						}
					  if(s1.getBrand() == null){
							return 1;
						}
					  if(s2.getBrand() == null){
							return -1;
						}
					  return s2.getBrand().compareToIgnoreCase(s1.getBrand());
				    }
				  });	
		} 
	}
	/**
	 * Filter the coupons with given categories
	 * @param filters category ids to keep
	 */
	private void filterCoupons(List<Long> filters) {
		// Always starts again from the manager's full list, so removing a filter brings its
		// coupons back. Sorting happens first, and removals keep the relative order of the
		// remaining coupons. Every caller passes selectedFilters itself, so the emptiness check
		// and the matching loop see the same ids.
		couponList.clear();
		couponList.addAll(DigitalCouponManager.getInstance().getDigitalCouponsList());
		if (sortId != -1) {
			sortList(sortId);
		}
		if (selectedFilters != null && !selectedFilters.isEmpty()) {
			ArrayList<Coupon> couponArrayList = new ArrayList<Coupon>();
			// The loop walks a copy, because removing from couponList while iterating it would
			// throw ConcurrentModificationException.
			couponArrayList.addAll(couponList);
			for (Coupon coupon : couponArrayList) {
				// Becomes true when the coupon's category is among the selected ids. For example,
				// with filters 5 and 8, a coupon in category 3 is removed.
				boolean exit = false;
				for(long categoryId : filters){
					if (categoryId == coupon.getCategoryId()) {
						exit = true;
					}
				}
				if (!exit) {
					couponList.remove(coupon);
				}
			}
		}
		DigitalCouponManager.getInstance().setFilteredCouponsList(couponList);
		// Requires that setCouponsList has already created the adapter.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Resizes the view to the target height over 300 ms. When the third argument is true, a
	 * listener hides refineView at the end of the animation. Opening passes false, so the panel
	 * stays visible.
	 */
	private void runAnimation(View viewAnimating, int height, boolean fromOnApplyClick) {
		VerticalResizeAnimation animation = new VerticalResizeAnimation(viewAnimating, height);
		animation.setDuration(300);
		viewAnimating.startAnimation(animation);
		if (fromOnApplyClick) {
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				
				public void onAnimationEnd(Animation animation) {
					// Hides the refineView field rather than the view passed in; every caller
					// passes refineView.
					refineView.setVisibility(View.GONE);
				}
				
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}
	}
	
	@Override
	public String getMessage(){
		// Returns the coupons-specific sign-in alert text to the superclass.
		return this.getResources().getString(R.string.signInAlert_coupons);
	}
	
	
	/**
	 * Inflates a chip with no parent, labels it with the facet name, and tags it with the facet.
	 * The chip's clicks go to onClick in this activity.
	 */
	private View createRefineViewForFacet(CouponFacet facet) {
		View view = getLayoutInflater().inflate(R.layout.p2g_refine_scroll_item_layout, null);
		TextView textViewName = (TextView) view.findViewById(R.id.refine_item_name);
		textViewName.setText(facet.getName());		
		view.setOnClickListener(this);
		view.setTag(facet);
		return view;
	}
	
	/**
	 * Linear scan over the chips that matches on category id only. It returns null when no chip
	 * matches.
	 */
	private View getViewForCouponFacet(CouponFacet facet) {
		View view = null;
		for (int i=0; i<refineHorizontalScrollViewContainer.getChildCount(); i++) {
			CouponFacet currentFacet = (CouponFacet)refineHorizontalScrollViewContainer.getChildAt(i).getTag();
			if (currentFacet.getCategoryId() == facet.getCategoryId()) {
				view = refineHorizontalScrollViewContainer.getChildAt(i);
				break;
			}
		}
		return view;
	}
	
	
	/**
	 * Set the title text and look up the refine button in the title bar.
	 */
	private void setTitleBar() {
		// Sets the screen title and stores the refine button, which the list receivers and the
		// refine handlers use later.
		TextView titleTextView = (TextView)findViewById(R.id.title_bar_title_text);
		titleTextView.setText(getResources().getString(R.string.couponsScreen_title));
		refineButton = (LinearLayout)findViewById(R.id.title_bar_refine_layout);
	}
}
