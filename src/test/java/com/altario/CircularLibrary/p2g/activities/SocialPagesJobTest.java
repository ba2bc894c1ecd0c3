/*
 * Checks that each social or blog row of the menu opens the Browser screen, and that its web view
 * last loaded the server base, then "content/media/", then that row's page name.
 */
package com.altario.CircularLibrary.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job J17: each social or blog row of the menu opens its configured page in the Browser screen. */
@RunWith(RobolectricTestRunner.class)
public class SocialPagesJobTest {

	@Test
	public void socialRowsOpenTheirPages() {
		Host host = new Host();
		host.launch();
		// The welcome dialog is closed with its cancel button first, so the menu rows of the
		// launched screen can be tapped.
		host.click(Host.dialog().findViewById(R.id.benefit_cancel));
		MenuEnum[] rows = { MenuEnum.FACEBOOK_LIKE_ITEM, MenuEnum.TWITTER_ITEM, MenuEnum.INSTAGRAM_ITEM, MenuEnum.PINTEREST_ITEM,
				MenuEnum.YOUTUBE_ITEM, MenuEnum.BLOG_ITEM };
		// Kept parallel to `rows`: the page at index i is the one expected for row i.
		String[] pages = { "facebook", "twitter", "instagram", "pinterest", "youtube", "blog" };
		for (int i = 0; i < rows.length; i++) {
			Activity a = host.click(Host.row(host.current(), rows[i]));
			assertTrue(a instanceof Browser);
			assertEquals(host.server.base() + "content/media/" + pages[i], shadowOf((WebView) a.findViewById(R.id.browser_webview)).getLastLoadedUrl());
		}
	}
}
