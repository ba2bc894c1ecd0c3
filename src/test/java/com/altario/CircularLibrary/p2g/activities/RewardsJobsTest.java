package com.altario.CircularLibrary.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Job J15: the shopping list's reward rows, your points, the zero-points view, the rewards list. */
@RunWith(RobolectricTestRunner.class)
public class RewardsJobsTest {

	@Test
	public void pointsRewardsListAndZeroPoints() {
		Host host = RecipesJobsTest.launch();
		host.server.accounts.find("shopper@example.com").rewards = "1,2,3";
		RecipesJobsTest.signIn(host);

		// each kind of reward row of the shopping list (benefit, points, balance) opens that reward's details
		Activity shoppingList = host.click(host.current().findViewById(R.id.nav_bar_btn_shopping_list));
		ListView rows = (ListView) shoppingList.findViewById(R.id.shopping_list);
		String[][] rewards = { { "Free Coffee", "1 of 6" }, { "Fuel Points", "2 of 6" }, { "Store Cash", "6 of 6" } };
		for (String[] reward : rewards) {
			int pos = ShoppingListJobTest.rows(shoppingList).indexOf(reward[0]);
			assertTrue(host.click(rows.getAdapter().getView(pos, null, rows)) instanceof ProductDetails);
			assertTrue(host.texts().containsAll(Arrays.asList(reward)));
			// the phone turns: the page is made again with its reward
			host.rotate();
			assertTrue(host.texts().containsAll(Arrays.asList(reward)));
			host.back();
		}
		host.back();

		// the points program: its amounts, their expiry and the total
		Activity a = host.click(Host.row(host.current(), MenuEnum.YOUR_POINTS_ITEM));
		assertTrue(a instanceof RewardsPoints);
		String expires = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(System.currentTimeMillis() + 60 * 86400000L));
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("Your points", "Fuel Points", "Redeem points at the pump",
				"200 Points", "200.00", "expire " + expires, "Total points:")));
		host.click(a.findViewById(R.id.rewards_screen_points_link));
		assertEquals(host.server.base() + "content/rewardsinfo", host.external.get(host.external.size() - 1).getDataString());

		// the rewards list shows points and benefits (balances stay with the shopping list); a benefit opens its details
		a = host.start(new Intent(a, RewardsList.class));
		assertTrue(host.texts().containsAll(Arrays.asList("Points", "Fuel Points", "Benefits", "Free Coffee")));
		assertFalse(host.texts().contains("Store Cash"));
		ListView list = (ListView) a.findViewById(R.id.rewards_list);
		for (int pos = 0; pos < list.getCount(); pos++) {
			View row = list.getAdapter().getView(pos, null, list);
			List<String> texts = new ArrayList<String>();
			RecipesJobsTest.collect(row, texts);
			if (texts.contains("Free Coffee")) {
				a = host.click(row);
			}
		}
		assertTrue(a instanceof Rewards);
		assertTrue(host.texts().containsAll(Arrays.asList("Top Shopper", "Free Coffee", "A free coffee every tenth visit", "4 Visits")));
		host.back();
		host.back();

		// without a points program the screen says how to earn points and links to the rewards page
		host.server.accounts.find("shopper@example.com").rewards = "2";
		a = host.click(Host.row(host.current(), MenuEnum.YOUR_POINTS_ITEM));
		assertTrue(host.texts().contains("You have no points yet. Shop with your loyalty card to earn points."));
		host.click(a.findViewById(R.id.rewards_zero_points_program_link));
		assertEquals(host.server.base() + "content/rewardsinfo", host.external.get(host.external.size() - 1).getDataString());
	}
}
