package com.altario.CircularLibrary.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularData.p2g.data.Product;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ApplicationDatabaseAdapter;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.business.ShoppingListManager;
import com.altario.CircularLibrary.p2g.business.SignInManager;
import com.altario.CircularLibrary.p2g.gui.delegates.ShoppingListItemView;
import com.altario.CircularLibrary.p2g.gui.misc.ShoppingListHeaderView;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * J6: a signed-in user manages the shopping list against the stub server (seed list: Bananas ×2 in Produce,
 * Paper towels in Other, the Cheese coupon in Dairy), with the sync and section rules it rests on. A tall phone,
 * so that the whole list is on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ShoppingListJobTest {

	@Test
	public void manageTheListAndSyncIt() throws Exception {
		Host host = new Host();
		host.launch();
		Activity list = openList(host);
		// sections: points, the categories by name, Other; a typed item before the rewards of its section
		assertEquals(Arrays.asList("# Your points", "Fuel Points", "# Dairy", "Cheese", "# Produce", "Bananas", "# Other", "Paper towels", "Store Cash"),
				rows(list));
		// + : the quantity goes to the server once the taps stop
		host.click(row(list, "Bananas").findViewById(R.id.productRow_plusButton));
		pause(host);
		assertTrue(onServer(host).contains("<Name>Bananas</Name><Quantity>3</Quantity>"));
		// checked off, an item goes to the last section and stays there when the list is opened again
		host.click(row(list, "Paper towels").findViewById(R.id.productRow_checkOnOff));
		pause(host);
		list = reopen(host);
		assertEquals(Arrays.asList("# Other", "Store Cash", "# Checked Off", "Paper towels"), rows(list).subList(6, 10));
		// two taps within half a second, one checking off and one bringing back, each go where they were sent
		host.click(row(list, "Bananas").findViewById(R.id.productRow_checkOnOff));
		host.click(row(list, "Paper towels").findViewById(R.id.productRow_checkOnOff));
		pause(host);
		assertEquals("Checked Off", section(list, "Bananas"));
		assertEquals("Other", section(list, "Paper towels"));
		manage(host, R.id.manage_list_uncheck_all_items_button);
		assertEquals("Other", section(list, "Paper towels"));

		// local changes go in one sync, each result applied to the item of its client id: Bananas updated,
		// Paper towels deleted, Tea added (it gets the server's id), Ghost rejected and, not on the server, dropped
		Map<String, ArrayList<ShoppingListItem>> sections = ShoppingListManager.getInstance().getSLItemsMap(true);
		Product bananas = (Product) sections.get("Produce").get(0);
		bananas.setQuantity(5);
		bananas.setDirtyBit(2);
		ApplicationDatabaseAdapter.getInstance().updateProductAmount(bananas);
		ApplicationDatabaseAdapter.getInstance().updateProductDirtyBit(bananas);
		Product towels = (Product) sections.get("Other").get(0);
		towels.setDirtyBit(1);
		ApplicationDatabaseAdapter.getInstance().updateProductDirtyBit(towels);
		local("Tea", 3, null);
		local("Ghost", 2, "1");
		list = reopen(host);
		String server = onServer(host);
		assertTrue(server.contains("<Name>Bananas</Name><Quantity>5</Quantity>") && server.contains("<Id>" + ApplicationDatabaseAdapter.getInstance().fetchCustomerDefinedProduct("Tea", 10).getIdPig() + "</Id><Name>Tea</Name>"));
		assertFalse(server.contains("Paper towels") || server.contains("Ghost"));
		assertEquals(null, ApplicationDatabaseAdapter.getInstance().fetchDirtyProducts());
		assertEquals(Arrays.asList("# Produce", "Tea", "Bananas", "# Other"), rows(list).subList(4, 8));

		// - at 1 removes the item; "clear checked" removes the checked-off ones; "clear all" the rest and the coupon
		host.click(row(list, "Tea").findViewById(R.id.productRow_minusButton));
		pause(host);
		host.click(row(list, "Bananas").findViewById(R.id.productRow_checkOnOff));
		pause(host);
		manage(host, R.id.manage_list_clear_checked_off_items_button);
		assertEquals(null, section(list, "Bananas"));
		assertFalse(onServer(host).contains("Bananas") || onServer(host).contains("Tea"));
		manage(host, R.id.manage_list_clear_items_button);
		assertEquals("<Items></Items>", onServer(host));
		assertEquals(Arrays.asList("# Your points", "Fuel Points", "# Other", "Store Cash"), rows(list));
	}

	/** From home: signs in through SignIn as the seed user (whose store is Main Street) if no one is, and opens the list. */
	static Activity openList(Host host) {
		if (!SignInManager.getInstance().isUserSignedIn()) {
			signIn(host, host.click(Host.dialog().findViewById(R.id.benefit_sign_in_btn)));
		}
		return host.click(host.current().findViewById(R.id.nav_bar_btn_shopping_list));
	}

	static void signIn(Host host, Activity signIn) {
		((EditText) signIn.findViewById(R.id.signin_email_address)).setText("shopper@example.com");
		((EditText) signIn.findViewById(R.id.signin_password)).setText("password1");
		host.click(signIn.findViewById(R.id.signin_screen_submit_button));
	}

	/** The user waits a moment: the screens send ± and check-off taps half a second after the last one. */
	static void pause(Host host) throws InterruptedException {
		Thread.sleep(700);
		host.settle();
	}

	static Activity manage(Host host, int button) {
		host.click(host.current().findViewById(R.id.sl_manage_list_button));
		return host.click(host.current().findViewById(button));
	}

	static void choose(Host host, String text) {
		ListView choices = ((AlertDialog) Host.dialog()).getListView();
		View item = ShoppingListAddJobTest.rowWith(choices, text);
		choices.performItemClick(item, choices.getPositionForView(item), 0);
		host.settle();
	}

	static View row(Activity list, String name) {
		return ShoppingListAddJobTest.rowWith(list.findViewById(R.id.shopping_list), name);
	}

	/** Opens the list again from the slide menu: a new screen, built from the tables and the server. */
	static Activity reopen(Host host) {
		return host.click(Host.row(host.current(), MenuEnum.SHOPPING_LIST_ITEM));
	}

	/** The rows of the list in order: "# " and a section's name for its header, an item's name for an item. */
	static List<String> rows(Activity list) {
		ListView rows = (ListView) list.findViewById(R.id.shopping_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			Object row = rows.getItemAtPosition(i);
			names.add(row instanceof ShoppingListHeaderView ? "# " + ((ShoppingListHeaderView) row).getName() : ((ShoppingListItemView) row).getItem().getName());
		}
		return names;
	}

	/** The section over an item on the list, or null when the item is not shown. */
	static String section(Activity list, String name) {
		String header = null;
		for (String row : rows(list)) {
			if (row.startsWith("# ")) {
				header = row.substring(2);
			} else if (row.equals(name)) {
				return header;
			}
		}
		return null;
	}

	/** A typed-in item in Produce, written to the local table as a change not synced yet. */
	static long local(String name, int dirtyBit, String serverId) {
		Product p = new Product();
		p.setName(name);
		p.setQuantity(1);
		p.setSource("CustomerDefined");
		p.setCategoryId(10);
		p.setItemType(2);
		p.setDirtyBit(dirtyBit);
		p.setIdPig(serverId);
		return ApplicationDatabaseAdapter.getInstance().insertShoppingListItem(p);
	}

	/** The items of the user's list on the server. */
	static String onServer(Host host) throws Exception {
		ConfigurationManager c = ConfigurationManager.getInstance();
		HttpURLConnection h = (HttpURLConnection) new URL(host.server.base() + "lists/user/" + c.getStateConfigValueForKey("UserGuid")
				+ "/list/" + c.getStateConfigValueForKey("ShoppingListId") + "/storeid/101").openConnection();
		h.setRequestProperty("Authorization", c.getWSConfigValueForKey("ShoppingListApiKey"));
		InputStream in = h.getInputStream();
		String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		return xml.substring(xml.indexOf("<Items>"), xml.indexOf("</Items>") + 8);
	}
}
