/*
 * Runs checkout step 1 of 4, where the customer confirms how an order is fulfilled: either store
 * pickup or delivery to an address with a district. onCreate clears any stored fulfillment and
 * registers the broadcast receivers. For pickup it shows the current store and requests
 * fulfillment details at once. For delivery it first requests the address book, picks an address,
 * and then requests fulfillment details for that address's postal code. Each service reply arrives
 * as a broadcast and is routed to a handle… method, which updates the CheckoutManager and
 * UserManager singletons these screens share. The continue button checks the address, the
 * fulfillment and the district in order, then puts the delivery address, and only a successful
 * reply to that moves on to CheckoutDate.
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
import com.altario.CircularData.s2g.data.DistrictOption;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Fulfillment;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.p2g.business.StoreManager;
import com.altario.CircularLibrary.s2g.business.BusinessConstants;
import com.altario.CircularLibrary.s2g.business.CheckoutManager;
import com.altario.CircularLibrary.s2g.business.ServicesApiEntryManager;
import com.altario.CircularLibrary.s2g.business.UserManager;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.GAUtils;

public class FulfillmentInformation extends S2GSlideMain
{
	/**
	 * Container cleared in onCreate; setScreenContent inflates the pickup or delivery layout into
	 * it.
	 */
	private RelativeLayout pageParentView;
	private TextView barLevelName;
	private TextView barLevelStep;
	/**
	 * These delivery views are assigned only in setScreenContent's delivery case 0, so on the
	 * pickup path they stay null.
	 */
	private TextView deliveryAddress;
	private EditText deliveryInstructions;
	private Button deliveryDistrictsBtn;
	private RelativeLayout showAddressListBtn;
	private RelativeLayout deliveryDistrictsLayout;
	private Button continueBtn;

	/**
	 * Each filter matches one service action and is created once, on the first
	 * registerBroadcastReceivers call.
	 */
	private IntentFilter addressesSuccessFilter;
	private IntentFilter addressesErrorFilter;
	private IntentFilter fulfillmentInformationReadyFilter;
	private IntentFilter fulfillmentInformationErrorFilter;
	private IntentFilter deliveryAddressReadyFilter;
	private IntentFilter deliveryAddressErrorFilter;

	/**
	 * Screen opened by the address row: 1 leads to the address book and 2 to the new-address form.
	 * The address-book handlers set it, and it stays 0 until one of them runs.
	 */
	private int nextScreenID;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//hide nav bar buttons
		navBarSearchBtn.setVisibility(View.GONE);
		navBarCartBtn.setVisibility(View.GONE);
		navBarScanBtn.setVisibility(View.GONE);

		// removeAllViews empties the container so that only the layout inflated below is shown.
		pageParentView = (RelativeLayout) findViewById(R.id.checkout_inflated_content);
		pageParentView.removeAllViews();

		barLevelName = (TextView) findViewById(R.id.title_bar_title_text);
		barLevelStep = (TextView) findViewById(R.id.title_bar_step);

		continueBtn = (Button) findViewById(R.id.checkout_continue_btn);
		continueBtn.setOnClickListener(this);

		navBarMenuBtn.setOnClickListener(this);

		int screenID = 0;

		// Clearing the stored fulfillment makes the continue checks treat it as unavailable until
		// a fresh fulfillment reply for this visit arrives.
		CheckoutManager.getInstance().setFulfillment(null);

		// Receivers are registered before any request is sent, so the reply broadcasts can reach
		// this screen.
		registerBroadcastReceivers();

		// If no option is selected, or the option is neither "pickup" nor "delivery", nothing is
		// inflated and no request is made.
		if (CheckoutManager.getInstance().getSelectedFulfillmentOption() != null)
		{
			if (CheckoutManager.getInstance().getSelectedFulfillmentOption().equals("pickup"))
			{
				setScreenContent(screenID);
				ActivityUtil.showProgressDialog(this);
				// Pickup passes its entry from the fulfillment options list as the only request
				// argument. Delivery builds a URL from the postal code later.
				CheckoutManager.getInstance().getFulfillment(new Object[] { CheckoutManager.getInstance().getFulfillmentOptionsList().get("pickup") });
				GAUtils.trackPage("/mcom/checkout/Pickup/");
			}
			else if (CheckoutManager.getInstance().getSelectedFulfillmentOption().equals("delivery"))
			{
				setScreenContent(screenID);
				ActivityUtil.showProgressDialog(this);
				// Delivery needs an address before fulfillment can be asked for, so the address
				// book is fetched first. handleGetAddressBookSuccessResponse continues the flow.
				UserManager.getInstance().getAddressBookFromService();
				GAUtils.trackPage("/mcom/checkout/Delivery/");
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		registerBroadcastReceivers();

		// The sign-in flag shows the progress dialog and is then cleared, so this happens only on
		// the first resume after it is set.
		if (ServicesApiEntryManager.getInstance().isSignIn())
		{
			ActivityUtil.showProgressDialog(this);
			ServicesApiEntryManager.getInstance().setSignIn(false);
		}
	}

	@Override
	public void onScrollMenuVisible()
	{
		super.onScrollMenuVisible();

		// A selected fulfillment option must be set here, because equals is called on it directly.
		if (CheckoutManager.getInstance().getSelectedFulfillmentOption().equals("pickup"))
		{
			GAUtils.trackEvent("Step 1 of 4", "Pick Up", "Navigation", -1L);
		}
		else if (CheckoutManager.getInstance().getSelectedFulfillmentOption().equals("delivery"))
		{
			GAUtils.trackEvent("Step 1 of 4", "Delivery", "Navigation", -1L);
		}
	}

	@Override
	public void onClick(View view)
	{
		super.onClick(view);

		// With nextScreenID 1 or 2 this leaves for the address book or the new-address form.
		// setScreenContent decides which.
		if (view == showAddressListBtn)
		{
			setScreenContent(nextScreenID);
		}
		else if (view == continueBtn)
		{
			if (CheckoutManager.getInstance().getSelectedFulfillmentOption().equals("pickup"))
			{
				GAUtils.trackEvent("Step 1 of 4", "Location", "Continue", -1L);
				ActivityUtil.navigate(this, CheckoutDate.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
			}
			else if (CheckoutManager.getInstance().getSelectedFulfillmentOption().equals("delivery"))
			{
				GAUtils.trackEvent("Step 1 of 4", "Delivery", "Continue", -1L);
				// The checks run in order: address, fulfillment, district. The first one that
				// fails shows a single OK alert and stops the flow.
				if (UserManager.getInstance().getCurrentDeliveryAddress() == null)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getResources().getString(R.string.message_enterDeliveryAddress))
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener()
							{
								public void onClick(final DialogInterface dialog, final int id)
								{
									dialog.dismiss();
								}
							})
							.create().show();
				}
				else if (CheckoutManager.getInstance().getFulfillment() == null)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					String errorMessage;

					if (CheckoutManager.getInstance().getErrorMessage() == null)
					{
						errorMessage = getResources().getString(R.string.message_deliveryZIPUnavailable);
					}
					else
					{
						errorMessage = CheckoutManager.getInstance().getErrorMessage().getText();
					}

					builder.setMessage(errorMessage)
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener()
							{
								public void onClick(final DialogInterface dialog, final int id)
								{
									dialog.dismiss();
								}
							})
							.create().show();
				}
				else if (CheckoutManager.getInstance().getFulfillment().getOptions() != null &&
						CheckoutManager.getInstance().getFulfillment().getOptions().size() != 0 &&
						CheckoutManager.getInstance().getCurrentDistrict() == null)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getResources().getString(R.string.message_deliveryZIPUnavailable))
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener()
							{
								public void onClick(final DialogInterface dialog, final int id)
								{
									dialog.dismiss();
								}
							})
							.create().show();
				}
				else if (CheckoutManager.getInstance().getCurrentDistrict() == null)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getResources().getString(R.string.message_deliveryZIPUnavailable))
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener()
							{
								public void onClick(final DialogInterface dialog, final int id)
								{
									dialog.dismiss();
								}
							})
							.create().show();
				}
				else if (CheckoutManager.getInstance().getCurrentDistrict() != null)
				{
					// Only here are all checks passed. The trimmed instructions are saved to
					// preferences and set on the current address before updateDeliveryAddress is
					// called. The reply then goes to handleUpdateDeliveryAddress… through the
					// receivers.
					DataUtils.putDeliveryInstructionsToSharedPreferences(deliveryInstructions.getText().toString().trim(),
							"deliveryInstructions");
					UserManager.getInstance().getCurrentDeliveryAddress().setInstructions(deliveryInstructions.getText().toString().trim());
					ActivityUtil.showProgressDialog(this);
					CheckoutManager.getInstance().updateDeliveryAddress();
				}
			}
		}
		else if (view == deliveryDistrictsBtn)
		{
			// -1 means the single-choice list opens with no row checked.
			int checkedDistrictPosition = -1;

			//create adapter from districts options list
			final ArrayAdapter<DistrictOption> districtsAdapter = new ArrayAdapter<DistrictOption>(this,
					android.R.layout.select_dialog_singlechoice,
					CheckoutManager.getInstance().getFulfillment().getOptions());
			districtsAdapter.setDropDownViewResource(R.layout.p2g_spinner_dropdown_item);

			//check if a district was already chosen on the button
			if (!deliveryDistrictsBtn.getText().toString().equals(getResources().getString(R.string.mcCheckoutLocation_delivery_additionalInfo)))
			{
				//preselect the checked position
				checkedDistrictPosition = CheckoutManager.getInstance().getFulfillment().getOptions().indexOf(CheckoutManager.getInstance().getCurrentDistrict());
			}

			//initiate dialog
			new AlertDialog.Builder(this).setSingleChoiceItems(districtsAdapter, checkedDistrictPosition, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// The choice is read from the dialog list's checked position and stored as the
					// current district. Its toString becomes the button label, so the placeholder
					// check above no longer matches.
					CheckoutManager.getInstance().setCurrentDistrict(districtsAdapter.getItem(((AlertDialog) dialog).getListView().getCheckedItemPosition()));
					deliveryDistrictsBtn.setText(districtsAdapter.getItem(((AlertDialog) dialog).getListView().getCheckedItemPosition()).toString());

					dialog.dismiss();
				}
			})
					.create().show();
		}
		else if (view == navBarMenuBtn)
		{
			// Only an analytics event is tracked here, labelled by the selected fulfillment
			// option.
			if (CheckoutManager.getInstance().getSelectedFulfillmentOption().equals("pickup"))
			{
				GAUtils.trackEvent("Step 1 of 4", "Location", "Navigation", -1L);
			}
			else if (CheckoutManager.getInstance().getSelectedFulfillmentOption().equals("delivery"))
			{
				GAUtils.trackEvent("Step 1 of 4", "Delivery", "Navigation", -1L);
			}
		}
	}

	/*
		Returns the layout id used to inflate this screen
	 */
	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.s2g_checkout;
	}

	/*
		Registers the filters and receivers used by this screen
		 */
	@Override
	protected void registerBroadcastReceivers()
	{
		//create dynamic receivers
		if (successBroadcastReceiver == null)
		{
			// One success receiver handles all three ready actions, and one error receiver handles
			// all three error actions. Each is created only while its field is null, so later
			// calls reuse the same objects.
			successBroadcastReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					if (intent.getAction().equals(BusinessConstants.NTF_UM_ADDRESS_BOOK_READY))
					{
						handleGetAddressBookSuccessResponse();
					}
					else if (intent.getAction().equals(BusinessConstants.NTF_CKM_FULFILLMENT_INFORMATION_READY))
					{
						handleGetFulfillmentSuccessResponse();
					}
					else if (intent.getAction().equals(BusinessConstants.NTF_CKM_DELIVERY_ADDRESS_PUT_READY))
					{
						handleUpdateDeliveryAddressSuccessResponse();
					}
				}
			};
		}

		if (errorBroadcastReceiver == null)
		{
			errorBroadcastReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					if (intent.getAction().equals(BusinessConstants.NTF_UM_ADDRESS_BOOK_ERROR))
					{
						handleGetAddressBookErrorResponse(intent);
					}
					else if (intent.getAction().equals(BusinessConstants.NTF_CKM_FULFILLMENT_INFORMATION_ERROR))
					{
						handleGetFulfillmentErrorResponse(intent);

					}
					else if (intent.getAction().equals(BusinessConstants.NTF_CKM_DELIVERY_ADDRESS_PUT_ERROR))
					{
						handleUpdateDeliveryAddressErrorResponse(intent);
					}
				}
			};
		}

		//create filters
		if (addressesSuccessFilter == null)
			addressesSuccessFilter = new IntentFilter(BusinessConstants.NTF_UM_ADDRESS_BOOK_READY);
		if (addressesErrorFilter == null)
			addressesErrorFilter = new IntentFilter(BusinessConstants.NTF_UM_ADDRESS_BOOK_ERROR);
		if (fulfillmentInformationReadyFilter == null)
			fulfillmentInformationReadyFilter = new IntentFilter(BusinessConstants.NTF_CKM_FULFILLMENT_INFORMATION_READY);
		if (fulfillmentInformationErrorFilter == null)
			fulfillmentInformationErrorFilter = new IntentFilter(BusinessConstants.NTF_CKM_FULFILLMENT_INFORMATION_ERROR);
		if (deliveryAddressReadyFilter == null)
			deliveryAddressReadyFilter = new IntentFilter(BusinessConstants.NTF_CKM_DELIVERY_ADDRESS_PUT_READY);
		if (deliveryAddressErrorFilter == null)
			deliveryAddressErrorFilter = new IntentFilter(BusinessConstants.NTF_CKM_DELIVERY_ADDRESS_PUT_ERROR);

		//register receivers
		registerReceiver(successBroadcastReceiver, addressesSuccessFilter);
		registerReceiver(successBroadcastReceiver, fulfillmentInformationReadyFilter);
		registerReceiver(successBroadcastReceiver, deliveryAddressReadyFilter);
		registerReceiver(errorBroadcastReceiver, addressesErrorFilter);
		registerReceiver(errorBroadcastReceiver, fulfillmentInformationErrorFilter);
		registerReceiver(errorBroadcastReceiver, deliveryAddressErrorFilter);
	}

	private void setScreenContent(int screenID)
	{
		// The progress label resource is formatted with step 1 of 4 total, which matches the "Step
		// 1 of 4" analytics labels.
		barLevelStep.setText(String.format(getResources().getString(R.string.mcNavigation_checkoutProgressLabel_text, 1, 4)));

		if (CheckoutManager.getInstance().getSelectedFulfillmentOption().equals("pickup"))
		{
			getLayoutInflater().inflate(R.layout.s2g_checkout_fulfillment_pickup, pageParentView);
			barLevelName.setText(getResources().getString(R.string.mcCheckoutLocation_pickup_title));

			TextView pickupLocation = (TextView) findViewById(R.id.checkout_fulfillment_pickup_location);
			TextView pickupHours = (TextView) findViewById(R.id.checkout_fulfillment_pickup_hours);

			// The store block has three lines, name, street address, then "city, state, zip",
			// taken from StoreManager's current store.
			StringBuilder storeAddress = new StringBuilder(StoreManager.getInstance().getmCurrentStore().getName() + "\n"
					+ StoreManager.getInstance().getmCurrentStore().getAddress() + "\n"
					+ StoreManager.getInstance().getmCurrentStore().getCity() + ", "
					+ StoreManager.getInstance().getmCurrentStore().getState() + ", "
					+ StoreManager.getInstance().getmCurrentStore().getZipCode());
			// For example, hours "Mon 8-5 | Tue 8-5 |" first become "Mon 8-5\nTue 8-5 |", and
			// removing " |" leaves "Mon 8-5\nTue 8-5".
			String hoursValue = StoreManager.getInstance().getmCurrentStore().getHours().replace(" | ", "\n").replace(" |", "");
			StringBuilder hours = new StringBuilder("Store Hours:\n" + hoursValue);

			pickupLocation.setText(storeAddress.toString());
			pickupHours.setText(hours.toString());
		}
		else if (CheckoutManager.getInstance().getSelectedFulfillmentOption().equals("delivery"))
		{
			// Case 0 inflates the delivery form and binds its views. Cases 1 and 2 leave this
			// screen. Other values do nothing.
			switch (screenID)
			{
				case 0:
					//customer chooses delivery

					getLayoutInflater().inflate(R.layout.s2g_checkout_fulfillment_delivery, pageParentView);
					barLevelName.setText(getResources().getString(R.string.mcCheckoutLocation_delivery_title));

					showAddressListBtn = (RelativeLayout) findViewById(R.id.checkout_delivery_location_layout);
					showAddressListBtn.setOnClickListener(this);
					deliveryAddress = (TextView) findViewById(R.id.checkout_fulfillment_delivery_location);
					deliveryDistrictsLayout = (RelativeLayout) findViewById(R.id.checkout_delivery_districts_layout);
					deliveryDistrictsBtn = (Button) findViewById(R.id.checkout_delivery_districts_btn);
					deliveryDistrictsBtn.setOnClickListener(this);
					deliveryInstructions = (EditText) findViewById(R.id.checkout_fulfillment_delivery_instructions);
					break;
				// Both address screens get AddressType "delivery" in their bundle.
				case 1:
					//go to address book to choose address
					Bundle bundle = new Bundle();
					bundle.putString("AddressType", "delivery");
					ActivityUtil.navigate(this, AddressBook.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
					break;
				case 2:
					//go to address screen to create new address
					bundle = new Bundle();
					bundle.putString("AddressType", "delivery");
					ActivityUtil.navigate(this, Address.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
					break;
			}
		}
	}

	private void handleGetAddressBookSuccessResponse()
	{
		//Once we manage to get a result from the get Address Book service
		//we now need to decide which text to show
		//first we check whether the address book is empty
		if (UserManager.getInstance().getAddressBook().getAddressList().size() == 0)
		{
			// No addresses means the address row leads to the new-address form. The current
			// address is also cleared, so continue shows the enter-address alert.
			nextScreenID = 2;
			UserManager.getInstance().setCurrentDeliveryAddress(null);
			String addressText = getResources().getString(R.string.mcCheckoutLocation_delivery_noAddressInstructions_text);
			deliveryAddress.setText(addressText);
			DataUtils.putDeliveryInstructionsToSharedPreferences("", "deliveryInstructions");
			// The progress dialog is hidden here because no fulfillment request follows.
			ActivityUtil.hideProgressDialog(this);
		}
		else
		{
			//if there's at least an address in the address book
			//then we check if we have a default address id from shared preferences
			if (DataUtils.getAddressIdFromSharedPreferences("AddressShippingID") == null)
			{
				//if this value is null then we check for a default id from the retrieved address book
				if (!DataUtils.isNullOrEmpty(UserManager.getInstance().getAddressBook().getDefaultShippingId()))
				{
					nextScreenID = 1;
					// getAddressForId returns null when no entry has the default id. In that case
					// the check after these branches skips the fulfillment request.
					UserManager.getInstance().setCurrentDeliveryAddress(getAddressForId(UserManager.getInstance().getAddressBook().getDefaultShippingId()));
					//we have a default id and so we fill in the corresponding text view
					String addressText = DataUtils.createTextFromAddress(UserManager.getInstance().getCurrentDeliveryAddress());
					deliveryAddress.setText(addressText);
				}
				else
				{
					// The row still leads to the address book, because addresses exist even though
					// none is chosen.
					nextScreenID = 1;
					UserManager.getInstance().setCurrentDeliveryAddress(null);
					//no default id was found
					//so we show a text letting the customer know and inviting to select an address
					String addressText = getResources().getString(R.string.mcCheckoutLocation_delivery_noDefaultAddress_text);
					deliveryAddress.setText(addressText);
					DataUtils.putDeliveryInstructionsToSharedPreferences("", "deliveryInstructions");
				}
			}
			else
			{
				//if there is a value for the default id from shared preferences
				//we check if we can find the corresponding id in the retrieved address book list
				if (matchAddresses())
				{
					nextScreenID = 1;
					// A saved id takes precedence over the address book's default, but only when
					// matchAddresses finds it in the list that was just retrieved.
					UserManager.getInstance().setCurrentDeliveryAddress(getAddressForId(DataUtils.getAddressIdFromSharedPreferences("AddressShippingID")));
					String addressText = DataUtils.createTextFromAddress(UserManager.getInstance().getCurrentDeliveryAddress());
					deliveryAddress.setText(addressText);
				}
				else if (!DataUtils.isNullOrEmpty(UserManager.getInstance().getAddressBook().getDefaultShippingId()))
				{
					//if there's a default id we use it
					nextScreenID = 1;
					// If the saved id is stale, the address book's default is used instead.
					UserManager.getInstance().setCurrentDeliveryAddress(getAddressForId(UserManager.getInstance().getAddressBook().getDefaultShippingId()));
					String addressText = DataUtils.createTextFromAddress(UserManager.getInstance().getCurrentDeliveryAddress());
					deliveryAddress.setText(addressText);
				}
				else
				{
					nextScreenID = 1;
					UserManager.getInstance().setCurrentDeliveryAddress(null);
					//if there's no default id we show the corresponding text
					String addressText = getResources().getString(R.string.mcCheckoutLocation_delivery_noDefaultAddress_text);
					deliveryAddress.setText(addressText);
					DataUtils.putDeliveryInstructionsToSharedPreferences("", "deliveryInstructions");
				}
			}

			// Fulfillment is requested only for a chosen address. The URL is the delivery service
			// URL with the postal code appended directly, with no separator added here.
			if (UserManager.getInstance().getCurrentDeliveryAddress() != null)
			{
				StringBuilder url = new StringBuilder(DataUtils.getValidServiceUrl(CheckoutManager.getInstance().getFulfillmentOptionsList().get("delivery")));
				url.append(UserManager.getInstance().getCurrentDeliveryAddress().getPostalCode());
				//show progress dialog
				ActivityUtil.showProgressDialog(this);

				//get delivery fulfillment information
				CheckoutManager.getInstance().getFulfillment(new Object[] { url.toString() });
			}
			else
			{
				// Without an address no request is sent, so the dialog shown by onCreate or by a
				// retry is hidden here.
				ActivityUtil.hideProgressDialog(this);
			}
		}
	}

	private void handleGetAddressBookErrorResponse(Intent intent)
	{
		//if we get an error from retrieving address book we check the error code
		int code = intent.getIntExtra("Error code", -1);

		//in the case of a 404 (no addresses found) it's the same as a positive response with no addresses and we change the text and next screen
		//accordingly

		UserManager.getInstance().setCurrentDeliveryAddress(null);

		// The address is cleared before branching, so whichever branch runs, continue asks for an
		// address.
		if (code == 404)
		{
			ActivityUtil.hideProgressDialog(this);
			deliveryAddress.setText(getResources().getString(R.string.mcCheckoutLocation_delivery_noAddressInstructions_text));
			// 404 is treated like an empty address book: the no-address text is shown and the row
			// leads to the new-address form.
			nextScreenID = 2;
		}
		//otherwise show an alert to the customer asking them to retry or cancel
		else
		{
			ActivityUtil.hideProgressDialog(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.message_genericConnectionError))
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener()
					{
						public void onClick(final DialogInterface dialog, final int id)
						{
							//retry the call to get address book
							dialog.dismiss();

							ActivityUtil.showProgressDialog(FulfillmentInformation.this);

							// Retry sends the same request again. Its reply comes back through the
							// same receivers and handlers.
							UserManager.getInstance().getAddressBookFromService();
						}
					})
					.setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener()
					{
						public void onClick(final DialogInterface dialog, final int id)
						{
							//cancel the call
							dialog.dismiss();
						}
					})
					.create().show();
		}
	}

	private void handleGetFulfillmentSuccessResponse()
	{
		// This handles both the pickup and the delivery fulfillment replies. Pickup returns early
		// after choosing its district.
		ActivityUtil.hideProgressDialog(this);

		// Shows the fulfillment message. For delivery it also restores the saved instructions into
		// the field.
		setFulfillmentServices(CheckoutManager.getInstance().getFulfillment());

		// Pickup has no district dropdown or ZIP, so the first offered option, if any, is used.
		if (CheckoutManager.getInstance().getSelectedFulfillmentOption().equals("pickup"))
		{
			CheckoutManager.getInstance().setCurrentDistrict(CheckoutManager.getInstance().getFulfillment().getOptions() != null
					&& !CheckoutManager.getInstance().getFulfillment().getOptions().isEmpty()
					? CheckoutManager.getInstance().getFulfillment().getOptions().get(0) : null);
			return;
		}

		//if the service returned no districts, delivery is unavailable for this ZIP
		if (CheckoutManager.getInstance().getFulfillment().getOptions().size() == 0)
		{
			// An empty list means no district serves this postal code. The district is reset, so
			// continue shows the ZIP-unavailable alert again.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.message_deliveryZIPUnavailable))
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener()
					{
						public void onClick(final DialogInterface dialog, final int id)
						{
							dialog.dismiss();
						}
					})
					.create().show();
			//and reset the current district
			CheckoutManager.getInstance().setCurrentDistrict(null);
		}
		//with more than one district we show the dropdown so the customer can select one
		else if (CheckoutManager.getInstance().getFulfillment().getOptions().size() > 1)
		{
			// With two or more districts the dropdown is shown. The district is cleared, so
			// continue requires a choice from it.
			deliveryDistrictsLayout.setVisibility(View.VISIBLE);
			CheckoutManager.getInstance().setCurrentDistrict(null);
		}
		else
		{
			//if we have just one district option we select it
			CheckoutManager.getInstance().setCurrentDistrict(CheckoutManager.getInstance().getFulfillment().getOptions().get(0));
		}
	}

	private void handleGetFulfillmentErrorResponse(Intent intent)
	{
		// Both values are cleared first, so whatever the code, continue stops at the fulfillment
		// check.
		CheckoutManager.getInstance().setCurrentDistrict(null);
		CheckoutManager.getInstance().setFulfillment(null);

		int code = intent.getIntExtra("Error code", -1);

		// Code 204 means no fulfillment for this ZIP. The continue button is then made
		// unclickable, and this class never calls setClickable(true).
		if (code == 204)
		{
			ActivityUtil.hideProgressDialog(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.message_deliveryZIPUnavailable))
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener()
					{
						public void onClick(final DialogInterface dialog, final int id)
						{
							dialog.dismiss();
						}
					})
					.create().show();
			continueBtn.setClickable(false);
		}
		else
		{
			ActivityUtil.hideProgressDialog(this);
			// Other codes show the server's ErrorMessage from the "Error Message" extra, or the
			// authorization error text if it is absent.
			ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");

			//if we get a null error message
			//set a generic one
			if (errorMessage == null)
			{
				errorMessage = new ErrorMessage();
				errorMessage.setText(getString(R.string.message_connectionAuthorizationError));
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(errorMessage.getText())
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener()
					{
						public void onClick(final DialogInterface dialog, final int id)
						{
							dialog.dismiss();
						}
					})
					.create().show();
		}
	}

	private void handleUpdateDeliveryAddressSuccessResponse()
	{
		// The address put succeeded, so the dialog shown before updateDeliveryAddress is hidden
		// and the flow moves to the date step.
		ActivityUtil.hideProgressDialog(this);
		ActivityUtil.navigate(this, CheckoutDate.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void handleUpdateDeliveryAddressErrorResponse(Intent intent)
	{
		// -1 is the default when the code extra is missing, so that case gets the retry alert.
		int code = intent.getIntExtra("Error code", -1);
		ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");

		//if we get a null error message
		//set a generic one
		if (errorMessage == null)
		{
			errorMessage = new ErrorMessage();
			errorMessage.setText(getString(R.string.message_genericConnectionError));
		}

		//these codes only get an OK button, the others offer a retry
		if (code == 400
				|| code == 404
				|| code == 500)
		{
			ActivityUtil.hideProgressDialog(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(errorMessage.getText())
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener()
					{
						public void onClick(final DialogInterface dialog, final int id)
						{
							dialog.dismiss();
						}
					})
					.create().show();
		}
		else
		{
			ActivityUtil.hideProgressDialog(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(errorMessage.getText())
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener()
					{
						public void onClick(final DialogInterface dialog, final int id)
						{
							dialog.dismiss();
							ActivityUtil.showProgressDialog(FulfillmentInformation.this);
							CheckoutManager.getInstance().updateDeliveryAddress();
						}
					})
					.setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener()
					{
						public void onClick(final DialogInterface dialog, final int id)
						{
							dialog.dismiss();
						}
					})
					.create().show();
		}
	}

	private void setFulfillmentServices(Fulfillment fulfillment)
	{
		// Pickup only sets the message text. Delivery also makes the title and text views visible
		// and refills the instructions field.
		if (CheckoutManager.getInstance().getSelectedFulfillmentOption().equals("pickup"))
		{
			TextView fulfillmentServices = (TextView)findViewById(R.id.checkout_fulfillment_pickup_services);
			fulfillmentServices.setText(fulfillment.getFulfillmentMessage());
		}
		else if (CheckoutManager.getInstance().getSelectedFulfillmentOption().equals("delivery"))
		{
			TextView fulfillmentServicesTitle = (TextView)findViewById(R.id.checkout_fulfillment_delivery_services_title);
			TextView fulfillmentServices = (TextView)findViewById(R.id.checkout_fulfillment_delivery_services);
			fulfillmentServicesTitle.setVisibility(View.VISIBLE);
			fulfillmentServices.setVisibility(View.VISIBLE);
			fulfillmentServices.setText(fulfillment.getFulfillmentMessage());

			// The saved instructions are reset to an empty string whenever no address could be
			// chosen, so the field is blank in that case.
			deliveryInstructions.setText(DataUtils.getDeliveryInstructionsFromSharedPreferences("deliveryInstructions"));
		}
	}

	private boolean matchAddresses()
	{
		boolean found = false;
		// The saved id is read straight from the "user.preferences" store. The only caller reaches
		// this after DataUtils returned a non-null value for the same key.
		String addressID = getApplicationContext().getSharedPreferences("user.preferences", Context.MODE_PRIVATE).getString("AddressShippingID", null);

		// A linear scan stops at the first entry whose id equals the saved one. An empty list
		// gives false.
		for (int i = 0; i < UserManager.getInstance().getAddressBook().getAddressList().size(); i++)
		{
			if (addressID.equals(UserManager.getInstance().getAddressBook().getAddressList().get(i).getId()))
			{
				found = true;
				break;
			}
		}

		return found;
	}

	private com.altario.CircularData.s2g.data.Address getAddressForId(String id)
	{
		com.altario.CircularData.s2g.data.Address address = null;

		// Returns the first address whose id equals the argument, or null if none matches. getId
		// is called on each entry, so every entry needs a non-null id.
		for (int i = 0; i < UserManager.getInstance().getAddressBook().getAddressList().size(); i++)
		{
			if (UserManager.getInstance().getAddressBook().getAddressList().get(i).getId().equals(id))
			{
				address = UserManager.getInstance().getAddressBook().getAddressList().get(i);
				break;
			}
		}
		return address;
	}

}
