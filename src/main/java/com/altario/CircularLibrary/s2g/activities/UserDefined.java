/*
 * Lets the user add an item not found in the catalog to the cart by typing a description, size and
 * quantity. The add button checks the fields, builds a Product of type userdefined and sends it
 * through CartManager.addProductToCart while a progress dialog shows. The outcome returns as a
 * broadcast. Receivers registered in onResume and unregistered in onPause hide the dialog, show a
 * success or error alert and remove the sticky broadcast. The screen also hosts an ad view in its
 * ad layout.
 */
package com.altario.CircularLibrary.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.s2g.business.BusinessConstants;
import com.altario.CircularLibrary.s2g.business.CartManager;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.DisplayUtils;
import com.altario.CircularLibrary.util.GAUtils;

public class UserDefined extends S2GSlideMain {


	private IntentFilter addUserDefinedItemReadyFilter;
	private IntentFilter addUserDefinedItemErrorFilter;

	private EditText descriptionText;
	private EditText sizeText;
	private EditText qtyEditText;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		TextView titleView = (TextView)findViewById(R.id.title_bar_title_text);
		titleView.setText(getResources().getString(R.string.cantFindIt_title));
		Button addToCartBtn = (Button) findViewById(R.id.user_defined_add_to_cart_btn);
		addToCartBtn.setOnClickListener(this);

		descriptionText = (EditText) findViewById(R.id.user_defined_description_editText);
		sizeText = (EditText) findViewById(R.id.user_defined_size_editText);
		qtyEditText = (EditText) findViewById(R.id.user_defined_qty_editText);

		// Quantity starts at 1, so in the common case only the description and size must be typed.
		qtyEditText.setText("1");

