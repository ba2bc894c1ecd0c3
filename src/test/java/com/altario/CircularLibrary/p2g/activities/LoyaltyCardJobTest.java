/*
 * Drives the loyalty-card menu row as a signed-out user would. The row first shows a sign-in
 * prompt, whose positive button leads to SignIn. Submitting the seed user's credentials lands on
 * FsnBarcode, which must show the card number and a barcode image, and the BarcodeManager
 * singleton must report a kept image. Going back and opening the row again must show the card
 * without a second sign-in.
 */
package com.altario.CircularLibrary.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.p2g.business.BarcodeManager;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job J14: the loyalty card's number and barcode; a signed-out user is asked to sign in first. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyCardJobTest {

	@Test
	public void cardShowsNumberAndBarcodeAfterSigningIn() {
		Host host = RecipesJobsTest.launch();
		host.click(Host.row(host.current(), MenuEnum.TY_CARD_ITEM));
		assertTrue(host.texts().contains("Sign in to see your loyalty card."));
		host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		Activity a = RecipesJobsTest.submitSignIn(host);
		// The activity's toString is the failure message, so a wrong landing screen is named in
		// the report.
		assertTrue(a.toString(), a instanceof FsnBarcode);
		assertTrue(host.texts().contains("400012345678"));
		ImageView barcode = (ImageView) a.findViewById(R.id.fsn_barcode_screen_barcode_image);
		assertEquals(View.VISIBLE, barcode.getVisibility());
		// The cast fails unless the image is a BitmapDrawable, and the width pins the drawn
		// barcode at 300 pixels.
		assertEquals(300, ((BitmapDrawable) barcode.getDrawable()).getBitmap().getWidth());
		assertTrue(BarcodeManager.getInstance().barcodeImageExists());

		// Back opens the menu; the card opens again from the kept image.
		host.back();
		// The second opening uses the same Host, so the sign-in from the first pass still holds.
		a = host.click(Host.row(host.current(), MenuEnum.TY_CARD_ITEM));
		assertTrue(a instanceof FsnBarcode);
		assertTrue(((ImageView) a.findViewById(R.id.fsn_barcode_screen_barcode_image)).getDrawable() instanceof BitmapDrawable);
	}
}
