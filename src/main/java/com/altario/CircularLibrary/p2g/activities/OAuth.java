/*
 * Runs the OAuth 2 authorization-code flow inside a full-screen WebView. onCreate builds the
 * WebView and calls requestUser, and only after UserManager broadcasts that the user was loaded
 * does startOauthProcess register the token receivers and load the authorization page. When the
 * page redirects to the configured redirect URI with a code, a worker thread exchanges the code
 * for tokens and hands them to UserManager, whose done or error broadcast hides the dialog and, on
 * success, moves to the next screen. Each receiver is created once, and each pair unregisters
 * itself on its first broadcast.
 */
package com.altario.CircularLibrary.p2g.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.UserManager;
import com.altario.CircularLibrary.util.ActivityUtil;

import net.smartam.leeloo.client.OAuthClient;
import net.smartam.leeloo.client.URLConnectionClient;
import net.smartam.leeloo.client.request.OAuthClientRequest;
import net.smartam.leeloo.client.response.OAuthAccessTokenResponse;
import net.smartam.leeloo.common.exception.OAuthProblemException;
import net.smartam.leeloo.common.exception.OAuthSystemException;
import net.smartam.leeloo.common.message.types.GrantType;

public class OAuth extends P2GSlideMain {

	private WebView webview;

	/**
	 * A single error receiver is registered against four filters, so no connection, bad request,
	 * no content and missing account all end the wait the same way.
	 */
	private BroadcastReceiver getUserSuccessReceiver;
	private IntentFilter getUserSuccessFilter;
	private BroadcastReceiver getUserErrorReceiver;
	private IntentFilter getUserNoConnectionFilter;
	private IntentFilter getUserBadRequestFilter;
	private IntentFilter getUserNoContentFilter;
	private IntentFilter getUserNotFoundFilter;

	/**
	 * Registered in startOauthProcess, before the authorization page loads, and fired by the
	 * UserManager call at the end of obtainAndSendTokens.
	 */
	private BroadcastReceiver OAuthTokensSuccessReceiver;
	private IntentFilter OAuthTokensSuccessFilter;
	private BroadcastReceiver OAuthTokensErrorReceiver;
	private IntentFilter OAuthTokensErrorFilter;

	@Override
	protected int getLayoutResourceId() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, which decides from isScrollable() whether to inflate the stub
		// layout.
		scrollable = false;
		super.onCreate(savedInstanceState);

		// The dialog stays up until a page finishes loading, the user load fails or one of the
		// token receivers hides it.
		ActivityUtil.showProgressDialog(OAuth.this);

		webview = new WebView(OAuth.this);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVisibility(View.VISIBLE);
		// The WebView is the whole content: this screen is not scrollable, so the layout from
		// getLayoutResourceId is never used.
		setContentView(webview);

		webview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// The authorization redirect carries the code as a query parameter
				if (url.contains("?code=")){
					Uri uri = Uri.parse(url);
					// A "?code=" in some other page's URL starts no exchange; the URL must match
					// the configured redirect's scheme, host, port and path.
					if (isRedirectUri(uri)) {
						final String code = uri.getQueryParameter("code");
						// The exchange is a blocking HTTP request, which the device refuses on the
						// main thread.
						new Thread(new Runnable() {
							public void run() {
								obtainAndSendTokens(code);
							}
						}).start();
					}
				}

				// The default WebViewClient returns false, so the WebView still follows every URL,
				// the redirect included.
				return super.shouldOverrideUrlLoading(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favIcon) {
				ActivityUtil.showProgressDialog(OAuth.this);
			}

