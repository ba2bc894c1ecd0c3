package com.altario.CircularLibrary.s2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J31 rules: out-of-stock lines, the order minimum at checkout, and the minus button at quantity 1. */
@RunWith(RobolectricTestRunner.class)
public class CartRulesTest {

	@Test
	public void quantityAndTotalRules() throws Exception {
		Host host = new Host();
		Activity a = CartJobTest.shopOnline(host);
		// Eggs, and a cereal that is out of stock, put in the cart from another device of the shopper.
		CartJobTest.api(host, "POST", "cart", "{\"ItemKey\":\"108\",\"Quantity\":1}");
		CartJobTest.api(host, "POST", "cart", "{\"ItemKey\":\"112\",\"Quantity\":1}");
		a = host.click(a.findViewById(R.id.nav_bar_btn_shopping_cart));
		assertTrue(host.texts().containsAll(Arrays.asList("Out of Stock", "Subtotal:  $2.99")));
		assertTrue(a.findViewById(R.id.cart_proceed_checkout_btn).isEnabled());

		// Under the minimum the server's reason is shown and the cart stays.
		a = host.click(a.findViewById(R.id.cart_proceed_checkout_btn));
		assertTrue(a instanceof Cart);
		assertTrue(host.texts().contains("Online orders must come to at least $10.00 before fees and tax."));
		a = host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));

		// Minus at quantity 1 deletes the line and its section; only out-of-stock lines left: no checkout.
		host.click(CartJobTest.row(a, 0).findViewById(R.id.browse_product_row_minus_button));
		assertNull(CartJobTest.line(host, "108"));
		assertEquals(1, CartJobTest.line(host, "112").getInt("Quantity"));
		assertFalse(host.texts().contains("Dairy & Eggs"));
		assertTrue(host.texts().contains("Pantry"));
		assertFalse(a.findViewById(R.id.cart_proceed_checkout_btn).isEnabled());
	}
}
