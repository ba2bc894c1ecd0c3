package com.altario.CircularLibrary.s2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.activities.Featured;
import com.altario.host.Host;
import com.altario.stubserver.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J21: SignIn "Register" → Register, the card number scanned → the server's registration (409 for a taken
 * e-mail) → list and online-shopping sign-in → back home, signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

	/** The text box of a form row: first name 0, last name, e-mail, password, retype, address, city, state, zip, phone, card 10. */
	static EditText field(Activity a, int row) {
		View v = ((ViewGroup) a.findViewById(R.id.registration_layout)).getChildAt(row);
		while (!(v instanceof EditText)) {
			v = ((ViewGroup) v).getChildAt(0);
		}
		return (EditText) v;
	}

	@Test
	public void registerWithAScannedCard() {
		Host host = new Host();
		host.launch();
		Activity signIn = host.click(Host.dialog().findViewById(R.id.benefit_sign_in_btn));
		Activity register = host.click(signIn.findViewById(R.id.signin_screen_register_button));
		View submit = register.findViewById(R.id.registration_continue_btn);
		field(register, 0).setText("Jane");
		field(register, 1).setText("Doe");
		field(register, 2).setText("shopper@example.com");
		field(register, 3).setText("secret99");
		field(register, 4).setText("secret98");
		field(register, 8).setText("1710");

		// The form's checks flag the bad rows and send nothing.
		long lastCall = host.server.lastCall();
		host.click(submit);
		assertEquals(register.getString(R.string.message_passwordsMismatch), String.valueOf(field(register, 4).getError()));
		assertEquals(register.getString(R.string.message_zipCodeInvalid), String.valueOf(field(register, 8).getError()));
		assertEquals(lastCall, host.server.lastCall());
		field(register, 4).setText("secret99");
		field(register, 8).setText("17101");

		// The device's scanner reads the card and hands its text back.
		host.click(((ViewGroup) register.findViewById(R.id.registration_layout)).getChildAt(10).findViewById(R.id.registration_btn_scan));
		assertEquals("ro.dralato.android.SCAN", host.external.get(host.external.size() - 1).getAction());
		host.result(Activity.RESULT_FIRST_USER, new Intent().putExtra("BAR_CODE_TEXT", "400099998888"));
		assertEquals("400099998888", field(register, 10).getText().toString());

		// An e-mail already registered: the server's 409 is reported; Cancel keeps the form.
		host.click(submit);
		assertTrue(host.texts().contains(register.getString(R.string.message_accountAlreadyExists,
				register.getString(R.string.retailerConfig_chainName))));
		host.click(Host.dialog().findViewById(android.R.id.button2));

		field(register, 2).setText("jane@example.com");
		Activity home = host.click(submit);
		assertTrue(home instanceof Featured);
		assertNull(Host.dialog());
		Accounts.User jane = host.server.accounts.find("jane@example.com");
		assertEquals("Doe", jane.lastName);
		assertEquals("400099998888", jane.card);
		ConfigurationManager config = ConfigurationManager.getInstance();
		assertEquals(jane.guid, config.getStateConfigValueForKey("UserGuid"));
		assertEquals("400099998888", config.getStateConfigValueForKey("UserFSN"));
		assertFalse(config.getStateConfigValueForKey("ShoppingListId").isEmpty());
		assertEquals("true", config.getStateConfigValueForKey("UserAlreadyAuthenticated"));
	}
}
