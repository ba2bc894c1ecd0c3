/*
 * Drives the orders screens end to end: two pickup orders are placed straight through the server
 * API by placeOrder, then the Orders menu opens the listing, a row opens its details, and the
 * store call and the cancel run through alert dialogs. sections picks the state headings out of
 * the listing's adapter, and rows with texts flatten the visible text of every adapter view so
 * assertions can match plain strings. The helpers are package-visible, and OrdersRulesTest reuses
 * them.
 */
package com.altario.CircularLibrary.s2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J34: placed orders, listed by state, their details, a call to the store and cancelling a new order. */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobTest {

	@Test
	public void ordersJob() throws Exception {
		Host host = new Host();
		Activity a = CartJobTest.shopOnline(host);
		// Orders are numbered in the order they are placed, so the first is expected to be 100001
		// and the second 100002.
		assertEquals("100001", new JSONObject(placeOrder(host, "109", 2)).getString("OrderId"));
		assertEquals("100002", new JSONObject(placeOrder(host, "101", 3)).getString("OrderId"));

		a = host.click(CartJobTest.find(a, MenuEnum.ORDERS));
		assertTrue(a instanceof OrderListing);
		// Both orders are still new, so the listing holds a single state heading.
		assertEquals(Arrays.asList("New Order"), sections(a));
		assertTrue(host.texts().containsAll(Arrays.asList("Order no. 100002", "$15.64", "Order no. 100001", "$15.65")));

		ListView list = (ListView) a.findViewById(R.id.order_listing_list);
		// Position 0 is the "New Order" heading, so position 1 is the first order row, which the
		// details below show is 100002, the latest.
		list.performItemClick(list.getChildAt(1), 1, 1);
		// performItemClick does not go through host.click, so settle is needed to reach the
		// details screen it opens.
		a = host.settle();
		assertTrue(a instanceof OrderDetails);
		List<String> details = rows((ListView) a.findViewById(R.id.order_details_list));
		assertTrue(details.toString(), details.containsAll(Arrays.asList("Order summary (New Order)", "100002", "$11.97", "Orchard Hill Honeycrisp Apples", "Qty: 3", "$15.64")));
		assertEquals(View.VISIBLE, a.findViewById(R.id.order_details_cancel_order_layout).getVisibility());

		a = host.click(a.findViewById(R.id.order_details_order_summary_informational_label));
		// The positive button of the call prompt starts the call; its intent is the last entry in
		// host.external.
		a = host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		Intent call = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:(717) 555-0101", call.getData().toString());

		a = host.click(a.findViewById(R.id.order_details_cancel_order_btn));
		// The first alert confirms the cancel, and the second acknowledges the server's result
		// before the details redraw.
		a = host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(host.texts().contains("Order 100002 has been canceled."));
		a = host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(rows((ListView) a.findViewById(R.id.order_details_list)).contains("Order summary (Cancelled)"));
		assertEquals(View.GONE, a.findViewById(R.id.order_details_cancel_order_layout).getVisibility());

		a = host.back();
		assertTrue(a instanceof OrderListing);
		// After the cancel each order sits under its own state heading, with New Order first.
		assertEquals(Arrays.asList("New Order", "Cancelled"), sections(a));
	}

	/** Places an order of one product for the first pickup time, paid at pickup, through the server's API. */
	static String placeOrder(Host host, String product, int quantity) throws Exception {
		// The cart must be filled before checkout, and the fulfillment step needs a timeslot id
		// read from the times URI of the first offered date. Payment method Id 2 is the one used
		// as paid at pickup. The raw body of the order POST is returned so callers can read its
		// OrderId.
		CartJobTest.api(host, "POST", "cart", "{\"ItemKey\":\"" + product + "\",\"Quantity\":" + quantity + "}");
		JSONObject dates = new JSONObject(CartJobTest.api(host, "GET", "fulfillment/1101/dates/pickup", null));
		JSONObject times = new JSONObject(CartJobTest.api(host, "GET", dates.getJSONArray("AvailableDates").getJSONObject(0).getString("TimesAvailableUri"), null));
		long slot = times.getJSONArray("AvailableTimes").getJSONObject(0).getLong("TimeslotId");
		CartJobTest.api(host, "PUT", "checkout/fulfillment", "{\"TimeslotId\":" + slot + ",\"FulfillmentType\":\"pickup\"}");
		CartJobTest.api(host, "PUT", "checkout/payment", "{\"PaymentMethods\":[{\"Id\":2}]}");
		return CartJobTest.api(host, "POST", "checkout/order", null);
	}

	/** The section titles of the orders list, in order. */
	static List<String> sections(Activity listing) {
		Adapter adapter = ((ListView) listing.findViewById(R.id.order_listing_list)).getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Headings are the adapter items that are Strings; order items are skipped.
			if (adapter.getItem(i) instanceof String) {
				out.add((String) adapter.getItem(i));
			}
		}
		return out;
	}

	/** Every text of every row of a list (header and footer rows included), scrolled or not. */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView is called with no recycled view for every adapter position, so rows that are
			// off screen or never laid out are still built and read.
			texts(list.getAdapter().getView(i, null, list), out);
		}
		return out;
	}

	private static void texts(View v, List<String> out) {
		// Only a TextView's own visibility is checked. A hidden ViewGroup is still walked, so its
		// visible children are collected.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString().trim());
		} else if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				texts(((android.view.ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
