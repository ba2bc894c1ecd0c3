package com.altario.CircularLibrary.p2g.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListJobTest {

	@Test
	public void explore() throws Exception {
		Host host = new Host();
		host.launch();
		show(host);
		host.click(Host.dialog().findViewById(R.id.benefit_sign_in_btn));
		show(host);
		((EditText) host.current().findViewById(R.id.signin_email_address)).setText("shopper@example.com");
		((EditText) host.current().findViewById(R.id.signin_password)).setText("password1");
		host.click(host.current().findViewById(R.id.signin_screen_submit_button));
		show(host);
		System.out.println("ERR " + ((EditText) host.current().findViewById(R.id.signin_email_address)).getError() + " / " + ((EditText) host.current().findViewById(R.id.signin_password)).getError());
		System.out.println("STATE " + com.altario.CircularLibrary.access.persistence.ConfigurationManager.getInstance().getStateConfigValueForKey("UserEmail") + " dialog " + Host.dialog());
		for (int k = 0; k < 4; k++) { Thread.sleep(1000); host.settle(); show(host); }
		for (android.content.Intent b : org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents()) System.out.println("BC " + b.getAction());
	}

	static void show(Host host) {
		System.out.println("SCREEN " + host.current().getClass().getSimpleName() + " " + host.texts());
	}
}
