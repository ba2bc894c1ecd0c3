/*
 * Drives the app through a Host from launch to the About screen, where it checks the listed texts,
 * that each link button starts an outside intent aimed at a path on the host's server, and that
 * the title opens the hidden screen only after the two hidden buttons are tapped in the right
 * order.
 */
package com.altario.CircularLibrary.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.s2g.activities.EasterEgg;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Job J19: the About screen, its links and its hidden sequence. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

	@Test
	public void aboutShowsTheVersionOpensLinksAndHidesTheEasterEgg() {
		Host host = new Host();
		host.launch();
		// The launch is expected to show a dialog, so this dismisses it before the menu can be
		// reached.
		host.click(Host.dialog().findViewById(R.id.benefit_cancel));
		Activity a = host.click(Host.row(host.current(), MenuEnum.ABOUT_ITEM));
		assertTrue(host.texts().containsAll(Arrays.asList("Version 1.0", "Visit our website", "Privacy policy", "Coupon policy")));
		host.click(a.findViewById(R.id.about_screen_chain_website_button));
		// The last entry of host.external is the most recent outside intent, here the one the
		// website button started.
		assertEquals(host.server.base() + "content/chainwebsite", host.external.get(host.external.size() - 1).getDataString());
		host.click(a.findViewById(R.id.aboutCouponsPrivacyPolicy));
		assertEquals(host.server.base() + "content/couponpolicy", host.external.get(host.external.size() - 1).getDataString());

		// The second button counts only after the first; then the title opens the hidden screen.
		host.click(a.findViewById(R.id.about_screen_easter_egg_btn2));
		host.click(a.findViewById(R.id.about_screen_easter_egg_btn1));
		// Tapped second then first, the buttons leave the title tap on About.
		assertTrue(host.click(a.findViewById(R.id.title_bar_title_text)) instanceof About);
		host.click(a.findViewById(R.id.about_screen_easter_egg_btn1));
		host.click(a.findViewById(R.id.about_screen_easter_egg_btn2));
		// First then second, the same title tap now opens EasterEgg.
		assertTrue(host.click(a.findViewById(R.id.title_bar_title_text)) instanceof EasterEgg);
	}
}
