package com.altario.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.activities.Featured;
import com.altario.CircularLibrary.p2g.activities.Launch;
import com.altario.CircularLibrary.p2g.business.LogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J1 (start, remote config, update nag and its store link, kill switch) and J2 (the P2G home), from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobTest {

	@Test
	public void startReachesHomeWithTheServersConfigThenNagsAndStops() throws Exception {
		Host host = new Host();
		host.server.seed().setProperty("p2g.appconfig.StoreLocatorRadius", "30");

		// a warning stored on an earlier run, its message on two lines, goes out whole at the start, with its event id
		File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs/warning/1");
		stored.getParentFile().mkdirs();
		Files.write(stored.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?><Log><LogData><Message><![CDATA[Search failed\nat StoreLocator]]></Message>"
				+ "<Number><![CDATA[270038]]></Number></LogData></Log>").getBytes(StandardCharsets.UTF_8));
		// one that the server refuses stays for the next start, whatever other logs it takes meanwhile
		File refused = new File(stored.getParentFile().getParentFile(), "info/2");
		refused.getParentFile().mkdirs();
		Files.write(refused.toPath(), "<?xml version=\"1.0\" encoding=\"utf-8\"?><Log><LogData></LogData></Log>".getBytes(StandardCharsets.UTF_8));

		// J1: a first install reaches the home that StartFromHomeScreen=true picks, with the server's config saved
		Activity home = host.launch();
		assertFalse(stored.exists());
		assertTrue(refused.exists());
		assertTrue(host.server.loggedEvents.toString(), host.server.loggedEvents.contains("270038"));
		assertTrue(home instanceof Featured);
		assertEquals("30", ConfigurationManager.getInstance().getAppConfigValueForKey("StoreLocatorRadius"));
		// two live logs out at once: each reply releases its own log's receivers
		long logReceivers = logReceivers();
		LogManager.getInstance().logInfo("Signed in", 270004, new StringBuffer(), 1, new StringBuffer("StartupJobTest"), "true");
		LogManager.getInstance().logInfo("Registered", 270003, new StringBuffer(), 1, new StringBuffer("StartupJobTest"), "true");
		host.settle();
		assertTrue(host.server.loggedEvents.containsAll(java.util.Arrays.asList("270004", "270003")));
		assertEquals(logReceivers, logReceivers());

		// J2: no ad is served, so the carousel's own image shows; the quick menu lists its rows; the benefit dialog shows
		assertEquals(View.GONE, home.findViewById(R.id.ad_view_pager).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.no_ads_image).getVisibility());
		ViewGroup quickMenu = (ViewGroup) home.findViewById(R.id.quick_menu_container);
		assertTrue(host.texts().contains(home.getString(R.string.homeScreen_specials_text)));
		assertTrue(quickMenu.getChildCount() > 0);
		// the nav bar's placeholder buttons carry their words; the hidden search and scan buttons show none
		assertTrue(host.texts().containsAll(java.util.Arrays.asList("Menu", "List")) && !host.texts().contains("Scan"));
		assertNotNull(Host.dialog());
		host.click(Host.dialog().findViewById(R.id.benefit_cancel));
		assertEquals("true", ConfigurationManager.getInstance().getStateConfigValueForKey("SignInAlertShown"));

		// the slide menu opens from the nav bar with the planning rows
		host.click(home.findViewById(R.id.nav_bar_btn_slide));
		assertEquals(View.VISIBLE, home.findViewById(R.id.slide_transparent_view).getVisibility());
		assertTrue(home.findViewById(R.id.menu_content_side_slide_layout).getScrollX() != 0);
		assertTrue(host.texts().contains(home.getString(R.string.aboutScreen_title)));

		// the chain publishes a newer version: the next start nags, OK goes on to the home without the benefit dialog
		host.server.seed().setProperty("p2g.appconfig.LatestVersion", "2.0");
		Activity launch = host.launch();
		assertTrue(launch instanceof Launch);
		AlertDialog nag = (AlertDialog) Host.dialog();
		assertEquals(home.getString(R.string.message_appUpdate), ((TextView) nag.findViewById(android.R.id.message)).getText().toString());
		host.click(nag.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(host.current() instanceof Featured);
		assertNull(Host.dialog());

		// the chain retires the app: the next start shows its message and goes nowhere
		host.server.seed().setProperty("p2g.appconfig.DisableAppDelete", "This app is no longer supported.");
		launch = host.launch();
		AlertDialog stop = (AlertDialog) Host.dialog();
		assertEquals("This app is no longer supported.", ((TextView) stop.findViewById(android.R.id.message)).getText().toString());
		assertFalse(stop.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		assertTrue(host.current() instanceof Launch);

		// back in service, the nag's Update opens the store's page of this app (the manifest's package), then the app ends
		host.server.seed().setProperty("p2g.appconfig.DisableAppDelete", "");
		launch = host.launch();
		nag = (AlertDialog) Host.dialog();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			host.click(nag.getButton(AlertDialog.BUTTON_NEGATIVE));
			fail("the app goes on");
		} catch (SecurityException ended) {
			assertEquals("exit 0", ended.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals("market://details?id=com.altario.WeisMarketsCircular", shadowOf(launch.getApplication()).getNextStartedActivity().getDataString());
	}

	private static long logReceivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.getBroadcastReceiver().getClass().getName().startsWith(LogManager.class.getName())).count();
	}
}
