package com.altario.CircularLibrary.s2g.activities;

import static com.altario.CircularLibrary.s2g.activities.S2GShoppingJobsTest.http;
import static com.altario.CircularLibrary.s2g.activities.S2GShoppingJobsTest.names;
import static com.altario.CircularLibrary.s2g.activities.S2GShoppingJobsTest.pick;
import static com.altario.host.Host.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * J29 and J30 with the shopper's orders and lists on the server, and the token paths they rest on: a call that
 * the server refuses with 403 (token not signed in) asks the user to sign in and is then replayed; one refused
 * with 401 (lapsed token) gets a new token and is replayed.
 */
@RunWith(RobolectricTestRunner.class)
public class S2GListsJobsTest {

	@Test
	public void pastPurchasesAndListsSurviveUnsignedAndLapsedTokens() throws Exception {
		Host host = new Host();
		Activity home = S2GShoppingJobsTest.signIn(host);
		String token = S2GShoppingJobsTest.token(host);
		placeOrder(host, token, "106");
		placeOrder(host, token, "101");
		String list = new JSONObject(http(host, "POST", "s2g/lists", "{\"Name\":\"Weekly\"}", token)).getJSONArray("Links").getJSONObject(0).getString("Uri");
		http(host, "POST", list, "{\"Items\":[{\"ItemKey\":\"104\",\"Quantity\":2},{\"ItemKey\":\"110\",\"Quantity\":1}]}", token);
		host.click(row(home, MenuEnum.S2G_ITEM));
		host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));

		// J29: the products of the shopper's orders, the latest first
		Activity listing = host.click(row(host.current(), MenuEnum.PAST_PURCHASES));
		ListView products = (ListView) listing.findViewById(R.id.browse_products_list);
		assertEquals(Arrays.asList("Honeycrisp Apples", "2% Reduced Fat Milk"), names(products));

		// 403: with a token that is not signed in, refining asks the user to sign in, then the refined list comes
		JSONObject anonymous = new JSONObject(http(host, "POST", "s2g/token", "{\"UserId\":\"\"}", null));
		SharedPreferences tokens = listing.getSharedPreferences("authorization.token.preferences", 0);
		tokens.edit().putString("authorization.token", anonymous.getString("Token")).putString("authorization.secret", anonymous.getString("Secret")).commit();
		host.click(listing.findViewById(R.id.title_bar_refine_layout));
		ExpandableListView facets = (ExpandableListView) listing.findViewById(R.id.browse_products_refine_view_filter_list);
		facets.getExpandableListAdapter().getChildView(1, 0, false, null, facets).performClick();
		Activity signIn = host.click(listing.findViewById(R.id.browse_products_refine_view_apply_btn));
		assertTrue(signIn instanceof SignIn);
		((EditText) signIn.findViewById(R.id.signin_email_address)).setText("shopper@example.com");
		((EditText) signIn.findViewById(R.id.signin_password)).setText("password1");
		assertEquals(listing, host.click(signIn.findViewById(R.id.signin_screen_submit_button)));
		assertEquals(Arrays.asList("2% Reduced Fat Milk"), names(products));

		// J30 and 401: the shopper's lists; with a lapsed token a list's products still come, on a new token
		host.click(row(listing, MenuEnum.MY_LISTS));
		assertTrue(host.texts().contains("Weekly"));
		tokens.edit().putString("authorization.token", "lapsed").commit();
		listing = pick(host, R.id.lists_screen_category_list, 0);
		assertTrue(host.texts().contains("Weekly"));
		assertEquals(Arrays.asList("Organic Baby Carrots", "Spaghetti"), names((ListView) listing.findViewById(R.id.browse_products_list)));
		assertNotEquals("lapsed", tokens.getString("authorization.token", null));
	}

	/** The shopper's order placed on the server's API as a checkout would: three of the product, picked up at the first time offered. */
	private static void placeOrder(Host host, String token, String itemKey) throws Exception {
		http(host, "POST", "s2g/cart", "{\"ItemType\":\"product\",\"ItemKey\":\"" + itemKey + "\",\"Quantity\":3}", token);
		String times = new JSONObject(http(host, "GET", "s2g/fulfillment/1101/dates/pickup", null, token)).getJSONArray("AvailableDates")
				.getJSONObject(0).getString("TimesAvailableUri");
		Object slot = new JSONObject(http(host, "GET", times, null, token)).getJSONArray("AvailableTimes").getJSONObject(0).get("TimeslotId");
		http(host, "PUT", "s2g/checkout/fulfillment", "{\"TimeslotId\":" + slot + ",\"FulfillmentType\":\"pickup\"}", token);
		http(host, "PUT", "s2g/checkout/payment", "{\"PaymentMethods\":[{\"Id\":2}]}", token);
		http(host, "POST", "s2g/checkout/order", "", token);
	}
}
