package com.altario.CircularLibrary.s2g.activities;

import static com.altario.CircularLibrary.s2g.activities.CheckoutJobsTest.checkout;
import static com.altario.CircularLibrary.s2g.activities.CheckoutJobsTest.shopOnline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.altario.CircularData.s2g.data.FulfillmentDate;
import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J32's calendar (a class of its own: the app's managers keep the first test's context). */
@RunWith(RobolectricTestRunner.class)
public class CheckoutCalendarTest {

	/** Dates offered over a year end: the calendar pages to the last month and back, Prev hidden on the first month only. */
	@Test
	public void calendarPagesOverTheYearEnd() throws Exception {
		Host host = new Host();
		host.server.seed().setProperty("s2g.fulfillment.days", "400");
		Activity a = checkout(host, shopOnline(host), "{\"ItemKey\":\"109\",\"Quantity\":2}", "{\"ItemKey\":\"101\",\"Quantity\":1}");
		a = host.click(host.click(a.findViewById(R.id.fulfillment_options_pickup_btn)).findViewById(R.id.checkout_continue_btn));
		host.click(a.findViewById(R.id.checkout_date_current_date_btn));
		View next = a.findViewById(R.id.checkout_date_calendar_header_next_month);
		View previous = a.findViewById(R.id.checkout_date_calendar_header_previous_month);
		List<String> months = new ArrayList<String>(Arrays.asList(shownMonth(a)));
		while (next.getVisibility() == View.VISIBLE) {
			host.click(next);
			months.add(shownMonth(a));
			assertEquals(View.VISIBLE, previous.getVisibility());
		}
		// 13 months or more always hold a December and the January after it
		assertTrue(months.toString(), months.size() >= 13);
		for (int i = months.size() - 2; i >= 0; i--) {
			host.click(previous);
			assertEquals(months.get(i), shownMonth(a));
			assertEquals(i == 0 ? View.GONE : View.VISIBLE, previous.getVisibility());
		}
	}

	/** The calendar's header, checked against the month of the grid shown under it. */
	private static String shownMonth(Activity a) {
		GridView grid = (GridView) ((ViewFlipper) a.findViewById(R.id.checkout_calendar_view_flipper)).getCurrentView();
		// the 15th cell is past the lead days of the month before
		String month = DateFormat.format("MMMM yyyy", ((FulfillmentDate) grid.getAdapter().getItem(14)).getDate()).toString();
		assertEquals(month, ((TextView) a.findViewById(R.id.checkout_date_calendar_header_month)).getText().toString());
		return month;
	}
}
