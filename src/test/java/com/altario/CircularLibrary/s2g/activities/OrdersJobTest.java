package com.altario.CircularLibrary.s2g.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrdersJobTest {

	@Test
	public void explore() throws Exception {
		Host host = new Host();
		Activity a = host.launch();
		a = host.click(Host.dialog().findViewById(R.id.benefit_sign_in_btn));
		((EditText) a.findViewById(R.id.signin_email_address)).setText("shopper@example.com");
		((EditText) a.findViewById(R.id.signin_password)).setText("password1");
		a = host.click(a.findViewById(R.id.signin_screen_submit_button));
		a = host.click(CartJobTest.find(a, MenuEnum.S2G_ITEM));
		a = host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		System.out.println("SCREEN " + a.getClass().getName() + " " + host.texts());
		System.out.println("ORDER " + placeOrder(host, "109", 2));
		System.out.println("ORDER " + placeOrder(host, "101", 3));
		a = host.click(CartJobTest.find(a, MenuEnum.ORDERS));
		System.out.println("LIST " + a.getClass().getName() + " " + host.texts() + " dialog " + Host.dialog());
		ListView list = (ListView) a.findViewById(R.id.order_listing_list);
		System.out.println("ROWS " + list.getCount());
		list.performItemClick(list.getChildAt(1), 1, 1);
		a = host.settle();
		System.out.println("DETAILS " + a.getClass().getName() + " " + host.texts() + " dialog " + Host.dialog());
		a = host.click(a.findViewById(R.id.order_details_cancel_order_btn));
		System.out.println("CANCEL? " + host.texts());
		a = host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		System.out.println("CANCELLED " + a.getClass().getName() + " " + host.texts());
		a = host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		System.out.println("REOPEN " + a.getClass().getName() + " " + host.texts() + " cancel " + a.findViewById(R.id.order_details_cancel_order_layout).getVisibility());
		System.out.println("SERVER " + CartJobTest.api(host, "GET", "orders", null));
		a = host.back();
		System.out.println("BACK " + a.getClass().getName() + " " + host.texts());
	}

	static String placeOrder(Host host, String product, int quantity) throws Exception {
		CartJobTest.api(host, "POST", "cart", "{\"ItemKey\":\"" + product + "\",\"Quantity\":" + quantity + "}");
		JSONObject dates = new JSONObject(CartJobTest.api(host, "GET", "fulfillment/1101/dates/pickup", null));
		JSONObject times = new JSONObject(CartJobTest.api(host, "GET", dates.getJSONArray("AvailableDates").getJSONObject(0).getString("TimesAvailableUri"), null));
		long slot = times.getJSONArray("AvailableTimes").getJSONObject(0).getLong("TimeslotId");
		CartJobTest.api(host, "PUT", "checkout/fulfillment", "{\"TimeslotId\":" + slot + ",\"FulfillmentType\":\"pickup\"}");
		CartJobTest.api(host, "PUT", "checkout/payment", "{\"PaymentMethods\":[{\"Id\":2}]}");
		return CartJobTest.api(host, "POST", "checkout/order", null);
	}
}
