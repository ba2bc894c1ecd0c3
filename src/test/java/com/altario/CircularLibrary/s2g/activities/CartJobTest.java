package com.altario.CircularLibrary.s2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/** J31: the online cart, from a product listing through the cart screen to checkout and empty cart. */
@RunWith(RobolectricTestRunner.class)
// Text is measured as on a phone, so that a row is as tall as its wrapped words.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartJobTest {

	@Test
	public void cartJob() throws Exception {
		Host host = new Host();
		Activity a = shopOnline(host);
		a = host.click(find(a, MenuEnum.SEARCH));
		EditText search = (EditText) a.findViewById(R.id.product_search_text);
		search.setText("Brookside");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		a = host.settle();
		ListView listing = (ListView) a.findViewById(R.id.browse_products_list);
		// The milk comes in two sizes (its row offers them); the eggs in one, whose row shows size and price.
		assertEquals(View.VISIBLE, listing.getChildAt(0).findViewById(R.id.browse_product_row_sizes_button).getVisibility());
		assertTrue(host.texts().containsAll(Arrays.asList("12 ct", "$2.99")));
		host.click(listing.getChildAt(0).findViewById(R.id.browse_product_row_add_to_cart_button));
		a = host.click(listing.getChildAt(1).findViewById(R.id.browse_product_row_add_to_cart_button));
		assertTrue(host.texts().contains("$6.78"));
		// in the cart, a row's Add to Cart narrows to nothing, its text on one line rather than one letter a line
		assertEquals(1, ((Button) listing.getChildAt(0).findViewById(R.id.browse_product_row_add_to_cart_button)).getLineCount());

		a = host.click(a.findViewById(R.id.nav_bar_btn_shopping_cart));
		assertTrue(a instanceof Cart);
		assertTrue(host.texts().containsAll(Arrays.asList("Dairy & Eggs", "Brookside 2% Reduced Fat Milk", "Brookside Large Grade A Eggs", "Subtotal:  $6.78")));
		host.click(row(a, 0).findViewById(R.id.browse_product_row_plus_button));
		// The row sends its new quantity half a second after the last tap.
		Thread.sleep(700);
		a = host.settle();
		assertEquals(2, line(host, "106").getInt("Quantity"));
		assertTrue(host.texts().containsAll(Arrays.asList("$7.58", "$10.57", "Subtotal:  $10.57")));

		a = host.click(a.findViewById(R.id.cart_footer_allow_substitutions_btn));
		assertFalse(new JSONObject(api(host, "GET", "cart/substitutions", null)).getBoolean("AllowsSubstitutions"));
		EditText notes = (EditText) a.findViewById(R.id.cart_footer_comments_editText);
		host.click(notes);
		notes.setText("Ring twice");
		a = host.click(a.findViewById(R.id.cart_add_notes_ok_btn));
		assertEquals("Ring twice", new JSONObject(api(host, "GET", "cart/comments", null)).getString("Comments"));

		a = host.click(a.findViewById(R.id.cart_proceed_checkout_btn));
		assertTrue(a instanceof CheckoutFulfillmentOptions);

		// Back in the cart later, notes and the substitutions switch are read back from the server.
		a = host.click(find(a, MenuEnum.S2G_HOME_ITEM));
		a = host.click(a.findViewById(R.id.nav_bar_btn_shopping_cart));
		assertEquals("Ring twice", ((EditText) a.findViewById(R.id.cart_footer_comments_editText)).getText().toString());
		assertEquals(R.drawable.mcomm_toggle_off, shadowOf(((ImageButton) a.findViewById(R.id.cart_footer_allow_substitutions_btn)).getDrawable()).getCreatedFromResId());

		// A new size replaces the line with the other size's item, keeping the quantity.
		host.click(row(a, 0).findViewById(R.id.browse_product_row_sizes_button));
		AlertDialog sizes = (AlertDialog) Host.dialog();
		sizes.getListView().performItemClick(sizes.getListView().getChildAt(0), 0, 0);
		a = host.settle();
		assertNull(line(host, "106"));
		assertEquals(2, line(host, "107").getInt("Quantity"));
		assertTrue(host.texts().contains("$7.57"));

		a = host.click(a.findViewById(R.id.empty_cart));
		a = host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(0, new JSONObject(api(host, "GET", "cart", null)).getJSONArray("Items").length());
		assertTrue(host.texts().containsAll(Arrays.asList("Your cart is empty.", "$0.00")));
	}

	/** Signs the seed shopper in from the welcome dialog and enters Shop online (store 101) from the quick menu. */
	static Activity shopOnline(Host host) throws Exception {
		Activity a = host.launch();
		a = host.click(Host.dialog().findViewById(R.id.benefit_sign_in_btn));
		((EditText) a.findViewById(R.id.signin_email_address)).setText("shopper@example.com");
		((EditText) a.findViewById(R.id.signin_password)).setText("password1");
		a = host.click(a.findViewById(R.id.signin_screen_submit_button));
		a = host.click(find(a, MenuEnum.S2G_ITEM));
		a = host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(a instanceof S2GFeatured);
		return a;
	}

	/** The menu row (slide or quick menu) of the top screen that carries this tag. */
	static View find(Activity a, MenuEnum tag) {
		View v = Host.row(a, tag);
		assertNotNull(tag.name(), v);
		return v;
	}

	/** The n-th product row of the cart list (section headers are skipped). */
	static View row(Activity a, int n) {
		ListView list = (ListView) a.findViewById(R.id.cart_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.browse_product_row_plus_button) != null && n-- == 0) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no cart row");
	}

	/** The server's cart line of an item, or null. */
	static JSONObject line(Host host, String itemKey) throws Exception {
		JSONArray items = new JSONObject(api(host, "GET", "cart", null)).getJSONArray("Items");
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString("ItemKey").equals(itemKey)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	/** A call to the S2G server with the app's session token, as another device of the shopper would make it. */
	static String api(Host host, String method, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : host.server.base() + "s2g/" + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Authorization", DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"));
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes("UTF-8"));
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return in == null ? "" : new String(in.readAllBytes(), "UTF-8");
	}
}
