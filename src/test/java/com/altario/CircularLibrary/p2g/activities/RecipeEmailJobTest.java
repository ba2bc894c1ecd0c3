/*
 * Checks e-mailing a recipe from its details screen, where the list-management button reads "Email
 * recipe". A signed-out tap asks to sign in, and after SignIn the EmailList screen opens naming
 * the recipe. An address with nothing after the "@" is refused with an alert, which is dismissed
 * before a full address is sent and confirmed. After the send, no broadcast receiver whose class
 * belongs to EmailList may remain registered with the application.
 */
package com.altario.CircularLibrary.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Job J13: e-mail a recipe; a signed-out user is asked to sign in first. */
@RunWith(RobolectricTestRunner.class)
public class RecipeEmailJobTest {

	@Test
	public void emailARecipeAfterSigningIn() {
		Host host = RecipesJobsTest.launch();
		Activity a = RecipesJobsTest.openRecipe(host, "Main Dishes", "Chicken", "Lemon Chicken");
		// The recipe screen reuses sl_manage_list_button, so only its label tells this action
		// apart.
		assertEquals("Email recipe", ((Button) a.findViewById(R.id.sl_manage_list_button)).getText().toString());
		host.click(a.findViewById(R.id.sl_manage_list_button));
		assertTrue(host.texts().contains("Sign in to e-mail this recipe."));
		host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		a = RecipesJobsTest.submitSignIn(host);
		assertTrue(a instanceof EmailList);
		assertTrue(host.texts().contains("Lemon Chicken"));

		((EditText) a.findViewById(R.id.email_list_to)).setText("friend@");
		host.click(a.findViewById(R.id.email_list_send_button));
		assertTrue(host.texts().contains("Please enter a valid e-mail address."));
		// The error alert is closed so the second send is tapped on EmailList itself, not under an
		// open dialog.
		host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		((EditText) a.findViewById(R.id.email_list_to)).setText("friend@example.com");
		host.click(a.findViewById(R.id.email_list_send_button));
		assertTrue(host.texts().contains("The e-mail was sent."));
		// the screen no longer listens for a send's result
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Classes are matched by name prefix, so nested or anonymous receivers such as
			// EmailList$1 are caught as well.
			assertFalse(w.broadcastReceiver.getClass().getName().startsWith(EmailList.class.getName()));
		}
	}
}
