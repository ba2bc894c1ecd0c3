/*
 * Lets the user choose pickup or delivery during checkout. onCreate hides the search, cart and
 * scan buttons, swaps the checkout content area for the options layout, hides the bottom bar and
 * shows any error CheckoutManager holds. onClick stores the choice in CheckoutManager, clears
 * PaymentManager's selected payments when the choice differs from the stored one, logs an
 * analytics event and opens FulfillmentInformation. The broadcast receiver hooks are empty
 * overrides here.
 */
package com.altario.CircularLibrary.s2g.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.s2g.business.CheckoutManager;
import com.altario.CircularLibrary.s2g.business.PaymentManager;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.GAUtils;

/**
 * Activity class that is used to select the fulfillment options (Pickup/Delivery).
 * 
 */
public class CheckoutFulfillmentOptions extends S2GSlideMain
{
	/**
	 * Both buttons use this activity as their click listener, so every tap arrives in onClick
	 * below.
	 */
	Button	optionPickupBtn;
	Button	optionDeliveryBtn;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Hide the navigation bar buttons that are not used here
		navBarSearchBtn.setVisibility(View.GONE);
		navBarCartBtn.setVisibility(View.GONE);
		navBarScanBtn.setVisibility(View.GONE);

		RelativeLayout pageParentView = (RelativeLayout) findViewById(R.id.checkout_inflated_content);
		// Empties the container before inflating the options layout into it, so only this screen's
		// content shows inside the shared checkout layout.
		pageParentView.removeAllViews();

		RelativeLayout checkoutBottomLayout = (RelativeLayout) findViewById(R.id.checkout_bottom_layout);
		checkoutBottomLayout.setVisibility(View.GONE);

		getLayoutInflater().inflate(R.layout.s2g_checkout_fulfillment_options, pageParentView);

		optionPickupBtn = (Button) findViewById(R.id.fulfillment_options_pickup_btn);
		optionDeliveryBtn = (Button) findViewById(R.id.fulfillment_options_delivery_btn);

		optionPickupBtn.setOnClickListener(this);
		optionDeliveryBtn.setOnClickListener(this);

		// Check if any error responses were received
		if (CheckoutManager.getInstance().getErrorMessage() != null
				&& CheckoutManager.getInstance().getErrorMessage().getCode() != null
				&& CheckoutManager.getInstance().getErrorMessage().getText() != null)
		{
			// If error exists show an alert otherwise don't
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(CheckoutManager.getInstance().getErrorMessage().getText())
					.setCancelable(false)
					.setTitle(CheckoutManager.getInstance().getErrorMessage().getCode())
					.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					}).create().show();
		}
	}

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.s2g_checkout;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// GA reporting
		GAUtils.trackPage("/mcom/checkout/SelectPickupDelivery/");
	}

	@Override
	protected void registerBroadcastReceivers()
	{

	}

	@Override
	protected void unregisterBroadcastReceivers()
	{

	}

	@Override
	public void onClick(View view)
	{
		// The base class sees the click first; only the two option buttons are then handled here.
		super.onClick(view);

		if (view.getId() == R.id.fulfillment_options_pickup_btn)
		{
			// Payment selections are cleared only when switching from delivery to pickup; a first
			// choice (null) or picking pickup again keeps them.
			if (CheckoutManager.getInstance().getSelectedFulfillmentOption() != null)
			{
				if (CheckoutManager.getInstance().getSelectedFulfillmentOption().equals("delivery") == true)
				{
					PaymentManager.getInstance().setSelectedPrimaryPayment(null);
					PaymentManager.getInstance().setSelectedNonPrimaryMultiplePaymentList(null);
					PaymentManager.getInstance().setSelectedNonPrimaryNonMultiplePaymentMethods(null);
				}
			}

			GAUtils.trackEvent("Pick Up or Delivery", "Pick Up", "", -1L);

			// The new option is stored only after the comparison above, which needs the previous
			// value.
			CheckoutManager.getInstance().setSelectedFulfillmentOption("pickup");

			/*
			 * Navigate to the fulfillment information screen.
			 */
			ActivityUtil.navigate(this, FulfillmentInformation.class, false, R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
		else if (view.getId() == R.id.fulfillment_options_delivery_btn)
		{
			// Mirrors the pickup case: clears payments only when switching from pickup to
			// delivery.
			if (CheckoutManager.getInstance().getSelectedFulfillmentOption() != null)
			{
				if (CheckoutManager.getInstance().getSelectedFulfillmentOption().equals("pickup") == true)
				{
					PaymentManager.getInstance().setSelectedPrimaryPayment(null);
					PaymentManager.getInstance().setSelectedNonPrimaryMultiplePaymentList(null);
					PaymentManager.getInstance().setSelectedNonPrimaryNonMultiplePaymentMethods(null);
				}
			}

			GAUtils.trackEvent("Pick Up or Delivery", "Delivery", "", -1L);

			CheckoutManager.getInstance().setSelectedFulfillmentOption("delivery");

			/*
			 * Navigate to the fulfillment information screen.
			 */
			ActivityUtil.navigate(this, FulfillmentInformation.class, false, R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}
}
