package com.altario.CircularLibrary.s2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J3's store search rules (a class of its own: the app's managers keep the first test's context). */
@RunWith(RobolectricTestRunner.class)
public class StoreSearchRulesTest {

	/** The search rules: the code's own term check, a zip with no store, and the radius bar (steps of 5, at least 5). */
	@Test
	public void searchTermsAndRadius() {
		Host host = new Host();
		Activity home = host.launch();
		host.click(Host.dialog().findViewById(R.id.benefit_cancel));
		Activity locator = host.click(Host.row(home, MenuEnum.LOCATOR_ITEM));
		String invalid = locator.getString(R.string.message_storesSearchTermInvalid);
		for (String term : new String[] { "", "1710", "17101x", "Lancaster PA" }) {
			long calls = host.server.lastCall();
			StoreLocatorJobTest.search(host, locator, term);
			assertTrue(term, host.texts().contains(invalid));
			assertEquals(term, calls, host.server.lastCall());
			Host.dialog().dismiss();
		}
		StoreLocatorJobTest.search(host, locator, "16501");
		assertTrue(host.texts().contains(locator.getString(R.string.message_getStoresServiceFailed)));
		host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE));

		// the bar searches the term again: 50 miles reach Hilltop from 17101, 0 is pushed up to 5, which does not
		StoreLocatorJobTest.search(host, locator, "17101");
		StoreLocatorJobTest.drag(host, locator, 10);
		assertEquals("50", ((TextView) locator.findViewById(R.id.store_locator_radius_unit_value)).getText().toString());
		assertEquals("50", ConfigurationManager.getInstance().getStateConfigValueForKey("StoreRadius"));
		assertTrue(StoreLocatorJobTest.names(locator).contains("Hilltop"));
		StoreLocatorJobTest.drag(host, locator, 0);
		assertEquals("5", ((TextView) locator.findViewById(R.id.store_locator_radius_unit_value)).getText().toString());
		assertEquals("5", ConfigurationManager.getInstance().getStateConfigValueForKey("StoreRadius"));
		assertTrue(StoreLocatorJobTest.names(locator).contains("Riverside") && !StoreLocatorJobTest.names(locator).contains("Hilltop"));
	}
}
