package com.altario.CircularLibrary.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Order;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.s2g.business.BusinessConstants;
import com.altario.CircularLibrary.s2g.business.OrderManager;
import com.altario.CircularLibrary.s2g.business.ServicesApiEntryManager;
import com.altario.CircularLibrary.s2g.gui.adapters.OrdersListArrayAdapter;
import com.altario.CircularLibrary.s2g.gui.adapters.SectionedListAdapter;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The user is presented with a list of placed orders.
 * From this screen the user can navigate to see the details of a specific order.
 */

public class OrderListing extends S2GSlideMain implements AdapterView.OnItemClickListener {

	// GUI references
	private ListView ordersList;
	/**
	 * Rebuilt on every non-empty result and still null before the first one; onItemClick reads
	 * items from it.
	 */
	private SectionedListAdapter sectionedOrdersAdapter;
	private TextView noContentLabel;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the header text
		TextView screenTitle = (TextView)findViewById(R.id.title_bar_title_text);
		screenTitle.setText(getString(R.string.ordersListScreen_title));
		
		// Configure list
		ordersList = (ListView)findViewById(R.id.order_listing_list);
		ordersList.setOnItemClickListener(this);
		
		// Other GUI references
		noContentLabel = (TextView)findViewById(R.id.order_listing_no_content_label);

		// Register for network notifications
		registerBroadcastReceivers();
		
