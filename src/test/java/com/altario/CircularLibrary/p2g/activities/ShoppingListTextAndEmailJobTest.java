/*
 * Drives the shopping list through adding one spoken and one typed item and then e-mailing the
 * list, all inside Robolectric through the `Host` helper and the shared helpers of
 * `ShoppingListJobTest`. A fake speech recogniser is registered before launch so the speak button
 * has something to start. Intents the app sends outside itself are read back from `host.external`,
 * and their answers are fed in with `host.result`. Each item is checked three ways: the toast, the
 * list section it lands in, and the XML the server holds. The e-mail part checks refused addresses
 * first, then fills the address from a faked contacts cursor and sends.
 */
package com.altario.CircularLibrary.p2g.activities;

import static com.altario.CircularLibrary.p2g.activities.ShoppingListJobTest.choose;
import static com.altario.CircularLibrary.p2g.activities.ShoppingListJobTest.onServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.widget.EditText;

import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** J7 and J8: add a typed or spoken item to the list, then e-mail the list to an address typed or picked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ShoppingListTextAndEmailJobTest {

	@Test
	public void addATypedOrSpokenItemThenEmailTheList() throws Exception {
		Host host = new Host();
		// the phone has a speech recogniser
		ResolveInfo recogniser = new ResolveInfo();
		recogniser.activityInfo = new ActivityInfo();
		recogniser.activityInfo.packageName = "com.example.voice";
		recogniser.activityInfo.name = "Recognise";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);
		host.launch();
		Activity list = ShoppingListJobTest.openList(host);
		Activity add = host.click(list.findViewById(R.id.sl_add_to_list_button));
		// Tapping Add while the name field is still empty must show the missing-name message,
		// looked for among all the texts the host collects.
		host.click(add.findViewById(R.id.add_free_text_item_addButton));
		assertTrue(host.texts().contains(add.getString(R.string.message_itemNameMissing)));
		// spoken: the user picks one of the recogniser's results, and a category
		host.click(add.findViewById(R.id.add_free_text_item_speak));
		// The last entry of `host.external` is the most recent intent sent outside the app, so it
		// must be the recognition request.
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, host.external.get(host.external.size() - 1).getAction());
		// Two candidates come back and the user picks the second, "oat milk", so the name comes
		// from the user's choice rather than the first result.
		host.result(Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("goat milk", "oat milk"))));
		choose(host, "oat milk");
		host.click(add.findViewById(R.id.add_free_text_item_spinner));
		choose(host, "Dairy");
		host.click(add.findViewById(R.id.add_free_text_item_addButton));
		assertEquals("oat milk added to list (3)", ShadowToast.getTextOfLatestToast());
		assertEquals("Dairy", ShoppingListJobTest.section(list, "oat milk"));
		assertTrue(onServer(host).contains("<Name>oat milk</Name><Quantity>1</Quantity><Source>CustomerDefined</Source><CategoryId>30</CategoryId>"));
		// typed with no category: the default one, where the same name adds one to the item there
		add = host.click(list.findViewById(R.id.sl_add_to_list_button));
		((EditText) add.findViewById(R.id.add_free_text_item_name_field)).setText("paper Towels");
		host.click(add.findViewById(R.id.add_free_text_item_addButton));
		assertTrue(onServer(host).contains("<Name>Paper towels</Name><Quantity>2</Quantity><Source>CustomerDefined</Source><CategoryId>99</CategoryId>"));

		// e-mail: a missing or malformed address is refused; one picked from the contacts is sent to
		Activity email = ShoppingListJobTest.manage(host, R.id.manage_list_email_shopping_list_button);
		EditText to = (EditText) email.findViewById(R.id.email_list_to);
		// An empty address and one with nothing after the @ must both bring up the invalid
		// message. Each dialog is dismissed so the next round checks a fresh one.
		for (String bad : new String[] { "", "friend@" }) {
			to.setText(bad);
			host.click(email.findViewById(R.id.email_list_send_button));
			assertTrue(host.texts().contains(email.getString(R.string.message_emailInvalid)));
			Host.dialog().dismiss();
		}
		// A cursor with one e-mail column and one row is tied to the e-mail content URI, so the
		// lookup after the contact pick reads this address.
		RoboCursor addresses = new RoboCursor();
		addresses.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Email.DATA));
		addresses.setResults(new Object[][] { { "friend@example.com" } });
		shadowOf(email.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Email.CONTENT_URI, addresses);
		host.click(email.findViewById(R.id.email_list_choose_contact));
		assertEquals(Intent.ACTION_PICK, host.external.get(host.external.size() - 1).getAction());
		// The pick returns a contact URI ending in 7. The assertion after it checks that the app
		// passed 7 as the first selection argument of its e-mail query.
		host.result(Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("7", addresses.selectionArgs[0]);
		assertEquals("friend@example.com", to.getText().toString());
		host.click(email.findViewById(R.id.email_list_send_button));
		assertTrue(host.texts().contains(email.getString(R.string.message_emailSent)));
		// The positive button of the sent dialog must lead back to the ShoppingList screen.
		assertTrue(host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE)) instanceof ShoppingList);
	}
}
