/*
 * Shows one social or blog page in a JavaScript-enabled WebView, taking the URL from app config
 * according to the BrowserEnum passed in the "browser.Page" extra. A progress dialog is shown in
 * onCreate and again when each page starts, and it is hidden when a page finishes. The back key
 * first steps back through the WebView history. When no history is left, back handling either
 * navigates to Featured or scrolls the side slide layout.
 */
package com.altario.CircularLibrary.p2g.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altario.CircularData.p2g.data.BrowserEnum;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.GAUtils;

public class Browser extends P2GSlideMain {
	
	WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		findViewById(R.id.title_bar).setVisibility(View.GONE);
		
		webView = (WebView)findViewById(R.id.browser_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		ActivityUtil.showProgressDialog(Browser.this);
		
		// With no extra, nothing is loaded and no WebViewClient is installed.
		BrowserEnum screen = (BrowserEnum)getIntent().getSerializableExtra("browser.Page");
		
		if(screen != null){
			// Of these pages, only Twitter and Facebook are also recorded as page views in
			// analytics.
			switch (screen) {
			case TWITTER_ITEM:
				webView.loadUrl(ConfigurationManager.getInstance().getAppConfigValueForKey("MediaTwitterURL"));
				GAUtils.trackPage("/general/twitter/");
				break;
			case FACEBOOK_ITEM:
				webView.loadUrl(ConfigurationManager.getInstance().getAppConfigValueForKey("MediaFacebookURL"));
				GAUtils.trackPage("/general/facebook/");
				break;
			
			case INSTAGRAM_ITEM:
				webView.loadUrl(ConfigurationManager.getInstance().getAppConfigValueForKey("MediaInstagramURL"));
				break;
				
			case PINTEREST_ITEM:
				webView.loadUrl(ConfigurationManager.getInstance().getAppConfigValueForKey("MediaPinterestURL"));
				break;
			
			case YOUTUBE_ITEM:
				webView.loadUrl(ConfigurationManager.getInstance().getAppConfigValueForKey("MediaYouTubeURL"));
				break;
			
			case MARKET_MIXX:
				webView.loadUrl(ConfigurationManager.getInstance().getAppConfigValueForKey("MediaBlogURL"));
				break;
				
			default:
				break;
			}
			
			// Shows the progress dialog at each page start and hides it through onPageFinished for
			// pages loaded in this WebView.
			webView.setWebViewClient(new ProgressWebViewClient());
			
		}
		
	}
	
	private class ProgressWebViewClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			ActivityUtil.showProgressDialog(Browser.this);
		}
		@Override
		public void onPageFinished(WebView view, String url)
		{
			ActivityUtil.hideProgressDialog(Browser.this);
		}
	}
	
	protected int getLayoutResourceId() {
		return R.layout.p2g_browser_webview;
	}

	@Override
	public void onBackPressed() {
		// When isSliderOpened is true, the screen navigates to Featured with slide animations;
		// otherwise the side layout is scrolled.
		if (isSliderOpened)
			ActivityUtil.navigate(this, Featured.class, true, R.anim.slide_out_right,R.anim.slide_in_left, true);
		else
			sideSlideLayout.scroll();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Returning true consumes the key, so the activity stays on this screen while web history
	    // remains.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	        }
	    return super.onKeyDown(keyCode, event);
	}
}
