/*
 * Parses the reply to an authorization-token request. handleResponse lets MainJSONParser set
 * responseCode, then sends 201 and 400/404/500 replies through parse. parse either collects Token
 * and Secret into a map or reports the inherited errorMessage. The three flags are stored at
 * construction and passed unchanged to every getAuthorizationTokenCallback call.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.AuthorizationCallbackDelegate;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationParser extends MainJSONParser {

	private static final String TOKEN_TAG = "Token";
	private static final String SECRET_TAG = "Secret";

	private boolean isFirstApplicationStart;
	private boolean isFromSignIn;
	private boolean isFromRegistration;

	private AuthorizationCallbackDelegate delegate;

	public AuthorizationParser(AuthorizationCallbackDelegate delegate, boolean isFirstApplicationStart, boolean isFromSignIn,
			boolean isFromRegistration) {
		super(delegate);
		this.delegate = delegate;
		this.isFromSignIn = isFromSignIn;
		this.isFromRegistration = isFromRegistration;
		this.isFirstApplicationStart = isFirstApplicationStart;
	}

	public void handleResponse(HttpResponse httpResponse) throws IOException {
		super.handleResponse(httpResponse);
		if (responseCode == 201) {
			try {
				this.parse(httpResponse);
			} catch (JSONException e) {
				// Reported with -1: a 201 would make the delegate read tokens from a null map.
				responseCode = -1;
				connectionFailed();
				e.printStackTrace();
			}
		} else if (responseCode == 400 || responseCode == 404 || responseCode == 500) {
			try {
				this.parse(httpResponse);
			} catch (JSONException e) {
				connectionFailed();
				e.printStackTrace();
			}
		} else if (responseCode != 403) {
			// Other statuses except 403 get a null map and a null message without the body being
			// read.
			delegate.getAuthorizationTokenCallback(null, isFirstApplicationStart, isFromSignIn, isFromRegistration, null, responseCode);
		}
	}

	public void parse(HttpResponse httpResponse) throws JSONException, IOException {
		super.handleResponse(httpResponse);
		if (responseCode == 201) {

			JSONObject baseObject = new JSONObject(read(httpResponse.getEntity().getContent()));
			// Token and Secret are stored under authorization_token and authorization_secret; a
			// missing key is left out, so the map can be empty while the status is 201.
			HashMap<String, String> authorizations = new HashMap<String, String>();

			if (baseObject.has(TOKEN_TAG))
				authorizations.put("authorization_token", baseObject.getString(TOKEN_TAG));
			if (baseObject.has(SECRET_TAG))
				authorizations.put("authorization_secret", baseObject.getString(SECRET_TAG));
			delegate.getAuthorizationTokenCallback(authorizations, isFirstApplicationStart, isFromSignIn, isFromRegistration, null,
					responseCode);
		} else if (responseCode != 403)
			delegate.getAuthorizationTokenCallback(null, isFirstApplicationStart, isFromSignIn, isFromRegistration, errorMessage,
					responseCode);
	}

	public void connectionFailed() {
		// On a 201 reply that failed JSON parsing, responseCode has already been set to -1 when
		// this runs.
		delegate.getAuthorizationTokenCallback(null, this.isFirstApplicationStart, this.isFromSignIn, this.isFromRegistration, null,
				responseCode);
	}

}
