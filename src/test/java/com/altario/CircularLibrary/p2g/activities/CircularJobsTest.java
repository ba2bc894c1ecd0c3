package com.altario.CircularLibrary.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.Product;
import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J4: the weekly circular, its pages and items, and the specials of a category, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class CircularJobsTest {

	@Test
	public void weeklyCircularShowsPagesItemsAndCategorySpecials() {
		Host host = new Host();
		host.launch();
		openWeeklySpecials(host);
		// the store's circular cover, valid from two days ago (GMT) to its short end date
		SimpleDateFormat start = new SimpleDateFormat("MM/dd/yy", Locale.US);
		start.setTimeZone(TimeZone.getTimeZone("GMT"));
		assertTrue(host.texts().contains("Weekly Ad"));
		assertTrue(host.texts().contains("Valid " + start.format(new Date(System.currentTimeMillis() - 2 * 86400000L)) + " – "
				+ new SimpleDateFormat("MM/dd", Locale.US).format(new Date(System.currentTimeMillis() + 4 * 86400000L))));

		// one circular: no arrow to another
		assertEquals(View.GONE, host.current().findViewById(R.id.circular_right_slide).getVisibility());
		// the cover opens the circular on its first page, with that page's items
		host.click(host.current().findViewById(R.id.circular_page_view_image));
		pass(host);
		Host.dialog().findViewById(R.id.circular_overlay_instruction_layout_screen_close).performClick();
		assertEquals("Page 1 of 2 (2 items)", text(host, R.id.handle_pull_page_number));
		// the pages, over the covers, hide them
		assertNotNull(host.current().findViewById(R.id.sliding_layout).getBackground());
		ListView items = (ListView) host.current().findViewById(R.id.circular_page_view_item_list);
		assertEquals("Bananas", ((Product) items.getItemAtPosition(0)).getName());
		// the row's text column shows beside its buttons
		assertTrue(items.getChildAt(0).findViewById(R.id.productRow_productName).getWidth() > 0);

		// a tap on the chicken's area of the page (x 310-580, y 20-380 of the page image) lifts it to the top of the list
		ViewPager pages = (ViewPager) host.current().findViewById(R.id.circular_full_page_pager);
		tap(host, (ImageView) pages.findViewWithTag(Integer.valueOf(0)), 450, 100);
		assertEquals("Chicken Breasts", ((Product) items.getItemAtPosition(0)).getName());
		Host.dialog().findViewById(R.id.circular_overlay_instruction_layout_screen_close).performClick();
		host.click(items.getChildAt(0));
		assertTrue(host.current() instanceof ProductDetails);
		assertTrue(host.texts().contains("Boneless, skinless chicken breasts."));
		host.back();

		// the next page brings its own items; the information item shows its text and no Add button
		pages.setCurrentItem(1);
		pass(host);
		assertEquals("Page 2 of 2 (3 items)", text(host, R.id.handle_pull_page_number));
		assertEquals("Prices good all week", ((Product) items.getItemAtPosition(1)).getName());
		assertEquals(View.GONE, items.getChildAt(1).findViewById(R.id.productRow_add_to_list_button).getVisibility());
		assertTrue(host.texts().contains("While supplies last."));

		// from the menu again, a category lists only its own items, and an item opens its details
		host.click(host.current().findViewById(R.id.nav_bar_btn_slide));
		host.click(row(host.current().findViewById(R.id.menu_container), host.current().getString(R.string.homeScreen_specials_text)));
		ListView categories = (ListView) host.current().findViewById(R.id.circular_page_view_category_list);
		View dairy = row(categories, "Dairy");
		categories.performItemClick(dairy, categories.getPositionForView(dairy), 0);
		host.settle();
		assertTrue(host.current() instanceof Specials);
		List<String> texts = host.texts();
		assertTrue(texts.contains("Cheddar Cheese") && texts.contains("Whole Milk"));
		assertFalse(texts.contains("Bananas") || texts.contains("Chicken Breasts"));
		View first = ((ListView) host.current().findViewById(R.id.specials_list)).getChildAt(0);
		assertTrue(first.findViewById(R.id.productRow_productName).getWidth() > 0);
		host.click(first);
		assertTrue(host.current() instanceof ProductDetails);
		assertTrue(host.texts().contains("Sharp cheddar, 8 oz block."));

		// left for a moment while its products load, the category's screen still fills its list
		host.back();
		host.back();
		dairy = row(categories, "Dairy");
		categories.performItemClick(dairy, categories.getPositionForView(dairy), 0);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		host.server.hold(true);
		ActivityController<Specials> specials = Robolectric.buildActivity(Specials.class, open).setup();
		specials.pause().stop().restart().start().resume();
		host.server.hold(false);
		host.settle();
		assertEquals(2, ((ListView) specials.get().findViewById(R.id.specials_list)).getCount());
	}

	/** Taps Weekly specials on the home; with no store yet, picks store 101 (zip 17101) on the way, as asked. */
	private static void openWeeklySpecials(Host host) {
		if (Host.dialog() != null) {
			host.click(Host.dialog().findViewById(R.id.benefit_cancel));
		}
		host.click(row(host.current().findViewById(R.id.quick_menu_container), host.current().getString(R.string.homeScreen_specials_text)));
		if (Host.dialog() != null) {
			host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
			EditText search = (EditText) host.current().findViewById(R.id.store_locator_search_edit_text);
			search.setText("17101");
			search.onEditorAction(EditorInfo.IME_ACTION_GO);
			pass(host);
			host.click(row(host.current().findViewById(R.id.store_locator_list), "Main Street"));
			host.click(host.current().findViewById(R.id.store_details_set_preferred_store_btn));
			host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		}
		assertTrue(host.current() instanceof CircularPageView);
	}

	/** The menu row or list row that shows the given text. */
	private static View row(View parent, String text) {
		ArrayList<View> found = new ArrayList<View>();
		parent.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View row = found.get(0);
		while (row.getId() != R.id.slide_menu_row_layout && !(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		return row;
	}

	private static String text(Host host, int id) {
		return ((TextView) host.current().findViewById(id)).getText().toString();
	}

	/** A single tap on the shown page at a point of the page image (in its pixels). */
	private static void tap(Host host, ImageView image, float x, float y) {
		float[] point = { x, y };
		image.getImageMatrix().mapPoints(point);
		long now = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
		image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
		pass(host);
	}

	/** Lets a second of device time pass (image replies, tap and list delays), settling as it goes. */
	private static void pass(Host host) {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			host.settle();
		}
	}
}
