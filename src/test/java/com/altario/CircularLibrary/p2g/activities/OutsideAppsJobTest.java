package com.altario.CircularLibrary.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job J18: the menu rows that hand over to other apps: Foursquare, pharmacy, review, tell a friend. */
@RunWith(RobolectricTestRunner.class)
public class OutsideAppsJobTest {

	@Test
	public void outsideRowsHandTheirIntentsToTheDevice() {
		Host host = new Host();
		host.launch();
		host.click(Host.dialog().findViewById(R.id.benefit_cancel));
		// None of these apps is installed: their store pages open.
		assertEquals("market://details?id=com.joelapenna.foursquared", opened(host, MenuEnum.FOURSQUARE_ITEM).getDataString());
		assertEquals("market://details?id=com.example.pharmacy", opened(host, MenuEnum.PHARMACY_ITEM).getDataString());
		assertEquals("market://details?id=" + host.current().getPackageName(), opened(host, MenuEnum.WRITE_A_REVIEW).getDataString());
		Intent mail = opened(host, MenuEnum.TELL_FRIEND);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Try the Grocery Circular app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(host.server.base() + "content/appstore"));
		// On a phone with no market app, the review row falls back to the store's web page, which the browser opens.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertEquals("http://play.google.com/store/apps/details?id=" + host.current().getPackageName(), opened(host, MenuEnum.WRITE_A_REVIEW).getDataString());
	}

	/** Taps the menu row and returns the one intent that went to the device. */
	private static Intent opened(Host host, MenuEnum row) {
		int before = host.external.size();
		host.click(Host.row(host.current(), row));
		assertEquals(before + 1, host.external.size());
		return host.external.get(before);
	}
}
