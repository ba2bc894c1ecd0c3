package com.altario.CircularLibrary.s2g.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.activities.P2GSlideMain;

/**
 * The hidden screen reached from About: a local page with the application name and version.
 */
public class EasterEgg extends P2GSlideMain {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView titleTextView = (TextView) findViewById(R.id.title_bar_title_text);
		titleTextView.setText(R.string.aboutScreen_title);

		String page = "<html><body><h2>" + TextUtils.htmlEncode(getString(R.string.retailerConfig_appDisplayName)) + "</h2><p>"
				+ TextUtils.htmlEncode(getString(R.string.aboutScreen_versionLabel_text) + " "
						+ ConfigurationManager.getInstance().getRetailerConfigValueForKey("VersionNumber")) + "</p></body></html>";
		WebView webView = (WebView) findViewById(R.id.easter_egg_web_view);
		webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.s2g_easter_egg;
	}
}
