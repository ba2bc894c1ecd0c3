package com.altario.CircularLibrary.p2g.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.altario.CircularData.p2g.data.GenericMenuItem;
import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecipesJobsTest {

	static View row(View v, MenuEnum tag) {
		if (v.getId() == R.id.slide_menu_row_layout && v.getTag() instanceof GenericMenuItem
				&& ((GenericMenuItem) v.getTag()).getTag() == tag) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = row(((ViewGroup) v).getChildAt(i), tag);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	interface Cond {
		boolean holds();
	}

	static Activity await(Host host, Cond cond) {
		for (int i = 0; i < 100 && !cond.holds(); i++) {
			host.settle();
		}
		return host.current();
	}

	static Activity pick(Host host, final ListView list, int index) {
		await(host, new Cond() {
			public boolean holds() {
				return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount();
			}
		});
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		int pos = index + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getItemIdAtPosition(pos));
		return host.settle();
	}

	static void show(Host host) {
		System.out.println("SCREEN " + host.current().getClass().getSimpleName() + " " + host.texts().subList(Math.min(22, host.texts().size()), host.texts().size()) + " dialog=" + Host.dialog());
	}

	@Test
	public void explore() throws Exception {
		Host host = new Host();
		Activity a = host.launch();
		host.click(Host.dialog().findViewById(R.id.benefit_sign_in_btn));
		((EditText) host.current().findViewById(R.id.signin_email_address)).setText("shopper@example.com");
		((EditText) host.current().findViewById(R.id.signin_password)).setText("password1");
		host.click(host.current().findViewById(R.id.signin_screen_submit_button));
		show(host);
		final Host h = host;
		a = await(host, new Cond() {
			public boolean holds() {
				return !(h.current() instanceof com.altario.CircularLibrary.s2g.activities.SignIn);
			}
		});
		show(host);
		a = host.click(row(a.getWindow().getDecorView(), MenuEnum.RECIPES_ITEM));
		show(host);
		a = pick(host, (ListView) a.findViewById(R.id.recipes_list_categories), 0);
		a = pick(host, (ListView) a.findViewById(R.id.recipes_list_categories), 0);
		a = pick(host, (ListView) a.findViewById(R.id.recipes_list_view), 0);
		show(host);
		a = host.click(a.findViewById(R.id.directions_all_ingredients_button));
		show(host);
		System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		a = host.click(a.findViewById(R.id.sl_manage_list_button));
		show(host);
	}
}
