package com.altario.CircularLibrary.s2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.activities.Featured;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J20: sign in from the first-run benefit dialog, with the form's checks and the server's refusal on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

	@Test
	public void signInRefusesBadInputThenSignsInAndKeepsTheUser() {
		Host host = new Host();
		host.launch();
		Activity signIn = host.click(Host.dialog().findViewById(R.id.benefit_sign_in_btn));
		EditText email = (EditText) signIn.findViewById(R.id.signin_email_address);
		EditText password = (EditText) signIn.findViewById(R.id.signin_password);
		View submit = signIn.findViewById(R.id.signin_screen_submit_button);

		// The form's own checks: the e-mail first, then the password; nothing is sent.
		long lastCall = host.server.lastCall();
		email.setText("shopper@example");
		password.setText("password1");
		host.click(submit);
		assertEquals(signIn.getString(R.string.message_emailInvalid), String.valueOf(email.getError()));
		email.setText("shopper@example.com");
		password.setText("pass");
		host.click(submit);
		assertEquals(signIn.getString(R.string.message_passwordInvalid), String.valueOf(password.getError()));
		assertEquals(lastCall, host.server.lastCall());

		// A wrong password: the server refuses, the alert says so and OK clears the password.
		password.setText("password2");
		host.click(submit);
		assertTrue(host.texts().contains(signIn.getString(R.string.message_accountNotFound)));
		host.click(Host.dialog().findViewById(android.R.id.button1));
		assertEquals("", password.getText().toString());

		password.setText("password1");
		Activity home = host.click(submit);
		assertTrue(home instanceof Featured);
		assertNull(Host.dialog());
		assertFalse(host.texts().contains(home.getString(R.string.sign_in_message_benefit_statement_sign_in)));
		// The user, the preferred store, the list and the online-shopping sign-in are kept.
		ConfigurationManager config = ConfigurationManager.getInstance();
		assertEquals(host.server.accounts.find("shopper@example.com").guid, config.getStateConfigValueForKey("UserGuid"));
		assertEquals("shopper@example.com", config.getStateConfigValueForKey("UserEmail"));
		assertEquals("Sam", config.getStateConfigValueForKey("UserFirstName"));
		assertEquals("400012345678", config.getStateConfigValueForKey("UserFSN"));
		assertEquals("101", config.getStateConfigValueForKey("StoreId"));
		assertFalse(config.getStateConfigValueForKey("ShoppingListId").isEmpty());
		assertEquals("true", config.getStateConfigValueForKey("UserAlreadyAuthenticated"));
		assertFalse(home.getSharedPreferences("authorization.token.preferences", Context.MODE_PRIVATE)
				.getString("authorization.token", "").isEmpty());
	}
}
