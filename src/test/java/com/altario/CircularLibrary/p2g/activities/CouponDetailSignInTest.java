package com.altario.CircularLibrary.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10 from a coupon's page (a class of its own: it needs a signed-out first start). */
@RunWith(RobolectricTestRunner.class)
public class CouponDetailSignInTest {

	@Test
	public void loadFromTheCouponPageAfterSignIn() throws IOException {
		Host host = new Host();
		host.launch();
		host.click(Host.dialog().findViewById(R.id.benefit_cancel));
		Activity a = host.click(Host.row(host.current(), MenuEnum.COUPONS_ITEM));
		a = host.click(((ListView) a.findViewById(R.id.listView)).getChildAt(1));
		host.click(a.findViewById(R.id.pager).findViewById(R.id.coupon_detail_load_button));
		a = CouponJobsTest.signIn(host, host.click(((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE)));
		// Back on the page, the coupons are fetched again, nothing is left spinning over it, and the load that waited is on the card.
		assertTrue(a instanceof CouponsDetail);
		assertNull(Host.dialog());
		assertEquals("Taken", CouponLoadJobTest.stateOnCard(host, "602"));
	}
}
