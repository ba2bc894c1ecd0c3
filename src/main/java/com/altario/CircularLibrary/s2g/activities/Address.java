/*
 * Activity screen where the user types a new delivery or billing address into the checkout layout
 * and submits it through UserManager's addAddress. onCreate reads the address kind from the
 * ADDRESS_TYPE extra. The save button copies the form fields into a new address object and shows a
 * progress dialog before the call. The result comes back as a broadcast, with receivers registered
 * in onResume. Success stores the address under the shipping or billing preference key and moves
 * on to FulfillmentInformation or CheckoutPayment, while an error offers a retry with the same
 * address object. Clicking the state field opens a single-choice list of states.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.p2g.business.UserManager;
import com.altario.CircularLibrary.s2g.business.BusinessConstants;
import com.altario.CircularLibrary.s2g.business.ServicesApiEntryManager;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.GAUtils;

public class Address extends S2GSlideMain {

	/**
	 * Last address built by the save button; the success handler stores it and the retry button
	 * resends it, so both rely on a save having happened first.
	 */
	private com.altario.CircularData.s2g.data.Address address;
	/**
	 * Either ADDRESS_DELIVERY_TAG or ADDRESS_BILLING_TAG from the starting Intent; it is sent with
	 * addAddress and decides where the success handler stores the address and which screen
	 * follows.
	 */
	private String addressType;
	private EditText state;
	private RelativeLayout pageParentView;
	/**
	 * Index of the last state picked, -1 until then; it is passed as the checked item, so
	 * reopening the dialog highlights the previous choice, and -1 leaves every item unchecked.
	 */
	private int position;
	/**
	 * Built on the first registerBroadcastReceivers call and reused on later resumes.
	 */
	private IntentFilter addAddressSuccessFilter;
	private IntentFilter addAddressErrorFilter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The search, cart and scan buttons are hidden on this form.
		navBarSearchBtn.setVisibility(View.GONE);
		navBarCartBtn.setVisibility(View.GONE);
		navBarScanBtn.setVisibility(View.GONE);
		pageParentView = (RelativeLayout) findViewById(R.id.checkout_inflated_content);
		// The checkout content area is cleared and refilled with the add-address form, so the
		// later lookups on pageParentView find the form fields.
		pageParentView.removeAllViews();
		getLayoutInflater().inflate(R.layout.s2g_delivery_add_new_address,
				pageParentView);
		RelativeLayout checkoutBottomLayout = (RelativeLayout) findViewById(R.id.checkout_bottom_layout);
		checkoutBottomLayout.setVisibility(View.GONE);
		TextView barLevelName = (TextView) findViewById(R.id.title_bar_title_text);
		barLevelName.setText(getResources().getString(
				R.string.mcAddAddress_topLabel_text));

		Button saveBtn = (Button) findViewById(R.id.add_new_address_save_btn);
		saveBtn.setOnClickListener(this);
		state = (EditText) pageParentView
				.findViewById(R.id.add_new_address_state_et);
		state.setOnClickListener(this);

		// The starting Intent must carry a bundle holding ADDRESS_TYPE, as AddressBook's navigate
		// call supplies, because getExtras() is dereferenced directly.
		addressType = getIntent().getExtras().getString(
				ActivityConstants.ADDRESS_TYPE);
		// No state has been picked yet, so the state dialog first opens with nothing checked.
		position = -1;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Receivers are registered on every resume; the receiver and filter objects are created
		// only on the first call.
		registerBroadcastReceivers();
		// a sign-in is pending, so display the ProgressDialog again
		if (ServicesApiEntryManager.getInstance().isSignIn()) {
			ActivityUtil.showProgressDialog(Address.this);
			// Clearing the flag makes the dialog reappear once per pending sign-in rather than on
			// every later resume.
			ServicesApiEntryManager.getInstance().setSignIn(false);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Delivery-Add New Address Save
		if (view.getId() == R.id.add_new_address_save_btn) {
			GAUtils.trackEvent("Step 1 of 4", "Delivery - Address", "Save",
					-1L);
			// A new address object is built on each save, so edits made after a failed attempt are
			// picked up; the retry button resends the object instead.
			address = new com.altario.CircularData.s2g.data.Address();
			EditText firstName = (EditText) pageParentView
					.findViewById(R.id.add_new_address_first_name_et);
			EditText lastName = (EditText) pageParentView
					.findViewById(R.id.add_new_address_last_name_et);
			EditText street1 = (EditText) pageParentView
					.findViewById(R.id.add_new_address_street1_et);
			EditText street2 = (EditText) pageParentView
					.findViewById(R.id.add_new_address_street2_et);
			EditText city = (EditText) pageParentView
					.findViewById(R.id.add_new_address_city_et);
			EditText postalCode = (EditText) pageParentView
					.findViewById(R.id.add_new_address_zipcode_et);

			EditText phone1 = (EditText) pageParentView
					.findViewById(R.id.add_new_address_phone1_et);
			EditText phone2 = (EditText) pageParentView
					.findViewById(R.id.add_new_address_phone2_et);
			address.setFirstName(firstName.getText().toString());
			address.setLastName(lastName.getText().toString());
			address.setStreet1(street1.getText().toString());
			address.setStreet2(street2.getText().toString());
			address.setCity(city.getText().toString());
			address.setPostalCode(postalCode.getText().toString());
			// The region is taken from the state field, which the state dialog fills with a
			// two-character prefix.
			address.setRegion(state.getText().toString());
			address.setPhone1(phone1.getText().toString());
			address.setPhone2(phone2.getText().toString());

			addAddressToAddressBook(address);
		} else if (view.getId() == R.id.add_new_address_state_et) {
			// States come from UserManager's list and are shown as single-choice items.
			final ArrayAdapter<CharSequence> statesAdapter = new ArrayAdapter<CharSequence>(
					this, android.R.layout.select_dialog_singlechoice,
					UserManager.getInstance().getStatesList());
			statesAdapter
					.setDropDownViewResource(R.layout.p2g_spinner_dropdown_item);
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setSingleChoiceItems(statesAdapter, position,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									position = which;
									// Only the first two characters of the chosen entry are kept,
									// so an entry such as "NY - New York" becomes "NY"; each entry
									// must be at least two characters long or substring throws.
									state.setText(statesAdapter.getItem(which)
											.toString().substring(0, 2));
									dialog.dismiss();

								}

							}).create();
			dialog.show();
		}
	}

	@Override
	protected void registerBroadcastReceivers() {
		// Each receiver also checks the action, although its filter admits only that one action.
		if (successBroadcastReceiver == null) {
			successBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(
							BusinessConstants.NTF_UM_ADD_ADDRESS_READY)) {
						handleAddAddressReadyResponse();
					}
				}
			};
		}
		if (errorBroadcastReceiver == null) {
			errorBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(
							BusinessConstants.NTF_UM_ADD_ADDRESS_ERROR)) {
						handleAddAddressErrorResponse();
					}
				}
			};
		}
		if (addAddressSuccessFilter == null) {
			addAddressSuccessFilter = new IntentFilter(
					BusinessConstants.NTF_UM_ADD_ADDRESS_READY);
		}
		if (addAddressErrorFilter == null) {
			addAddressErrorFilter = new IntentFilter(
					BusinessConstants.NTF_UM_ADD_ADDRESS_ERROR);
		}
		// Unregistering comes from S2GSlideMain's unregisterBroadcastReceivers, which this class
		// does not override.
		registerReceiver(successBroadcastReceiver, addAddressSuccessFilter);
		registerReceiver(errorBroadcastReceiver, addAddressErrorFilter);

	}

	@Override
	protected int getLayoutResourceId() {

		// The checkout layout provides the content and bottom areas that onCreate clears, fills
		// and hides.
		return R.layout.s2g_checkout;
	}

	/**
	 * Add address to address book
	 */
	private void addAddressToAddressBook(
			com.altario.CircularData.s2g.data.Address address) {
		// The progress dialog stays up until the success or error broadcast hides it.
		ActivityUtil.showProgressDialog(this);
		com.altario.CircularLibrary.s2g.business.UserManager.getInstance()
				.addAddress(address, addressType);
	}

	/**
	 * Handle add address success response.
	 */
	private void handleAddAddressReadyResponse() {
		ActivityUtil.hideProgressDialog(this);
		// check the addressType
		if (addressType.equals(ActivityConstants.ADDRESS_DELIVERY_TAG)) {
			// For a delivery address the shipping key is used and stored delivery instructions are
			// reset to empty before the user moves on to FulfillmentInformation.
			DataUtils.putAddressIdToSharedPreferences(address,
					ActivityConstants.ADDRESS_SHIPPING_ID);
			DataUtils.putDeliveryInstructionsToSharedPreferences("",
					ActivityConstants.DELIVERY_INSTRUCTIONS_ID);
			// navigate to delivery information form
			ActivityUtil.navigate(Address.this,
					FulfillmentInformation.class, true, R.anim.slide_in_right,
					R.anim.slide_out_left, true);

		} else if (addressType.equals(ActivityConstants.ADDRESS_BILLING_TAG)) {
			DataUtils.putAddressIdToSharedPreferences(address,
					ActivityConstants.ADDRESS_BILLING_ID);
			// A billing address goes on to the payment step, and delivery instructions are left
			// unchanged.
			ActivityUtil.navigate(Address.this,
					CheckoutPayment.class, true, R.anim.slide_in_right,
					R.anim.slide_out_left, true);

		}
	}

	/**
	 * Handle add address error response..
	 */
	private void handleAddAddressErrorResponse() {
		ActivityUtil.hideProgressDialog(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Address.this);
		// The dialog cannot be cancelled, so the user must pick retry or cancel; retry resends the
		// same address and shows the progress dialog again, and cancel leaves the form open for
		// editing.
		builder.setMessage(getString(R.string.message_addAddressError))
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.alert_retry),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								addAddressToAddressBook(address);
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.alert_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
