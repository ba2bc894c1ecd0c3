/*
 * Reports the outcome of a password reset to a UserCallbackDelegate using only the HTTP status
 * code. The class reads the status line itself and parse ignores the body. Every path, including a
 * JSONException, therefore ends in a single resetPasswordCallback carrying that code.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.JSONParser;
import com.altario.access.webservice.s2g.callback.UserCallbackDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;

/**
 * ResetPasswordParser is called when the user resets their password.
 */
public class ResetPasswordParser extends JSONParser {
	
	private UserCallbackDelegate delegate;
	
	public ResetPasswordParser(UserCallbackDelegate delegate){
		
		this.delegate = delegate;
	}

	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		responseCode = response.getStatusLine().getStatusCode();
		
		try {
			parse(response);
		} catch (JSONException e) {
			connectionFailed();
			e.printStackTrace();
		}
	}

	@Override
	protected void parse(HttpResponse response) throws JSONException, IOException {
		delegate.resetPasswordCallback(responseCode);
	}

	@Override
	public void connectionFailed() {
		delegate.resetPasswordCallback(responseCode);
	}

}
