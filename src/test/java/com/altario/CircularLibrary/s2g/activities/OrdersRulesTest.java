/*
 * Covers two order rules. First, order 100001 is cancelled through the API behind the app's back,
 * so the app's own cancel is refused and its details lose the cancel button. Second, a hand-made
 * map of six single-order states is fed to OrderManager's callback, and the listing must show the
 * new, processing and shipped states first, followed by the rest.
 */
package com.altario.CircularLibrary.s2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularData.s2g.data.Order;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.s2g.business.OrderManager;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** J34 rules: a cancel that the server refuses, and the order of the state sections. */
@RunWith(RobolectricTestRunner.class)
public class OrdersRulesTest {

	@Test
	public void refusedCancelAndSectionOrder() throws Exception {
		Host host = new Host();
		Activity a = CartJobTest.shopOnline(host);
		OrdersJobTest.placeOrder(host, "109", 2);
		a = host.click(CartJobTest.find(a, MenuEnum.ORDERS));
		ListView list = (ListView) a.findViewById(R.id.order_listing_list);
		// Position 1 is the only order row, just under its state heading.
		list.performItemClick(list.getChildAt(1), 1, 1);
		a = host.settle();

		// Cancelled meanwhile on another device: the server refuses (409) and its reason is shown.
		CartJobTest.api(host, "DELETE", "orders/100001", null);
		a = host.click(a.findViewById(R.id.order_details_cancel_order_btn));
		a = host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(host.texts().contains("Order 100001 can no longer be cancelled."));
		a = host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		// Even after the refusal the cancel controls are hidden.
		assertEquals(View.GONE, a.findViewById(R.id.order_details_cancel_order_layout).getVisibility());

		// New, processing and shipped orders come first, then the other states by name.
		a = host.back();
		HashMap<String, ArrayList<Order>> orders = new HashMap<String, ArrayList<Order>>();
		// Each state gets one order whose ID is its state name, and "delivered" is given in lower
		// case on purpose.
		for (String status : new String[] { "delivered", "Shipped", "Cancelled", "New Order", "Completed", "Processing" }) {
			Order order = new Order();
			order.setOrderID(status);
			order.setStatus(status);
			orders.put(status, new ArrayList<Order>(Arrays.asList(order)));
		}
		// Calling the callback directly with status 200 acts as a server answer, so the listing
		// rebuilds from this map without a request. settle then lets it redraw.
		OrderManager.getInstance().getOrdersCallback(orders, null, 200);
		a = host.settle();
		assertEquals(Arrays.asList("New Order", "Processing", "Shipped", "Cancelled", "Completed", "delivered"), OrdersJobTest.sections(a));
	}
}
