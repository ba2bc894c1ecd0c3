package com.altario.CircularLibrary.p2g.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;

import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularLibrary.R;
import com.altario.host.Host;
import com.altario.host.RealTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job J16: from the slide menu, the points provider's OAuth sign-in, the tokens sent to the user service, the FlyBuys tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class FlyBuysJobTest {

	@Test
	public void oauthThenTransactionsAndPointsExpiringWithinThreeMonths() throws Exception {
		Host host = RecipesJobsTest.launch();
		host.server.accounts.find("shopper@example.com").rewards = "1,4";
		RecipesJobsTest.signIn(host);

		// while the profile can't be had (its email changed elsewhere), the screen drops its spinner
		host.server.accounts.find("shopper@example.com").email = "moved@example.com";
		host.click(Host.row(host.current(), MenuEnum.FLYBUYS_ITEM));
		assertNull(Host.dialog());
		host.server.accounts.find("shopper@example.com").email = "shopper@example.com";
		host.back();

		// the slide menu's Flybuys row opens the provider's page, which, loaded as the device's web view would, hands
		// its code back through the redirect
		Activity a = host.click(Host.row(host.current(), MenuEnum.FLYBUYS_ITEM));
		assertTrue(a instanceof OAuth);
		// the device refuses the app a connection on the main thread
		final ProxySelector network = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				for (StackTraceElement frame : new Throwable().getStackTrace()) {
					String cls = frame.getClassName();
					if (Looper.getMainLooper().isCurrentThread() && cls.startsWith("com.altario.")
							&& !cls.startsWith("com.altario.host.") && !cls.startsWith(FlyBuysJobTest.class.getName())) {
						throw new NetworkOnMainThreadException();
					}
				}
				return network.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			a = host.loadPage((WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
		} finally {
			ProxySelector.setDefault(network);
		}
		assertNotNull(host.server.accounts.find("shopper@example.com").accessToken);
		assertTrue(a instanceof FlyBuys);
		assertTrue(host.texts().containsAll(Arrays.asList("Flybuys", "Redeem points at the pump", "Main Street", "120", "Riverside", "80", "50")));

		// 200 points expire in 60 days and are listed; the 50 bonus points expire in 200 days and are not
		TabHost tabs = (TabHost) a.findViewById(R.id.flybuys_tabHost);
		host.click(tabs.getTabWidget().getChildTabViewAt(1));
		List<String> expiring = new ArrayList<String>();
		RecipesJobsTest.collect(a.findViewById(R.id.expiring_points), expiring);
		assertTrue(expiring.toString(), expiring.contains("200"));
		assertFalse(expiring.toString(), expiring.contains("50"));
	}
}
