package com.altario.CircularLibrary.s2g.activities;

import static com.altario.host.Host.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.activities.Featured;
import com.altario.host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J24–J28, one after the other in one run of the app (which keeps its state in singletons, as one process). */
@RunWith(RobolectricTestRunner.class)
public class S2GShoppingJobsTest {

	@Test
	public void shopOnlineFromEntryToExit() throws Exception {
		Host host = new Host();
		enterThroughSisterStore(host);
		browseCategoriesRefineAndSwipe(host);
		scanKnownAndUnknownCodes(host);
		searchWithSuggestionsAndPaging(host);
		addAnItemThatCannotBeFound(host);
		leave(host);
	}

	/** J24: Riverside (102) has no online shopping, so "Shop online" offers its sister store; the S2G home shows the cart total. */
	private void enterThroughSisterStore(Host host) throws Exception {
		Activity locator = host.click(row(signIn(host), MenuEnum.LOCATOR_ITEM));
		EditText zip = (EditText) locator.findViewById(R.id.store_locator_search_edit_text);
		zip.setText("17101");
		zip.onEditorAction(EditorInfo.IME_ACTION_GO);
		host.settle();
		Activity store = host.click(((ListView) locator.findViewById(R.id.store_locator_list)).getChildAt(2));
		host.click(store.findViewById(R.id.store_details_set_preferred_store_btn));
		Activity home = host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		http(host, "POST", "s2g/cart", "{\"ItemType\":\"product\",\"ItemKey\":\"106\",\"Quantity\":1}", token(host));

		host.click(row(home, MenuEnum.S2G_ITEM));
		assertTrue(host.texts().contains(home.getString(R.string.message_sisterStoreChange, "Main Street", "Main Street")));
		Activity online = host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(online instanceof S2GFeatured);
		assertEquals("101", ConfigurationManager.getInstance().getStateConfigValueForKey("StoreId"));
		assertEquals("$3.79", ((TextView) online.findViewById(R.id.nav_bar_shopping_cart_text)).getText().toString());
	}

	/** J25: the category tree, a leaf's products refined by facet (one option per facet) and sorted, then its details. */
	private void browseCategoriesRefineAndSwipe(Host host) {
		host.click(row(host.current(), MenuEnum.BROWSE_CATEGORIES));
		assertTrue(host.texts().containsAll(Arrays.asList("Produce", "Dairy & Eggs", "Pantry")));
		pick(host, R.id.browse_categories_category_list, 0);
		Activity listing = pick(host, R.id.browse_categories_category_list, 0);
		ListView products = (ListView) listing.findViewById(R.id.browse_products_list);
		assertEquals(Arrays.asList("Honeycrisp Apples", "Bananas", "Navel Oranges"), names(products));

		// Brand: Orchard Hill, then Sunny Grove in the same facet, which replaces it
		host.click(listing.findViewById(R.id.title_bar_refine_layout));
		ExpandableListView facets = (ExpandableListView) listing.findViewById(R.id.browse_products_refine_view_filter_list);
		facets.getExpandableListAdapter().getChildView(0, 0, false, null, facets).performClick();
		facets.getExpandableListAdapter().getChildView(0, 1, false, null, facets).performClick();
		host.click(listing.findViewById(R.id.browse_products_refine_view_apply_btn));
		assertEquals(Arrays.asList("Bananas"), names(products));
		// Clear drops the filter; a sort applies to the whole list
		host.click(listing.findViewById(R.id.title_bar_refine_layout));
		host.click(listing.findViewById(R.id.browse_products_refine_view_clear_btn));
		host.click(listing.findViewById(R.id.title_bar_refine_layout));
		host.click(listing.findViewById(R.id.browse_products_refine_view_sort_btn));
		ListView sorts = (ListView) listing.findViewById(R.id.browse_products_refine_view_sort_list);
		sorts.getAdapter().getView(3, null, sorts).performClick();
		host.click(listing.findViewById(R.id.browse_products_refine_view_apply_btn));
		assertEquals(Arrays.asList("Navel Oranges", "Honeycrisp Apples", "Bananas"), names(products));

		Activity details = host.click(products.getChildAt(1));
		assertTrue(host.texts().containsAll(Arrays.asList("2 of 3", "Orchard Hill Honeycrisp Apples")));
		// Not in the cart: no line total.
		assertFalse(host.texts().contains(details.getString(R.string.productDetails_lineTotalTag_text)));
		// the user looks at the next page for a moment: its details come half a second after the swipe
		host.click(details.findViewById(R.id.product_right_slide));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		host.settle();
		assertTrue(host.texts().containsAll(Arrays.asList("3 of 3", "Sunny Grove Bananas")));
		// the phone turns: the pages come back without their product, and a tap on them does nothing
		details = host.rotate();
		host.click(details.findViewById(R.id.product_details_add_to_cart_button));
		assertEquals("$3.79", ((TextView) details.findViewById(R.id.nav_bar_shopping_cart_text)).getText().toString());
		host.back();
		// back on the leaf's level, the screen goes off and on again, and again
		Activity browse = host.back();
		for (int i = 0; i < 4; i++) {
			ShadowInstrumentation.getInstrumentation().callActivityOnPause(browse);
			ShadowInstrumentation.getInstrumentation().callActivityOnResume(browse);
			host.settle();
		}
		pick(host, R.id.browse_categories_category_list, 0);
	}