		// Get orders
		getOrders();
	}
	
	/**
	 * Runs after onCreate too, so a freshly created screen registers its receivers twice in a row.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Network notifications
		registerBroadcastReceivers();
		
		// Track state/page change to GA Manager
		GAUtils.trackPage("/mcom/ManageOrders/");
		
		// Check if login request was made
		if (ServicesApiEntryManager.getInstance().isSignIn()) {
			// The sign-in flag is cleared right away so the progress dialog is shown once per
			// sign-in request.
			ActivityUtil.showProgressDialog(this);
			ServicesApiEntryManager.getInstance().setSignIn(false);
		}
		
		// Refresh orders list
		if (OrderManager.getInstance().shouldRefreshOrdersList) {
			// Otherwise the list from the last response is kept as it is.
			getOrders();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Check if login request was made
		if (ServicesApiEntryManager.getInstance().isSignIn()) {
			ActivityUtil.showProgressDialog(this);
			ServicesApiEntryManager.getInstance().setSignIn(false);
		}
	}
	
	/**
	 * Get layout resource id
	 */
	protected int getLayoutResourceId() {
		return R.layout.s2g_order_listing;
	}

	@Override
	public void onBackPressed() {
		// If menu is opened show the navigation alert, otherwise toggle the side menu
		if (isSliderOpened) {
			showP2GNavigationAlert();
		} else {
			sideSlideLayout.scroll();
		}
	}
	
	/**
	 * Receivers and filters are created only on the first call and reused after that, so each call
	 * registers the same objects again.
	 */
	protected void registerBroadcastReceivers() {
		// Success broadcast receiver
		if (successBroadcastReceiver == null) {
			successBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Each receiver still checks the action, so a broadcast with any other action
					// is ignored.
					if (intent.getAction().equals(BusinessConstants.NTF_OM_ORDERS_READY)){
						handleOrdersReadyResponse();
					}
				}
			};
		}
		// Error broadcast receiver
		if (errorBroadcastReceiver == null) {
			errorBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(BusinessConstants.NTF_OM_ORDERS_ERROR)){
						handleOrdersErrorResponse(intent);
					}
				}
			};
		}

		// Create a new intent filter
		if (ordersReadyFilter == null) {
			ordersReadyFilter = new IntentFilter(BusinessConstants.NTF_OM_ORDERS_READY);
		}
		if (ordersErrorFilter == null) {
			ordersErrorFilter = new IntentFilter(BusinessConstants.NTF_OM_ORDERS_ERROR);
		}
		
		registerReceiver(successBroadcastReceiver, ordersReadyFilter);
		registerReceiver(errorBroadcastReceiver, ordersErrorFilter);
	}
	
	// Intent filter variables
	private IntentFilter ordersReadyFilter;
	private IntentFilter ordersErrorFilter;
	
	/**
	 * Updates list
	 */
	private void showOrders(HashMap<String, ArrayList<Order>> ordersMap) {
		// An empty map shows the no-content label instead of the list; either way the progress
		// dialog is hidden at the end.
		if (ordersMap.size() == 0) {
			// Show no content label
			ordersList.setVisibility(View.GONE);
			noContentLabel.setVisibility(View.VISIBLE);
			noContentLabel.setText(getString(R.string.message_noOrdersPlaced));
		} else {
			// Show the list again in case it was hidden by an earlier empty result
			ordersList.setVisibility(View.VISIBLE);
			noContentLabel.setVisibility(View.GONE);
			
			// Sectioned orders adapter
			sectionedOrdersAdapter = new SectionedListAdapter(this);
			
			
			// Place 'new order', 'processing' and 'shipped' sections at the top
			if (ordersMap.containsKey("New Order")) {
				// The status keys match case-sensitively, so "processing" in lower case would land
				// among the sorted remaining sections.
				OrdersListArrayAdapter adapter = new OrdersListArrayAdapter(this, R.layout.s2g_order_row, ordersMap.get("New Order"));
				sectionedOrdersAdapter.addSection("New Order", adapter);
			}
			if (ordersMap.containsKey("Processing")) {
				OrdersListArrayAdapter adapter = new OrdersListArrayAdapter(this, R.layout.s2g_order_row, ordersMap.get("Processing"));
				sectionedOrdersAdapter.addSection("Processing", adapter);
			}
			if (ordersMap.containsKey("Shipped")) {
				OrdersListArrayAdapter adapter = new OrdersListArrayAdapter(this, R.layout.s2g_order_row, ordersMap.get("Shipped"));
				sectionedOrdersAdapter.addSection("Shipped", adapter);
			}
			
			// Remaining sections
			List<String> statuses = new ArrayList<String>(ordersMap.keySet()); 
			
			// Sort names alphabetically
			Collections.sort(statuses, String.CASE_INSENSITIVE_ORDER);
			
			for (String status :statuses) {
				// Fixed sections are skipped here so each status appears once. Keys {"delivered",
				// "Processing", "Cancelled"} give Processing, then Cancelled, then delivered.
				if (!status.equals("New Order") && !status.equals("Processing") && !status.equals("Shipped")) {
					OrdersListArrayAdapter adapter = new OrdersListArrayAdapter(this, R.layout.s2g_order_row, ordersMap.get(status));
					sectionedOrdersAdapter.addSection(status, adapter);
				}
			}

			// Set adapter to the list.
			ordersList.setAdapter(sectionedOrdersAdapter);
		}
		ActivityUtil.hideProgressDialog(this);
	}

	/**
	 * Load orders
	 */
	private void getOrders() {
		// The result comes back asynchronously through the NTF_OM_ORDERS_READY or
		// NTF_OM_ORDERS_ERROR broadcast, and both handlers hide this dialog.
		ActivityUtil.showProgressDialog(this);
		OrderManager.getInstance().getOrders();
	}

	/**
	 * Update GUI with orders
	 */
	private void handleOrdersReadyResponse() {
		showOrders(OrderManager.getInstance().getOrdersList());
	}

	/**
	 * Handle orders error
	 */
	private void handleOrdersErrorResponse(Intent intent) {
		ActivityUtil.hideProgressDialog(this);
		
		// Error code 204: no orders to show
		if (intent.getIntExtra("Error code", -1) == 204) {
			ordersList.setVisibility(View.GONE);
			noContentLabel.setVisibility(View.VISIBLE);
			noContentLabel.setText(getString(R.string.message_noOrdersPlaced));
		} else {
			// Show error alert with retry button
			ErrorMessage errorMessage = (ErrorMessage)intent.getSerializableExtra("Error Message");
			
			// If error message text is not found, show generic message
			if (errorMessage == null) {
				errorMessage = new ErrorMessage();
				errorMessage.setText(getString(R.string.message_genericConnectionError));
			}
			
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    // The alert can't be cancelled, so the user has to choose Retry or Cancel.
		    builder.setMessage(errorMessage.getText())
		    	.setCancelable(false)
		    	.setPositiveButton(getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.dismiss();
		        	   // Retry shows the progress dialog and requests the orders again.
		        	   getOrders();
		           }
		       })
			    .setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   dialog.dismiss();
			           }
			       })
			       .create()
		           .show();
		}
	}

	/**
	 * Go to order details
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Position counts rows of the sectioned adapter, so the order is taken from that adapter
		// and not from the per-status lists.
		OrderManager.getInstance().setCurrentOrder((Order)sectionedOrdersAdapter.getItem(position));
		ActivityUtil.navigate(this, OrderDetails.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
