package com.altario.CircularLibrary.p2g.activities;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.altario.CircularData.p2g.data.GenericMenuItem;
import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest {

	static View row(View v, MenuEnum tag) {
		if (v.getId() == R.id.slide_menu_row_layout && v.getTag() instanceof GenericMenuItem && ((GenericMenuItem) v.getTag()).getTag() == tag) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = row(((ViewGroup) v).getChildAt(i), tag);
				if (r != null) return r;
			}
		}
		return null;
	}

	@Test
	public void explore() throws Exception {
		Host host = new Host();
		Activity a = host.launch();
		System.out.println("SCREEN " + a.getClass().getName() + " " + host.texts());
		Dialog d = Host.dialog();
		if (d != null) d.dismiss();
		a = host.click(row(a.getWindow().getDecorView(), MenuEnum.COUPONS_ITEM));
		System.out.println("SCREEN " + a.getClass().getName() + " " + host.texts());
		android.widget.ListView lv = (android.widget.ListView) a.findViewById(R.id.listView);
		a = host.click(lv.getChildAt(0).findViewById(R.id.coupon_add_to_card_button));
		System.out.println("SCREEN " + a.getClass().getName() + " " + host.texts());
		d = Host.dialog();
		a = host.click(((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
		System.out.println("SCREEN " + a.getClass().getName() + " " + host.texts());
		((android.widget.EditText) a.findViewById(R.id.signin_email_address)).setText("shopper@example.com");
		((android.widget.EditText) a.findViewById(R.id.signin_password)).setText("password1");
		a = host.click(a.findViewById(R.id.signin_screen_submit_button));
		System.out.println("SCREEN " + a.getClass().getName() + " " + host.texts());
		d = Host.dialog();
		System.out.println("DIALOG " + d);
		System.out.println("SERVER " + host.server);
	}
}
