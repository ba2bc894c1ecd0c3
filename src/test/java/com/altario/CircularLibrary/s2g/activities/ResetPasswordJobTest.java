/*
 * Drives the forgot-password screen reached from the sign-in benefit dialog. A malformed address
 * is turned away on the device with no server call, an unknown one is reported by the server, and
 * a known one succeeds, which clears the field. Back then returns to SignIn.
 */
package com.altario.CircularLibrary.s2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J22: SignIn "Forgot password" → ResetPassword → the server's forgot-password call → the result alert.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordJobTest {

	@Test
	public void resetPasswordTellsAKnownFromAnUnknownEmail() {
		Host host = new Host();
		host.launch();
		Activity signIn = host.click(Host.dialog().findViewById(R.id.benefit_sign_in_btn));
		Activity reset = host.click(signIn.findViewById(R.id.signin_screen_forgot_password));
		EditText email = (EditText) reset.findViewById(R.id.forgot_password_screen_email_edit_text);

		// Comparing against this stamp proves the malformed address never reached the server.
		long lastCall = host.server.lastCall();
		email.setText("shopper@");
		host.click(reset.findViewById(R.id.forgot_password_submit_button));
		assertTrue(host.texts().contains(reset.getString(R.string.message_emailInvalid)));
		assertEquals(lastCall, host.server.lastCall());
		// android.R.id.button1 is the dialog's positive button.
		host.click(Host.dialog().findViewById(android.R.id.button1));

		email.setText("nobody@example.com");
		host.click(reset.findViewById(R.id.forgot_password_submit_button));
		assertTrue(host.texts().contains(reset.getString(R.string.message_recoverEmailNotFound)));
		host.click(Host.dialog().findViewById(android.R.id.button1));

		// Surrounding spaces on a known address still lead to success.
		email.setText(" shopper@example.com ");
		host.click(reset.findViewById(R.id.forgot_password_submit_button));
		assertTrue(host.texts().contains(reset.getString(R.string.recovery_successAlert_message)));
		host.click(Host.dialog().findViewById(android.R.id.button1));
		assertEquals("", email.getText().toString());
		assertTrue(host.back() instanceof SignIn);
	}
}
