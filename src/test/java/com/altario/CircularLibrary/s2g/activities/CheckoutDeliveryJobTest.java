/*
 * Runs a delivery order through the online shop in Robolectric. First the store locator and a
 * store's zip check are exercised: one zip is delivered to, one is not, and one is malformed. Then
 * the shopper backs out, puts an item in the cart from another device and checks out for delivery.
 * On the way, a first address is added, a day and time are picked, the billing address is chosen
 * from the book, and a gift card and a promo code are applied. The card is paid on a web page, and
 * the placed order is read back through `api` and compared with the review screen. The helpers
 * from `CheckoutJobsTest` and `CartJobTest` must be called in this order, because each one starts
 * from the screen the previous one returned.
 */
package com.altario.CircularLibrary.s2g.activities;

import static com.altario.CircularLibrary.s2g.activities.CheckoutJobsTest.address;
import static com.altario.CircularLibrary.s2g.activities.CartJobTest.api;
import static com.altario.CircularLibrary.s2g.activities.CheckoutJobsTest.byTag;
import static com.altario.CircularLibrary.s2g.activities.CheckoutJobsTest.checkout;
import static com.altario.CircularLibrary.s2g.activities.CheckoutJobsTest.giftCard;
import static com.altario.CircularLibrary.s2g.activities.CheckoutJobsTest.pickDay;
import static com.altario.CircularLibrary.s2g.activities.CheckoutJobsTest.pickTime;
import static com.altario.host.Host.row;
import static com.altario.CircularLibrary.s2g.activities.CheckoutJobsTest.search;
import static com.altario.CircularLibrary.s2g.activities.CheckoutJobsTest.shopOnline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J36 the delivery-zone check of a store, then J32 checkout for delivery with J35 the address book. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutDeliveryJobTest {

	@Test
	public void storeDeliversToTheZipAndTheOrderIsPaidOnTheCardPage() throws Exception {
		Host host = new Host();
		Activity a = host.click(row(shopOnline(host), MenuEnum.LOCATOR_ITEM));
		search(host, (EditText) a.findViewById(R.id.store_locator_search_edit_text), "17101");
		ListView stores = (ListView) a.findViewById(R.id.store_locator_list);
		// Passing `getHeaderViewsCount()` as the index skips the list's header rows, so the tap
		// lands on the first store found for 17101.
		a = host.click(stores.getChildAt(stores.getHeaderViewsCount()));
		assertTrue(a instanceof StoreInformation && host.texts().containsAll(Arrays.asList("17101", a.getString(R.string.storeDetails_deliversToZip))));
		EditText zip = (EditText) a.findViewById(R.id.store_details_delivery_enter_zipcode_et);
		search(host, zip, "16501");
		assertTrue(host.texts().contains(a.getString(R.string.storeDetails_notDeliversToZip)));
		// "1750" has only four digits, so the app must refuse it as malformed rather than check it
		// for delivery.
		search(host, zip, "1750");
		assertTrue(host.texts().contains(a.getString(R.string.message_zipCodeInvalid)));

		// The first back leaves the store details. The second returns to a screen with the nav
		// bar, which `checkout` needs to reach the cart button.
		host.back();
		a = checkout(host, host.back(), "{\"ItemKey\":\"109\",\"Quantity\":2}");
		a = host.click(a.findViewById(R.id.fulfillment_options_delivery_btn));
		// J35: an empty address book asks for a first address, with nothing left spinning
		assertNull(Host.dialog());
		// The new-address form is the one opened from the delivery location row, and the zip saved
		// there, 17102, is the one the next screen reports as delivered to.
		a = address(host, host.click(a.findViewById(R.id.checkout_delivery_location_layout)), "Springfield", "17102");
		assertTrue(a instanceof FulfillmentInformation && host.texts().contains("We deliver to 17102. Someone must be home to receive the order."));
		((EditText) a.findViewById(R.id.checkout_fulfillment_delivery_instructions)).setText("Side door");
		// `pickDay` taps the last enabled day of the first month shown. `pickTime` takes the first
		// time offered and continues to payment.
		a = pickTime(host, pickDay(host, host.click(a.findViewById(R.id.checkout_continue_btn))));
		// J35: the billing address is chosen from the book
		a = host.click(a.findViewById(R.id.checkout_payment_contact_layout));
		// The first entry of the address list is the address saved above, so it becomes the
		// billing contact.
		a = host.click(((LinearLayout) a.findViewById(R.id.multi_address_list)).getChildAt(0));
		assertTrue(a instanceof CheckoutPayment && host.texts().containsAll(Arrays.asList("Credit card", "Pat Shopper\n12 Oak Street\nSpringfield, PA, 17102\n7175550100")));
		// a gift card pays part, a promo code takes $5 off
		a = host.click(byTag(a, R.id.checkout_payment_disclosure_layout, 0));
		giftCard(a, "6000123412341234", "5.00");
		a = host.click(a.findViewById(R.id.checkout_payment_details_done_btn));
		((EditText) a.findViewById(R.id.checkout_payment_promo_codes_et)).setText("save5");
		a = host.click(a.findViewById(R.id.checkout_continue_btn));
		// the card is authorized on the card processor's page, which ends at the success address
		WebView page = (WebView) a.findViewById(R.id.payment_webview);
		host.loadPage(page);
		// `submitForm` posts the card field on the processor's page and returns the screen the app
		// reaches when that page ends.
		a = host.submitForm(page, "card=4000123412341234");
		assertTrue(a instanceof CheckoutOrderReview && host.texts().containsAll(Arrays.asList("Side door", "Promo code SAVE5", "-$5.00", "Estimated total: $17.35")));
		a = host.click(a.findViewById(R.id.checkout_order_review_place_order_btn));
		assertTrue(a instanceof CheckoutOrderConfirmation && host.texts().contains("Order number: 100001"));
		JSONObject order = new JSONObject(api(host, "GET", "orders/100001", null));
		// The three server fields are joined into one string, so a single comparison checks the
		// fulfillment type, the total and the promotion of order 100001.
		assertEquals("Delivery $17.35 -$5.00", order.getString("FulfillmentType") + " " + order.getString("OrderTotal") + " " + order.getString("SpecialPromotion"));
		// nothing typed in the list's name yet: My Orders is on and opens the orders
		View orders = a.findViewById(R.id.checkout_order_confirmation_manage_orders_btn);
		assertTrue(orders.isEnabled());
		assertTrue(host.click(orders) instanceof OrderListing);
	}
}
