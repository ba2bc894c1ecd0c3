package com.altario.CircularLibrary.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job J9: browse, filter and sort the digital coupons. The helpers serve the job tests beside it too. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest {

	@Test
	public void browseFilterAndSortCoupons() {
		Host host = new Host();
		host.launch();
		signIn(host, host.click(Host.dialog().findViewById(R.id.benefit_sign_in_btn)));
		// The filter offers the stored categories, which the shopping list fetches.
		host.click(Host.row(host.current(), MenuEnum.SHOPPING_LIST_ITEM));
		Activity a = host.click(Host.row(host.current(), MenuEnum.COUPONS_ITEM));
		assertEquals(Arrays.asList("Bananas", "Chicken", "Cheese"), column(a, R.id.coupon_row_price_tag));
		// The card holds coupon 603 (Cheese): taken and removable; the others are available.
		assertEquals(Arrays.asList("Load to card", "Load to card", "Remove from card"), column(a, R.id.coupon_add_to_card_button));

		host.click(a.findViewById(R.id.title_bar_refine_layout));
		host.click(a.findViewById(R.id.browse_products_refine_view_filter_btn));
		ListView filters = (ListView) a.findViewById(R.id.browse_products_refine_view_filter_list);
		assertEquals(Arrays.asList("Dairy", "Meat & Seafood", "Produce"), column(filters, R.id.refine_view_refine_child_name));
		host.click(filters.getChildAt(1));
		host.click(filters.getChildAt(2));
		host.click(a.findViewById(R.id.browse_products_refine_view_sort_btn));
		host.click(((ListView) a.findViewById(R.id.browse_products_refine_view_sort_list)).getChildAt(1));
		host.click(a.findViewById(R.id.browse_products_refine_view_apply_btn));
		// Value: high to low, then only Meat & Seafood and Produce.
		assertEquals(Arrays.asList("Chicken", "Bananas"), column(a, R.id.coupon_row_price_tag));
		ViewGroup chips = (ViewGroup) a.findViewById(R.id.selected_filter_layout_view);
		assertEquals(Arrays.asList("Value: high to low", "Meat & Seafood", "Produce"), column(chips, R.id.refine_item_name));

		// Removing the sort chip keeps the filter and the list's own order.
		host.click(chips.getChildAt(0));
		assertEquals(Arrays.asList("Bananas", "Chicken"), column(a, R.id.coupon_row_price_tag));
		host.click(a.findViewById(R.id.title_bar_refine_layout));
		host.click(a.findViewById(R.id.browse_products_refine_view_clear_btn));
		assertEquals(Arrays.asList("Bananas", "Chicken", "Cheese"), column(a, R.id.coupon_row_price_tag));
		assertEquals(0, chips.getChildCount());

		// A row opens the coupon's page.
		a = host.click(((ListView) a.findViewById(R.id.listView)).getChildAt(1));
		assertTrue(a instanceof CouponsDetail);
		assertTrue(host.texts().containsAll(Arrays.asList("2 of 3", "Chicken", "Valid on one pack of Valley Farms chicken.")));
		// the phone turns: the page is made again with its coupon
		host.rotate();
		assertTrue(host.texts().containsAll(Arrays.asList("Chicken", "Valid on one pack of Valley Farms chicken.")));
	}

	/** Signs in as the seed shopper on the sign-in screen. */
	static Activity signIn(Host host, Activity a) {
		((EditText) a.findViewById(R.id.signin_email_address)).setText("shopper@example.com");
		((EditText) a.findViewById(R.id.signin_password)).setText("password1");
		return host.click(a.findViewById(R.id.signin_screen_submit_button));
	}

	/** The texts of the views with this id under the screen's list or the given group, in order. */
	static List<String> column(Object in, int id) {
		List<View> found = new ArrayList<View>();
		views(in instanceof Activity ? ((Activity) in).findViewById(R.id.listView) : (View) in, id, found);
		List<String> out = new ArrayList<String>();
		for (View v : found) {
			out.add(((TextView) v).getText().toString());
		}
		return out;
	}

	private static void views(View v, int id, List<View> out) {
		if (v.getId() == id && v.getVisibility() == View.VISIBLE) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				views(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}
}
