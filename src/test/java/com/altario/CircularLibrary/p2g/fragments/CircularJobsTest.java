package com.altario.CircularLibrary.p2g.fragments;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircularJobsTest {

	@Test
	public void explore() throws Exception {
		long t0 = System.currentTimeMillis();
		Host host = new Host();
		System.out.println("T0 " + (System.currentTimeMillis() - t0));
		host.launch();
		System.out.println("T0 " + (System.currentTimeMillis() - t0));
		show(host);
		host.click(Host.dialog().findViewById(R.id.benefit_cancel));
		ViewGroup quick = (ViewGroup) host.current().findViewById(R.id.quick_menu_container);
		host.click(quick.findViewById(R.id.slide_menu_row_layout));
		show(host);
		host.click(((android.app.AlertDialog) Host.dialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE));
		show(host);
		Activity loc = host.current();
		EditText search = (EditText) loc.findViewById(R.id.store_locator_search_edit_text);
		search.setText("17101");
		search.onEditorAction(EditorInfo.IME_ACTION_GO);
		host.settle();
		show(host);
		ListView list = (ListView) loc.findViewById(R.id.store_locator_list);
		System.out.println("adapter " + list.getAdapter() + " children " + list.getChildCount());
		long t = System.currentTimeMillis();
		list.getChildAt(1).performClick();
		host.settle();
		show(host);
		host.click(host.current().findViewById(R.id.store_details_set_preferred_store_btn));
		show(host);
		if (Host.dialog() != null) { dump(Host.dialog().getWindow().getDecorView(), "DLG "); }
		System.out.println("T " + (System.currentTimeMillis() - t));
		host.click(((android.app.AlertDialog) Host.dialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE));
		show(host);
		System.out.println("T " + (System.currentTimeMillis() - t));
		host.click(host.current().findViewById(R.id.circular_page_view_image));
		show(host);
		if (Host.dialog() != null) { dump(Host.dialog().getWindow().getDecorView(), "DLG "); }
		System.out.println("T " + (System.currentTimeMillis() - t));
		Thread.sleep(700); host.settle();
		dump(host.current().getWindow().getDecorView().findViewById(R.id.circular_page_view_main_container), "");
	}

	static void dump(View v, String in) {
		System.out.println(in + v.getClass().getSimpleName() + " id=" + (v.getId() > 0x7f000000 ? v.getResources().getResourceEntryName(v.getId()) : "-") + " " + (v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText() : ""));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), in + "  ");
	}

	static void show(Host host) {
		System.out.println("SCREEN " + host.current().getClass().getSimpleName() + " " + host.texts());
	}
}
