package com.altario.CircularLibrary.s2g.activities;

import static com.altario.CircularLibrary.s2g.activities.CartJobTest.api;
import static com.altario.host.Host.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J32 checkout for pickup, J33 saving the order as a list, J35 adding an address (shared helpers of the checkout tests). */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {

	@Test
	public void pickupOrderIsPlacedAndSavedAsAList() throws Exception {
		Host host = new Host();
		Activity a = checkout(host, shopOnline(host), "{\"ItemKey\":\"109\",\"Quantity\":2}", "{\"ItemKey\":\"101\",\"Quantity\":1}");
		a = host.click(a.findViewById(R.id.fulfillment_options_pickup_btn));
		assertTrue(host.texts().contains("Pick up your order at the online shopping desk of store 1101. Bring the card you paid with."));
		a = pickTime(host, pickDay(host, host.click(a.findViewById(R.id.checkout_continue_btn))));
		// two ways to pay at pickup: the user picks one on its own screen
		a = host.click(byTag(a, R.id.checkout_payment_disclosure_layout, "PrimaryMethod"));
		host.click(((LinearLayout) a.findViewById(R.id.checkout_payment_details_list)).getChildAt(1));
		a = host.click(a.findViewById(R.id.checkout_payment_details_done_btn));
		// J35: the address book is empty, so the billing address is added
		a = address(host, host.click(a.findViewById(R.id.checkout_payment_contact_layout)), "Springfield", "17101");
		assertTrue(a instanceof CheckoutPayment && host.texts().containsAll(Arrays.asList("Pay at pickup", "Pat Shopper\n12 Oak Street\nSpringfield, PA, 17101\n7175550100")));
		a = host.click(a.findViewById(R.id.checkout_continue_btn));
		assertTrue(a instanceof CheckoutOrderReview && host.texts().containsAll(Arrays.asList("Pay at pickup", "-$1.00", "Estimated total: $19.88")));
		a = host.click(a.findViewById(R.id.checkout_order_review_place_order_btn));
		assertTrue(a instanceof CheckoutOrderConfirmation && host.texts().contains("Order number: 100001"));
		JSONObject order = new JSONObject(api(host, "GET", "orders/100001", null));
		assertEquals("Pickup $19.88", order.getString("FulfillmentType") + " " + order.getString("OrderTotal"));

		// J33: the order becomes a list of its items, shown in My Lists
		EditText name = (EditText) a.findViewById(R.id.checkout_order_confirmation_save_list_editText);
		name.setText("Weekly pickup");
		name.onEditorAction(EditorInfo.IME_ACTION_GO);
		host.settle();
		assertTrue(host.texts().contains("Your order was saved as the list \"Weekly pickup\"."));
		JSONArray lists = new JSONObject(api(host, "GET", "lists", null)).getJSONArray("Lists");
		JSONArray items = new JSONObject(api(host, "GET", "lists/" + lists.getJSONObject(0).getString("Id"), null)).getJSONArray("Items");
		assertEquals("109x2 101x1", items.getJSONObject(0).getString("ItemKey") + "x" + items.getJSONObject(0).getInt("Quantity") + " "
				+ items.getJSONObject(1).getString("ItemKey") + "x" + items.getJSONObject(1).getInt("Quantity"));
		a = host.click(a.findViewById(R.id.checkout_order_confirmation_done_btn));
		a = host.click(row(a, MenuEnum.MY_LISTS));
		assertTrue(a instanceof Lists && host.texts().contains("Weekly pickup"));
	}

	/** Signs the seed shopper in from the welcome dialog and enters Shop online (store 101) from the quick menu. */
	static Activity shopOnline(Host host) {
		Activity a = host.launch();
		a = host.click(Host.dialog().findViewById(R.id.benefit_sign_in_btn));
		((EditText) a.findViewById(R.id.signin_email_address)).setText("shopper@example.com");
		((EditText) a.findViewById(R.id.signin_password)).setText("password1");
		a = host.click(row(host.click(a.findViewById(R.id.signin_screen_submit_button)), MenuEnum.S2G_ITEM));
		return host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
	}

	/** Puts these lines in the cart (from the shopper's other device), opens the cart from the screen's nav bar and taps checkout. */
	static Activity checkout(Host host, Activity a, String... lines) throws Exception {
		for (String line : lines) {
			api(host, "POST", "cart", line);
		}
		return host.click(host.click(a.findViewById(R.id.nav_bar_btn_shopping_cart)).findViewById(R.id.cart_proceed_checkout_btn));
	}

	/** Opens the calendar, taps the last day it offers and closes it. */
	static Activity pickDay(Host host, Activity a) {
		host.click(a.findViewById(R.id.checkout_date_current_date_btn));
		// the first month offered has no way back
		assertEquals(View.GONE, a.findViewById(R.id.checkout_date_calendar_header_previous_month).getVisibility());
		GridView month = (GridView) ((ViewFlipper) a.findViewById(R.id.checkout_calendar_view_flipper)).getCurrentView();
		View day = null;
		for (int i = 0; i < month.getChildCount(); i++) {
			View cell = month.getChildAt(i).findViewById(R.id.checkout_calendar_day_gridcell);
			day = cell.isEnabled() ? cell : day;
		}
		host.click(day);
		return host.click(a.findViewById(R.id.checkout_calendar_date_ok_btn));
	}

	/** Picks the first time of the day and continues to the payment step. */
	static Activity pickTime(Host host, Activity a) {
		host.click(a.findViewById(R.id.checkout_date_current_time_btn));
		ListView times = ((AlertDialog) Host.dialog()).getListView();
		times.performItemClick(times.getChildAt(0), 0, 0);
		return host.click(host.settle().findViewById(R.id.checkout_continue_btn));
	}

	/** Fills in and saves the new-address form, the state picked from its list. */
	static Activity address(Host host, Activity a, String city, String zip) {
		((EditText) a.findViewById(R.id.add_new_address_first_name_et)).setText("Pat");
		((EditText) a.findViewById(R.id.add_new_address_last_name_et)).setText("Shopper");
		((EditText) a.findViewById(R.id.add_new_address_street1_et)).setText("12 Oak Street");
		((EditText) a.findViewById(R.id.add_new_address_city_et)).setText(city);
		((EditText) a.findViewById(R.id.add_new_address_zipcode_et)).setText(zip);
		((EditText) a.findViewById(R.id.add_new_address_phone1_et)).setText("7175550100");
		host.click(a.findViewById(R.id.add_new_address_state_et));
		ListView states = ((AlertDialog) Host.dialog()).getListView();
		for (int i = 0; i < states.getCount(); i++) {
			if (states.getItemAtPosition(i).toString().startsWith("PA")) {
				states.performItemClick(null, i, i);
			}
		}
		return host.click(a.findViewById(R.id.add_new_address_save_btn));
	}

	/** Enters a gift card on its payment screen. */
	static void giftCard(Activity a, String number, String amount) {
		View row = ((LinearLayout) a.findViewById(R.id.checkout_payment_details_list)).getChildAt(0);
		((EditText) row.findViewById(R.id.checkout_payment_row_card_number_et)).setText(number);
		((EditText) row.findViewById(R.id.checkout_payment_row_amount_et)).setText(amount);
	}

	static void search(Host host, EditText field, String text) {
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		host.settle();
	}

	/** The view with this id and tag on the top screen. */
	static View byTag(Activity a, int id, Object tag) {
		return find(a.getWindow().getDecorView(), id, tag);
	}

	private static View find(View v, int id, Object tag) {
		if (v.getId() == id && tag.equals(v.getTag())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), id, tag);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
