package com.altario.CircularLibrary.s2g.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckoutExploreTest {

	void show(Host host, String step) {
		System.out.println("STEP " + (System.currentTimeMillis() % 1000000) + " " + step + " " + host.current().getClass().getSimpleName() + " " + host.texts() + " dialog=" + (Host.dialog() != null));
	}

	@Test
	public void explore() throws Exception {
		Host host = new Host();
		Activity a = CartJobTest.shopOnline(host);
		CartJobTest.api(host, "POST", "cart", "{\"ItemKey\":\"109\",\"Quantity\":2}");
		CartJobTest.api(host, "POST", "cart", "{\"ItemKey\":\"101\",\"Quantity\":1}");
		a = host.click(a.findViewById(R.id.nav_bar_btn_shopping_cart));
		show(host, "cart");
		a = host.click(a.findViewById(R.id.cart_proceed_checkout_btn));
		show(host, "options");
		a = host.click(a.findViewById(R.id.fulfillment_options_pickup_btn));
		show(host, "pickup");
		a = host.click(a.findViewById(R.id.checkout_continue_btn));
		show(host, "date");
		a = host.click(a.findViewById(R.id.checkout_date_current_date_btn));
		show(host, "drawer");
		android.widget.ViewFlipper f = (android.widget.ViewFlipper) a.findViewById(R.id.checkout_calendar_view_flipper);
		android.widget.GridView g = (android.widget.GridView) f.getCurrentView();
		System.out.println("GRID " + g.getChildCount() + " " + g.getCount());
		View cell = null;
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i).findViewById(R.id.checkout_calendar_day_gridcell);
			if (c.isEnabled()) { cell = c; System.out.println("CELL " + ((android.widget.TextView) c).getText()); }
		}
		host.click(cell);
		a = host.click(a.findViewById(R.id.checkout_calendar_date_ok_btn));
		show(host, "dated");
		System.out.println("PROG " + a.findViewById(R.id.checkout_date_current_time_btn_progress_layout).getVisibility() + " idle " + org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle());
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
		System.out.println("idle " + org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle() + " " + org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());
		a = host.click(a.findViewById(R.id.checkout_date_current_time_btn));
		show(host, "times");
		AlertDialog d = (AlertDialog) Host.dialog();
		d.getListView().performItemClick(d.getListView().getChildAt(0), 0, 0);
		a = host.settle();
		show(host, "timed");
		a = host.click(a.findViewById(R.id.checkout_continue_btn));
		show(host, "payment");
	}
}
