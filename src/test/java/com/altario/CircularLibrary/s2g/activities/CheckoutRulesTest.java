package com.altario.CircularLibrary.s2g.activities;

import static com.altario.CircularLibrary.s2g.activities.CheckoutJobsTest.address;
import static com.altario.CircularLibrary.s2g.activities.CartJobTest.api;
import static com.altario.CircularLibrary.s2g.activities.CheckoutJobsTest.byTag;
import static com.altario.CircularLibrary.s2g.activities.CheckoutJobsTest.checkout;
import static com.altario.CircularLibrary.s2g.activities.CheckoutJobsTest.giftCard;
import static com.altario.CircularLibrary.s2g.activities.CheckoutJobsTest.pickDay;
import static com.altario.CircularLibrary.s2g.activities.CheckoutJobsTest.pickTime;
import static com.altario.CircularLibrary.s2g.activities.CheckoutJobsTest.shopOnline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The checkout rules and their error paths: order minimum and stock, date and time, payment methods and amounts, billing address, promo code. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutRulesTest {

	@Test
	public void checkoutStopsAtEachRuleUntilItIsMet() throws Exception {
		Host host = new Host();
		// under the $10 minimum the server refuses the checkout; with an item out of stock it warns
		Activity a = checkout(host, shopOnline(host), "{\"ItemKey\":\"102\",\"Quantity\":1}");
		assertTrue(a instanceof Cart && host.texts().contains("Online orders must come to at least $10.00 before fees and tax."));
		a = checkout(host, ok(host), "{\"ItemKey\":\"109\",\"Quantity\":2}", "{\"ItemKey\":\"112\",\"Quantity\":1}");
		assertTrue(a instanceof CheckoutFulfillmentOptions && host.texts().contains("Items that are out of stock will not be in your order."));
		// with no day left to offer, the date screen opens and its date button offers nothing
		host.server.seed().setProperty("s2g.fulfillment.days", "0");
		Activity options = host.click(ok(host).findViewById(R.id.fulfillment_options_pickup_btn));
		host.click(host.click(options.findViewById(R.id.checkout_continue_btn)).findViewById(R.id.checkout_date_current_date_btn));
		assertTrue(host.current() instanceof CheckoutDate);
		host.server.seed().setProperty("s2g.fulfillment.days", "7");
		host.back();
		a = host.click(options.findViewById(R.id.checkout_continue_btn));

		// a date and a time must be chosen; the calendar offers just the server's days
		host.click(a.findViewById(R.id.checkout_continue_btn));
		assertTrue(host.texts().contains(a.getString(R.string.message_pickDate)));
		host.click(ok(host).findViewById(R.id.checkout_date_current_date_btn));
		JSONArray dates = new JSONObject(api(host, "GET", "fulfillment/1101/dates/pickup", null)).getJSONArray("AvailableDates");
		List<String> served = new ArrayList<String>();
		for (int i = 0; i < dates.length(); i++) {
			if (dates.getJSONObject(i).getString("Date").startsWith(dates.getJSONObject(0).getString("Date").substring(0, 8))) {
				served.add(String.valueOf(Integer.parseInt(dates.getJSONObject(i).getString("Date").substring(8, 10))));
			}
		}
		GridView month = (GridView) ((ViewFlipper) a.findViewById(R.id.checkout_calendar_view_flipper)).getCurrentView();
		List<String> offered = new ArrayList<String>();
		for (int i = 0; i < month.getChildCount(); i++) {
			TextView day = (TextView) month.getChildAt(i).findViewById(R.id.checkout_calendar_day_gridcell);
			if (day.isEnabled()) {
				offered.add(day.getText().toString());
			}
		}
		assertEquals(served, offered);
		pickDay(host, a);
		assertEquals(a.getString(R.string.mcCheckoutDate_pickup_timeButton_text), ((Button) a.findViewById(R.id.checkout_date_current_time_btn)).getText().toString());
		host.click(a.findViewById(R.id.checkout_continue_btn));
		assertTrue(host.texts().contains(a.getString(R.string.message_pickTime)));
		a = pickTime(host, ok(host));

		// a method must be chosen; a gift card needs a number of 16 to 19 digits and an amount
		host.click(a.findViewById(R.id.checkout_continue_btn));
		assertTrue(host.texts().contains(a.getString(R.string.mcChoosePayment_noMethodSelectedMessage_text)));
		a = host.click(byTag(ok(host), R.id.checkout_payment_disclosure_layout, 0));
		for (String[] card : new String[][] { { "6000123412341234", "", a.getString(R.string.mcChoosePayment_amountMissing_format) },
				{ "600012341234", "5", a.getString(R.string.mcCheckoutPayment_minimumCardNumberMessage_format) },
				{ "60001234123412341234", "5", a.getString(R.string.mcCheckoutPayment_maximumCardNumberMessage_format) } }) {
			giftCard(a, card[0], card[1]);
			host.click(a.findViewById(R.id.checkout_payment_details_done_btn));
			assertTrue(card[2], String.join("|", host.texts()).contains(card[2]));
			ok(host);
		}
		giftCard(a, "6000123412341234", "0");
		a = host.click(a.findViewById(R.id.checkout_payment_details_done_btn));
		// the primary method chosen after it keeps the gift card
		a = host.click(byTag(a, R.id.checkout_payment_disclosure_layout, "PrimaryMethod"));
		host.click(((LinearLayout) a.findViewById(R.id.checkout_payment_details_list)).getChildAt(1));
		a = host.click(a.findViewById(R.id.checkout_payment_details_done_btn));

		// a billing address is required, and the server refuses an incomplete one
		host.click(a.findViewById(R.id.checkout_continue_btn));
		assertTrue(host.texts().contains(a.getString(R.string.message_enterContactInfo)));
		a = host.click(ok(host).findViewById(R.id.checkout_payment_contact_layout));
		((EditText) a.findViewById(R.id.add_new_address_first_name_et)).setText("Pat");
		host.click(a.findViewById(R.id.add_new_address_save_btn));
		assertTrue(host.texts().contains(a.getString(R.string.message_addAddressError)));
		host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
		a = address(host, a, "Springfield", "17101");

		// the server refuses a gift card amount of 0 and an unknown promo code; SAVE5 takes $5 off
		host.click(a.findViewById(R.id.checkout_continue_btn));
		assertTrue(host.texts().contains("Please enter the amount to pay with the Gift card."));
		a = host.click(byTag(ok(host), R.id.checkout_payment_disclosure_layout, 0));
		giftCard(a, "6000123412341234", "4.50");
		a = host.click(a.findViewById(R.id.checkout_payment_details_done_btn));
		((EditText) a.findViewById(R.id.checkout_payment_promo_codes_et)).setText("SAVE50");
		host.click(a.findViewById(R.id.checkout_continue_btn));
		assertTrue(host.texts().contains("The promo code SAVE50 is not valid."));
		((EditText) ok(host).findViewById(R.id.checkout_payment_promo_codes_et)).setText("save5");
		a = host.click(a.findViewById(R.id.checkout_continue_btn));
		assertTrue(a instanceof CheckoutOrderReview && host.texts().containsAll(Arrays.asList("Promo code SAVE5", "-$5.00", "Estimated total: $11.60")));
	}

	/** Taps OK on the alert showing; returns the screen under it. */
	private static Activity ok(Host host) {
		return host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
	}
}
