/*
 * Walks a fresh install from home to the weekly specials and adds a circular item there. The
 * specials need a preferred store, so the test answers the store prompt, searches ZIP 17101, picks
 * Main Street, sets it and opens Meat & Seafood. A signed-out Add leads through sign-in, done with
 * ShoppingListJobTest's helpers, and is carried out on return to the same specials screen. Each
 * later quantity change is checked on the server after a pause, then the local row and the list's
 * section. rowWith and shows are shared with ShoppingListJobTest.
 */
package com.altario.CircularLibrary.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularData.p2g.data.Product;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ApplicationDatabaseAdapter;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J5: add a circular item to the list from the weekly specials, first signed out (on a fresh install). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ShoppingListAddJobTest {

	@Test
	public void addFromTheSpecialsAfterSigningIn() throws Exception {
		Host host = new Host();
		Activity home = host.launch();
		// The offer is dismissed without the null check RecipesJobsTest.launch makes, so the test
		// fails if a fresh install does not show it.
		host.click(Host.dialog().findViewById(R.id.benefit_cancel));
		// the weekly specials need a store: Main Street, found near 17101
		host.click(Host.row(home, MenuEnum.SPECIAL_ITEM));
		// The positive button of the store prompt opens the store locator.
		Activity locator = host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		EditText zip = (EditText) locator.findViewById(R.id.store_locator_search_edit_text);
		zip.setText("17101");
		// IME_ACTION_GO runs the search as the keyboard's Go key would; settle comes before
		// rowWith reads the results.
		zip.onEditorAction(EditorInfo.IME_ACTION_GO);
		host.settle();
		Activity store = host.click(rowWith(locator.findViewById(R.id.store_locator_list), "Main Street"));
		host.click(store.findViewById(R.id.store_details_set_preferred_store_btn));
		// Setting the store raises a confirmation, and its positive button opens the circular.
		Activity circular = host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		ListView categories = (ListView) circular.findViewById(R.id.circular_page_view_category_list);
		View meat = rowWith(categories, "Meat & Seafood");
		// The item click gets the row's own position from getPositionForView, with id 0.
		categories.performItemClick(meat, categories.getPositionForView(meat), 0);
		Activity specials = host.settle();

		// signed out, "Add to list" asks to sign in; back from SignIn the tap is made again
		host.click(rowWith(specials.findViewById(R.id.specials_list), "Chicken Breasts").findViewById(R.id.productRow_add_to_list_button));
		assertTrue(host.texts().contains(specials.getString(R.string.signInAlert_shoppingListItem)));
		ShoppingListJobTest.signIn(host, host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE)));
		// assertSame shows the app returned to this very specials instance instead of opening a
		// new one.
		assertSame(specials, host.current());
		View row = rowWith(specials.findViewById(R.id.specials_list), "Chicken Breasts");
		assertEquals("1", ((TextView) row.findViewById(R.id.productRow_qty_button)).getText().toString());
		// Source Circular marks the item as added from the specials, not typed in or taken from a
		// recipe.
		assertTrue(ShoppingListJobTest.onServer(host).contains("<Name>Chicken Breasts</Name><Quantity>1</Quantity><Source>Circular</Source><CategoryId>20</CategoryId>"));

		// + on the row: the new quantity reaches the server
		host.click(row.findViewById(R.id.productRow_plus_button));
		// The pause outlasts the half-second delay before ± taps are sent, so the server already
		// holds quantity 2.
		ShoppingListJobTest.pause(host);
		assertTrue(ShoppingListJobTest.onServer(host).contains("<Name>Chicken Breasts</Name><Quantity>2</Quantity>"));
		// and + on its details
		Activity details = host.click(rowWith(specials.findViewById(R.id.specials_list), "Chicken Breasts"));
		host.click(details.findViewById(R.id.product_details_plus_button));
		ShoppingListJobTest.pause(host);
		assertTrue(ShoppingListJobTest.onServer(host).contains("<Name>Chicken Breasts</Name><Quantity>3</Quantity>"));
		// the item is synced in the local table, and on the list in its category
		Product saved = ApplicationDatabaseAdapter.getInstance().fetchProduct(3002);
		// A zero dirty bit, with the server's Id equal to getIdPig, shows the local row was synced
		// after the last change.
		assertEquals(0, saved.getDirtyBit());
		assertTrue(ShoppingListJobTest.onServer(host).contains("<Id>" + saved.getIdPig() + "</Id><Name>Chicken Breasts</Name>"));
		assertEquals("Meat & Seafood", ShoppingListJobTest.section(ShoppingListJobTest.openList(host), "Chicken Breasts"));
	}

	/** The row of a list that shows a text. */
	static View rowWith(View list, String text) {
		// Only direct children are scanned, so a ListView yields just its laid-out rows; the tall
		// screen qualifier keeps every row laid out.
		ViewGroup rows = (ViewGroup) list;
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (shows(rows.getChildAt(i), text)) {
				return rows.getChildAt(i);
			}
		}
		// Throws rather than returning null, so a missing row fails with the wanted text in the
		// message.
		throw new AssertionError("no row shows " + text);
	}

	static boolean shows(View v, String text) {
		// Only exact, case-sensitive equality on a TextView's whole text counts; "Chicken" does
		// not match a row showing "Chicken Breasts".
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		// Depth-first search: the instanceof test ends at leaves, and the first match found in any
		// child returns true at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