	/** J27: the scanner's code finds the product by SKU; an unknown code shows the server's "no match", and "Scan Another" scans again. */
	private void scanKnownAndUnknownCodes(Host host) {
		// the open menu leaves a 60 dp strip of the content on the right: the menu's own Scan lies left of it
		View menuScan = host.current().findViewById(R.id.slide_home_btn_scan);
		int[] at = new int[2];
		menuScan.getLocationOnScreen(at);
		assertTrue(at[0] + menuScan.getWidth() <= menuScan.getRootView().getWidth() - 60 * menuScan.getResources().getDisplayMetrics().density);
		host.click(host.current().findViewById(R.id.nav_bar_btn_scan));
		assertEquals("ro.dralato.android.SCAN", host.external.get(0).getAction());
		host.result(Activity.RESULT_OK, new Intent().putExtra("BAR_CODE_TEXT", "041303001083"));
		assertTrue(host.texts().contains("Brookside Large Grade A Eggs"));
		host.back();

		host.click(host.current().findViewById(R.id.nav_bar_btn_scan));
		host.result(Activity.RESULT_OK, new Intent().putExtra("BAR_CODE_TEXT", "041303009999"));
		assertTrue(host.texts().containsAll(Arrays.asList("No Match", "No product matches the code 041303009999.")));
		host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals(3, host.external.size());
	}

	/** J26: suggestions as typed; one hit opens its details; more open a listing that loads its next page of 10 at the end. */
	private void searchWithSuggestionsAndPaging(Host host) throws Exception {
		Activity search = host.click(host.current().findViewById(R.id.nav_bar_btn_search));
		EditText term = (EditText) search.findViewById(R.id.product_search_text);
		term.setText("milk");
		Thread.sleep(300);
		host.settle();
		assertTrue(host.texts().contains("2% Reduced Fat Milk"));
		term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Activity details = host.settle();
		assertTrue(host.texts().containsAll(Arrays.asList("milk (1)", "Brookside 2% Reduced Fat Milk", "Gluten free")));
		WebView nutrition = (WebView) details.findViewById(R.id.product_details_nutritional_web_view);
		assertTrue(shadowOf(nutrition).getLastLoadDataWithBaseURL().data.contains("<td>Calories</td><td>120</td>"));
		host.back();

		// "e e" matches all 11 products: the first page has 10, scrolling to the end loads the 11th and drops the footer
		term.setText("e e");
		term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView products = (ListView) host.settle().findViewById(R.id.browse_products_list);
		assertTrue(host.texts().contains("e e (11)"));
		assertEquals(10, names(products).size());
		products.smoothScrollToPosition(10);
		host.settle();
		assertEquals(11, names(products).size());
		assertEquals(0, products.getFooterViewsCount());
		host.back();
	}

	/** J28: the "Can't find it?" suggestion opens UserDefined, whose item goes into the cart on the server. */
	private void addAnItemThatCannotBeFound(Host host) throws Exception {
		((EditText) host.current().findViewById(R.id.product_search_text)).setText("");
		Activity item = pick(host, R.id.product_search_suggestion_list, 0);
		((EditText) item.findViewById(R.id.user_defined_description_editText)).setText("Birthday candles");
		((EditText) item.findViewById(R.id.user_defined_size_editText)).setText("24 ct");
		host.click(item.findViewById(R.id.user_defined_add_to_cart_btn));
		assertTrue(host.texts().contains(item.getString(R.string.cantFindIt_successMessage)));
		assertTrue(http(host, "GET", "s2g/cart", null, token(host)).contains("\"Name\":\"Birthday candles\""));
	}

	/** J24: "Main Menu" leaves Shop online for the P2G home; the full-screen S2G menu shows the same rows. */
	private void leave(Host host) {
		host.click(row(host.current(), MenuEnum.MAIN_MENU));
		assertTrue(host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE)) instanceof Featured);
		assertEquals("false", ConfigurationManager.getInstance().getStateConfigValueForKey("OnShop2Grow"));
		host.start(new Intent(host.current(), S2GMenuFullScreen.class));
		assertTrue(host.texts().containsAll(Arrays.asList("Browse Specials", "Past Purchases", "My Lists", "Can't Find It?")));
	}

	/** Launches a fresh install and signs the seed shopper in from the benefit dialog (the account's store is 101). */
	static Activity signIn(Host host) {
		host.launch();
		Activity signIn = host.click(Host.dialog().findViewById(R.id.benefit_sign_in_btn));
		((EditText) signIn.findViewById(R.id.signin_email_address)).setText("shopper@example.com");
		((EditText) signIn.findViewById(R.id.signin_password)).setText("password1");
		return host.click(signIn.findViewById(R.id.signin_screen_submit_button));
	}

	/** Taps a row of a list that reacts to item clicks. */
	static Activity pick(Host host, int listId, int position) {
		ListView list = (ListView) host.current().findViewById(listId);
		list.performItemClick(list.getChildAt(position), position, 0);
		return host.settle();
	}

	/** The names of the products a listing holds. */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			names.add(((Product) list.getItemAtPosition(i)).getName());
		}
		return names;
	}

	/** A token of the seed shopper, signed in, for the server's S2G API (the same cart, orders and lists as the app's). */
	static String token(Host host) throws Exception {
		return new JSONObject(http(host, "POST", "s2g/token/authenticated", "{\"Email\":\"shopper@example.com\",\"Password\":\"password1\"}", null)).getString("Token");
	}

	static String http(Host host, String method, String path, String body, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : host.server.base() + path).openConnection();
		c.setRequestMethod(method);
		if (token != null) {
			c.setRequestProperty("Authorization", token);
		}
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(c.getResponseCode() < 300);
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