			public void onPageFinished(WebView view, String url) {
				ActivityUtil.hideProgressDialog(OAuth.this);
			}
		});

		// Authorization starts only after the user has been loaded, from the success receiver in
		// requestUser.
		requestUser();
	}

	private void requestUser() {
		if (getUserSuccessReceiver == null) {
			getUserSuccessReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Both receivers go on the first broadcast, so a later user notification
					// cannot start the OAuth process a second time.
					ActivityUtil.unregisterBroadcastReceiver(context, getUserSuccessReceiver);
					ActivityUtil.unregisterBroadcastReceiver(context, getUserErrorReceiver);

					startOauthProcess();
				}
			};
		}
		if (getUserSuccessFilter == null) {
			getUserSuccessFilter = new IntentFilter(BusinessConstants.NTF_USM_GET_DONE);
		}
		if (getUserErrorReceiver == null) {
			getUserErrorReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					ActivityUtil.unregisterBroadcastReceiver(context, getUserSuccessReceiver);
					ActivityUtil.unregisterBroadcastReceiver(context, getUserErrorReceiver);
					ActivityUtil.hideProgressDialog(OAuth.this);
				}
			};
		}
		if (getUserNoConnectionFilter == null) {
			getUserNoConnectionFilter = new IntentFilter(BusinessConstants.NTF_USM_NO_CONNECTION);
		}
		if (getUserBadRequestFilter == null) {
			getUserBadRequestFilter = new IntentFilter(BusinessConstants.NTF_USM_BAD_REQUEST);
		}
		if (getUserNoContentFilter == null) {
			getUserNoContentFilter = new IntentFilter(BusinessConstants.NTF_USM_NO_CONTENT);
		}
		if (getUserNotFoundFilter == null) {
			getUserNotFoundFilter = new IntentFilter(BusinessConstants.NTF_USM_ACCOUNT_DOES_NOT_EXIST);
		}
		// Receivers are registered before getUser, so a notification sent during or right after
		// the call still finds them.
		registerReceiver(getUserSuccessReceiver, getUserSuccessFilter);
		registerReceiver(getUserErrorReceiver, getUserNoConnectionFilter);
		registerReceiver(getUserErrorReceiver, getUserBadRequestFilter);
		registerReceiver(getUserErrorReceiver, getUserNoContentFilter);
		registerReceiver(getUserErrorReceiver, getUserNotFoundFilter);

		UserManager.getInstance().getUser();
	}

	// Authenticate, obtain and send tokens
	private void startOauthProcess() {

		//Register and define receivers for MW call
		if (OAuthTokensSuccessReceiver == null) {
			OAuthTokensSuccessReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					ActivityUtil.unregisterBroadcastReceiver(OAuth.this, OAuthTokensSuccessReceiver);
					ActivityUtil.unregisterBroadcastReceiver(context, OAuthTokensErrorReceiver);

					ActivityUtil.hideProgressDialog(OAuth.this);
					// Token sending succeeded, so the flow ends by leaving this screen.
					ActivityUtil.navigate(OAuth.this, FlyBuys.class, true);
				}
			};
		}
		if (OAuthTokensSuccessFilter == null) {
			OAuthTokensSuccessFilter = new IntentFilter(BusinessConstants.NTF_USM_OAUTH_TOKENS_SENT_DONE);
		}
		if (OAuthTokensErrorReceiver == null) {
			OAuthTokensErrorReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					ActivityUtil.unregisterBroadcastReceiver(context, OAuthTokensSuccessReceiver);
					ActivityUtil.unregisterBroadcastReceiver(context, OAuthTokensErrorReceiver);
					ActivityUtil.hideProgressDialog(OAuth.this);
				}
			};
		}
		if (OAuthTokensErrorFilter == null) {
			OAuthTokensErrorFilter = new IntentFilter(BusinessConstants.NTF_USM_OAUTH_TOKENS_SENT_ERROR);
		}
		registerReceiver(OAuthTokensSuccessReceiver, OAuthTokensSuccessFilter);
		registerReceiver(OAuthTokensErrorReceiver, OAuthTokensErrorFilter);

		obtainAndLoadAuthorizationUrl();
	}


	// Whether the given URI points at the configured OAuth redirect location
	private boolean isRedirectUri(Uri uri) {
		// With no configured redirect nothing matches, and no code is ever exchanged.
		String redirect = ConfigurationManager.getInstance().getAppConfigValueForKey("OAuth2RedirectURL");
		if (redirect == null) {
			return false;
		}
		Uri redirectUri = Uri.parse(redirect);
		return redirectUri.getScheme() != null
				&& redirectUri.getScheme().equalsIgnoreCase(uri.getScheme())
				&& redirectUri.getHost() != null
				&& redirectUri.getHost().equalsIgnoreCase(uri.getHost())
				&& redirectUri.getPort() == uri.getPort()
				&& TextUtils.equals(redirectUri.getPath(), uri.getPath());
	}

	//Authentication
	private void obtainAndLoadAuthorizationUrl() {

		OAuthClientRequest request;
		try {
			// The redirect URI sent here is the same config value that isRedirectUri compares and
			// that the token request repeats, which keeps the three in step.
			request = OAuthClientRequest.authorizationLocation(ConfigurationManager.getInstance().getStateConfigValueForKey("OAuthAuthorizationUrl"))
					.setClientId(ConfigurationManager.getInstance().getStateConfigValueForKey("OAuthApplicationId"))
					.setResponseType("code")
					.setRedirectURI(ConfigurationManager.getInstance().getAppConfigValueForKey("OAuth2RedirectURL"))
					.setScope("public")
					.buildQueryMessage();

			// The server's redirect back with the code is caught in shouldOverrideUrlLoading.
			webview.loadUrl(request.getLocationUri());
		} catch (OAuthSystemException e) {
			e.printStackTrace();
		}
	}

	//Tokens obtaining and sending
	private void obtainAndSendTokens(String code) {

		OAuthClientRequest request;
		try {
			request = OAuthClientRequest.tokenLocation(ConfigurationManager.getInstance().getStateConfigValueForKey("OAuthTokenRequestUrl"))
					.setGrantType(GrantType.AUTHORIZATION_CODE)
					.setClientId(ConfigurationManager.getInstance().getStateConfigValueForKey("OAuthApplicationId"))
					.setClientSecret(ConfigurationManager.getInstance().getStateConfigValueForKey("OAuthSecret"))
					.setRedirectURI(ConfigurationManager.getInstance().getAppConfigValueForKey("OAuth2RedirectURL"))
					.setCode(code)
					.buildBodyMessage();

			OAuthClient oAuthClient = new OAuthClient(new URLConnectionClient());

			try {
				// Blocking network call to the token URL.
				OAuthAccessTokenResponse response = oAuthClient.accessToken(request);

				UserManager.getInstance().sendOAuthTokens(response.getAccessToken(), response.getExpiresIn(), response.getRefreshToken());

			} catch (OAuthProblemException e) {
				e.printStackTrace();
			}

		} catch (OAuthSystemException e) {
			e.printStackTrace();
		}
	}
}
