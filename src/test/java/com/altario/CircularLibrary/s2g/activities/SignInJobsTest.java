package com.altario.CircularLibrary.s2g.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

	@Test
	public void explore() throws Exception {
		Host host = new Host();
		Activity a = host.launch();
		System.out.println("SCREEN " + a.getClass().getName() + " " + host.texts());
		Dialog d = Host.dialog();
		a = host.click(d.findViewById(R.id.benefit_sign_in_btn));
		System.out.println("SCREEN " + a.getClass().getName() + " " + host.texts());
		((EditText) a.findViewById(R.id.signin_email_address)).setText("shopper@example.com");
		((EditText) a.findViewById(R.id.signin_password)).setText("password1");
		a = host.click(a.findViewById(R.id.signin_screen_submit_button));
		System.out.println("SCREEN " + a.getClass().getName() + " " + host.texts());
		a = host.settle();
		System.out.println("SCREEN2 " + a.getClass().getName() + " " + host.texts());
		for (String k : new String[] {"UserGuid","UserEmail","UserFirstName","UserFSN","ShoppingListId","StoreId","UserAlreadyAuthenticated","OnShop2Grow"})
			System.out.println("STATE " + k + "=" + com.altario.CircularLibrary.access.persistence.ConfigurationManager.getInstance().getStateConfigValueForKey(k));
	}
}
