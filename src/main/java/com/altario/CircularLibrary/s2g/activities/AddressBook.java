/*
 * Activity screen that lists the user's saved addresses so one can be chosen as the delivery or
 * billing address during checkout, with a row that leads to the new-address form. onCreate reads
 * the address kind from the ADDRESS_TYPE extra and builds one row per entry of UserManager's
 * address book. It marks the row whose id equals the current address of that kind. Tapping the row
 * of the current address goes back. Tapping any other row stores that address under the shipping
 * or billing preference key and moves on to FulfillmentInformation or CheckoutPayment. The add row
 * starts Address with the same address kind.
 */
package com.altario.CircularLibrary.s2g.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.s2g.business.UserManager;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.ArrayList;

public class AddressBook extends S2GSlideMain {

	/**
	 * Set in onCreate only when an address book exists; row tags are indices into this list, so
	 * the click listener relies on it staying unchanged while the screen is shown.
	 */
	private ArrayList<com.altario.CircularData.s2g.data.Address> localAddressList;
	/**
	 * ADDRESS_DELIVERY_TAG or ADDRESS_BILLING_TAG from the starting Intent; it picks the list
	 * title, the current address used to check a row, and the key a tapped row is stored under.
	 */
	private String addressType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navBarSearchBtn.setVisibility(View.GONE);
		navBarCartBtn.setVisibility(View.GONE);
		navBarScanBtn.setVisibility(View.GONE);
		RelativeLayout pageParentView = (RelativeLayout) findViewById(R.id.checkout_inflated_content);
		pageParentView.removeAllViews();
		getLayoutInflater().inflate(R.layout.s2g_delivery_multi_address,
				pageParentView);
		TextView barLevelName = (TextView) findViewById(R.id.title_bar_title_text);
		barLevelName.setText(getResources().getString(
				R.string.mcAddressBook_title_text));
		TextView addressBookTitle = (TextView) findViewById(R.id.multi_address_list_title);
		RelativeLayout checkoutBottomLayout = (RelativeLayout) findViewById(R.id.checkout_bottom_layout);
		checkoutBottomLayout.setVisibility(View.GONE);

		addressType = this.getIntent().getExtras()
				.getString(ActivityConstants.ADDRESS_TYPE);
		if (addressType.equals(ActivityConstants.ADDRESS_DELIVERY_TAG)) {
			addressBookTitle.setText(getResources().getString(
					R.string.mcAddressBook_addressList_delivery_title));

		} else if (addressType.equals(ActivityConstants.ADDRESS_BILLING_TAG)) {
			addressBookTitle.setText(getResources().getString(
					R.string.mcAddressBook_addressList_billing_title));
		}
		// With no address book no rows are built, and only the add-new row responds.
		if (UserManager.getInstance().getAddressBook() != null) {
			localAddressList = UserManager.getInstance().getAddressBook()
					.getAddressList();
			LinearLayout addressList = (LinearLayout) findViewById(R.id.multi_address_list);
			for (int i = 0; i < localAddressList.size(); i++) {
				View inflatedAddressRow = getLayoutInflater().inflate(
						R.layout.s2g_address_row, null);
				// Each row gets its own listener and reads its own tag, so the third row carries
				// tag 2 and selects entry 2.
				inflatedAddressRow
						.setOnClickListener(new OnAddressClickListener());
				// set position tag
				inflatedAddressRow.setTag(i);
				TextView deliveryAddress = (TextView) inflatedAddressRow
						.findViewById(R.id.address_info_text);
				deliveryAddress.setText(DataUtils
						.createTextFromAddress(localAddressList.get(i)));
				ImageView checkBox = (ImageView) inflatedAddressRow
						.findViewById(R.id.address_checkbox);
				// A row is checked and greyed when its id equals the current address of the chosen
				// kind; if the current delivery address has the id of entry 1, only row 1 shows
				// the check mark.
				if (addressType.equals(ActivityConstants.ADDRESS_DELIVERY_TAG)) {
					if (UserManager.getInstance().getCurrentDeliveryAddress() != null
							&& UserManager
									.getInstance()
									.getCurrentDeliveryAddress()
									.getId()
									.equals(localAddressList.get(i).getId())) {
						checkBox.setVisibility(View.VISIBLE);
						deliveryAddress.setTextColor(getResources().getColor(
								R.color.title_grey));
					} else {
						checkBox.setVisibility(View.INVISIBLE);
					}
				} else if (addressType
						.equals(ActivityConstants.ADDRESS_BILLING_TAG)) {
					if (UserManager.getInstance().getCurrentBillingAddress() != null
							&& UserManager
									.getInstance()
									.getCurrentBillingAddress()
									.getId()
									.equals(localAddressList.get(i).getId())) {
						checkBox.setVisibility(View.VISIBLE);
						deliveryAddress.setTextColor(getResources().getColor(
								R.color.title_grey));
					} else {
						checkBox.setVisibility(View.INVISIBLE);
					}
				}
				addressList.addView(inflatedAddressRow);
				// The divider under the last row is hidden, so with three addresses only row 2
				// loses its divider.
				if (i == localAddressList.size() - 1) {
					inflatedAddressRow.findViewById(R.id.address_divider)
							.setVisibility(View.GONE);
				}
			}
		}

