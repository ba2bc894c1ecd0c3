package com.altario.CircularLibrary.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;

import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ApplicationDatabaseAdapter;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job J10: load a coupon to the card (signed out first: the load waits for the sign-in) and remove it. */
@RunWith(RobolectricTestRunner.class)
public class CouponLoadJobTest {

	@Test
	public void loadToCardAfterSignInAndRemove() throws IOException {
		Host host = new Host();
		host.launch();
		host.click(Host.dialog().findViewById(R.id.benefit_cancel));
		Activity a = host.click(Host.row(host.current(), MenuEnum.COUPONS_ITEM));
		// Signed out: the chain's coupons, none taken.
		assertEquals(Arrays.asList("Load to card", "Load to card", "Load to card"), CouponJobsTest.column(a, R.id.coupon_add_to_card_button));

		host.click(((ListView) a.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.coupon_add_to_card_button));
		assertTrue(host.texts().contains("Sign in to load coupons to your card."));
		a = CouponJobsTest.signIn(host, host.click(((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE)));
		// Back on the coupons, the load that waited has gone to the card.
		assertTrue(a instanceof CouponListing);
		assertNull(Host.dialog());
		assertEquals("Taken", stateOnCard(host, "601"));

		// On the coupon's page: load, then remove; the shopping list follows.
		a = host.click(((ListView) a.findViewById(R.id.listView)).getChildAt(1));
		Button button = (Button) a.findViewById(R.id.pager).findViewById(R.id.coupon_detail_load_button);
		assertEquals("Load to card", button.getText().toString());
		host.click(button);
		assertEquals("Remove from card", button.getText().toString());
		assertEquals("Taken", stateOnCard(host, "602"));
		assertTrue(shoppingListCoupons().contains("Chicken"));
		host.click(button);
		assertEquals("Load to card", button.getText().toString());
		assertEquals("Available", stateOnCard(host, "602"));
		assertFalse(shoppingListCoupons().contains("Chicken"));

		// Back on the list, the coupons are fetched again.
		a = host.back();
		assertEquals(Arrays.asList("Remove from card", "Load to card", "Remove from card"), CouponJobsTest.column(a, R.id.coupon_add_to_card_button));
	}

	/** The coupon's state for the seed shopper's card, as the server keeps it. */
	static String stateOnCard(Host host, String couponId) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(host.server.base() + "coupons/1/fsn/400012345678").openConnection();
		c.setRequestProperty("Authorization", host.server.seed("p2g.key.CouponsApiKey"));
		String xml = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("<Id>" + couponId + "</Id>.*?<State>(\\w+)</State>").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	/** The names of the coupons in the app's stored shopping list. */
	private static List<String> shoppingListCoupons() {
		List<String> out = new ArrayList<String>();
		for (List<ShoppingListItem> items : ApplicationDatabaseAdapter.getInstance().fetchShoppingList().values()) {
			for (ShoppingListItem item : items) {
				if (item instanceof Coupon) {
					out.add(item.getName());
				}
			}
		}
		return out;
	}
}