		LinearLayout adLayout = (LinearLayout) this.findViewById(R.id.user_defined_ad_layout);
		adLayout.addView(adView);
		adPage = 12;
	}


	@Override
	public void onResume(){
		super.onResume();
		GAUtils.trackPage("/mcom/CantFindIt/");
		registerBroadcastReceivers();

	}

	@Override
	protected void onPause(){
		super.onPause();
		// Unregistering here pairs with registering in onResume, so cart broadcasts are not
		// handled while the screen is paused.
		unregisterBroadcastReceivers();
	}

	@Override
	protected void registerBroadcastReceivers(){
		// Each receiver is registered under one filter only, so it handles every intent it gets
		// without checking the action.
		if(successBroadcastReceiver == null){
			successBroadcastReceiver = new BroadcastReceiver(){
				@Override
				public void onReceive(Context context, Intent intent) {
					// get add user defined item to cart success and hide progress bar
					handleAddUserDefinedSuccessResponse(intent);
				}
			};
		}
		if(errorBroadcastReceiver == null){
			errorBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// get add user defined item to cart error
					handleAddUserDefinedErrorResponse(intent);
				}
			};
		}
		if(addUserDefinedItemReadyFilter == null){
			addUserDefinedItemReadyFilter = new IntentFilter(BusinessConstants.NTF_CM_ADD_PRODUCT_TO_CART_READY);
		}
		if(addUserDefinedItemErrorFilter == null){
			addUserDefinedItemErrorFilter = new IntentFilter(BusinessConstants.NTF_CM_ADD_PRODUCT_TO_CART_ERROR);
		}
		registerReceiver(successBroadcastReceiver, addUserDefinedItemReadyFilter);
		registerReceiver(errorBroadcastReceiver, addUserDefinedItemErrorFilter);
	}

	@Override protected int getLayoutResourceId() {
		return R.layout.s2g_user_defined_items;
	}


	@Override
	public void onClick(View v) {

		super.onClick(v);
		if(v.getId() == R.id.user_defined_add_to_cart_btn){
			GAUtils.trackEvent("mComm Home Navigation", "Can't Find it", "Add to Cart", -1L);
			// All three fields must be non-blank after trimming; otherwise the all-fields-required
			// alert shows.
			if(!DataUtils.isNullOrEmpty(descriptionText.getText().toString().trim())
					&& !DataUtils.isNullOrEmpty(sizeText.getText().toString().trim())
					&& !DataUtils.isNullOrEmpty(qtyEditText.getText().toString().trim())){

				// A quantity of 0 shows the quantity alert instead of adding the item.
				if (Integer.parseInt(qtyEditText.getText().toString().trim()) == 0){
					//show alert message
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getResources().getString(R.string.cantFindIt_quantityMessage))
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.alert_ok), null)
					.create()
					.show();
				}
				else{
					Product userDefinedProduct = new Product();
					userDefinedProduct.setItemType("userdefined");
					userDefinedProduct.setQuantity(Integer.parseInt(qtyEditText.getText().toString().trim()));
					// Double-quote characters in the description and size are escaped with
					// DataUtils.escapeCharsFromString before the product is sent.
					userDefinedProduct.setName(DataUtils.escapeCharsFromString(descriptionText.getText().toString().trim(), '"'));
					userDefinedProduct.setSize(DataUtils.escapeCharsFromString(sizeText.getText().toString().trim(), '"'));
					addUserDefinedItemToCart(userDefinedProduct);
				}
			}
			else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.cantFindIt_allFieldsRequired))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				})
				.create()
				.show();			  	
			}
		}
	}

	@Override public void onBackPressed(){
		GAUtils.trackEvent("mComm Home Navigation", "Can't Find it", "Back", -1L);
		// With isSliderOpened true, back shows the P2G navigation alert; otherwise it calls
		// sideSlideLayout.scroll().
		if(isSliderOpened){
			showP2GNavigationAlert();
		}
		else{
			sideSlideLayout.scroll();
		}
	}
	
	@Override
	public void onScrollMenuVisible() {
		super.onScrollMenuVisible();
		DisplayUtils.hideSoftKeyboard(descriptionText, UserDefined.this);
	}
	
	private void addUserDefinedItemToCart(Product product){
		ActivityUtil.showProgressDialog(this);
		//increment the product calls counter
		CartManager.getInstance().setProductActionCallsCounter(CartManager.getInstance().getProductActionCallsCounter()+1);
		//add product action
		CartManager.getInstance().addProductToCart(new Object[]{DataUtils.getUrlFromSharedPreferences("cart"), product, product.getQuantity()});
	}
	
	/**
	 * Handles add user defined item ready notifications
	 * @param intent 
	 */
	private void handleAddUserDefinedSuccessResponse(Intent intent){
		ActivityUtil.hideProgressDialog(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alertDialog = builder.create();
		if(!alertDialog.isShowing()){
			builder.setMessage(getResources().getString(R.string.cantFindIt_successMessage))
			.setCancelable(false)
			.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			})
			.create()
			.show();
		}
		// Removing the sticky broadcast stops it from being delivered again when the receivers are
		// registered in the next onResume.
		removeStickyBroadcast(intent);
	}



	/**
	 * Handles add user defined error responses from server
	 * @param errorIntent 
	 */
	private void handleAddUserDefinedErrorResponse(Intent errorIntent){
		// When the intent carries no "Error Message" extra, the generic add-items error text is
		// used instead.
		ErrorMessage errorMessage = (ErrorMessage) errorIntent.getSerializableExtra("Error Message");
		//use a default error message if none was sent
		if(errorMessage == null){
			errorMessage = new ErrorMessage();
			errorMessage.setText(getResources().getString(R.string.message_addItemsError));
		}
		ActivityUtil.hideProgressDialog(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alertDialog = builder.create();
		if(!alertDialog.isShowing()){
			builder.setMessage(errorMessage.getText())
			.setCancelable(false)
			.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			})
			.create()
			.show();
		}
		// Removed for the same reason as in the success handler, so an old error is not shown
		// again on the next resume.
		removeStickyBroadcast(errorIntent);
	}
}