		// The add-new row is handled by this activity's onClick.
		RelativeLayout addNewAddressBtn = (RelativeLayout) findViewById(R.id.multi_address_add_new_address_layout);
		addNewAddressBtn.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// set ga
		GAUtils.trackPage("/mcom/checkout/LocationAddress/");
	}

	/**
	 * Handles taps on address rows; the row's Integer tag indexes localAddressList.
	 */
	private class OnAddressClickListener implements View.OnClickListener {

		public void onClick(View view) {
			GAUtils.trackEvent("Step 1 of 4", "Delivery - Address", "Use Existing",
					-1L);
			if (addressType.equals(ActivityConstants.ADDRESS_DELIVERY_TAG)) {
				// the address is same with current address
				if (UserManager.getInstance().getCurrentDeliveryAddress() != null
						&& UserManager
								.getInstance()
								.getCurrentDeliveryAddress()
								.getId()
								.equals(localAddressList
										.get((Integer) view.getTag()).getId())) {
					// Choosing the address that is already current returns to the previous screen
					// and leaves preferences untouched.
					onBackPressed();
				} else {
					// For a different delivery address, stored delivery instructions are cleared
					// first, and then the address is stored under the shipping key.
					DataUtils
							.putDeliveryInstructionsToSharedPreferences(
									"",
									ActivityConstants.DELIVERY_INSTRUCTIONS_ID);
					DataUtils
							.putAddressIdToSharedPreferences(
									localAddressList.get((Integer) view
											.getTag()),
									ActivityConstants.ADDRESS_SHIPPING_ID);
					ActivityUtil.navigate(AddressBook.this,
							FulfillmentInformation.class, true,
							R.anim.slide_out_right, R.anim.slide_in_left, true);
				}
			} else if (addressType.equals(ActivityConstants.ADDRESS_BILLING_TAG)) {
				if (UserManager.getInstance().getCurrentBillingAddress() != null
						&& UserManager
								.getInstance()
								.getCurrentBillingAddress()
								.getId()
								.equals(localAddressList
										.get((Integer) view.getTag()).getId())) {
					onBackPressed();
				} else {
					// Billing changes store only the address; delivery instructions are kept.
					DataUtils
							.putAddressIdToSharedPreferences(
									localAddressList.get((Integer) view
											.getTag()),
									ActivityConstants.ADDRESS_BILLING_ID);
					ActivityUtil.navigate(AddressBook.this,
							CheckoutPayment.class, true, R.anim.slide_out_right,
							R.anim.slide_in_left, true);

				}
			}
		}
	}

	/**
	 * This screen waits for no broadcasts, so both register and unregister are empty.
	 */
	@Override
	protected void registerBroadcastReceivers() {
	}

	@Override
	protected void unregisterBroadcastReceivers() {
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.s2g_checkout;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Delivery-Add New Address
		if (view.getId() == R.id.multi_address_add_new_address_layout) {
			GAUtils.trackEvent("Step 1 of 4", "Delivery - Address", "Enter New Address",
					-1L);
			// The address kind goes on in a bundle under ADDRESS_TYPE, which Address reads in its
			// onCreate.
			Bundle bundle = new Bundle();
			bundle.putString(ActivityConstants.ADDRESS_TYPE,
					addressType);
			ActivityUtil.navigate(this, com.altario.CircularLibrary.s2g.activities.Address.class,
					true, bundle, R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

}
