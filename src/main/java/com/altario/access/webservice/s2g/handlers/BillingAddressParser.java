/*
 * Handles the reply to saving a checkout billing address and reports errorMessage with the status
 * through putCheckoutBillingAddressCallback. Success is 204, so no success body is mapped. 204 and
 * 400/404/500 both run the inherited parse and then report, while handleResponse and parse do not
 * report a 403.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.CheckoutCallbackDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public class BillingAddressParser extends MainJSONParser {

	private static final String TEXT_TAG = "Text";
	private static final String CODE_TAG = "Code";

	private CheckoutCallbackDelegate delegate;

	public BillingAddressParser(CheckoutCallbackDelegate delegate) {
		super(delegate);
		this.delegate = delegate;
	}

	public void handleResponse(HttpResponse httpResponse) throws IOException {
		super.handleResponse(httpResponse);
		if (responseCode == 204) {
			try {
				this.parse(httpResponse);
			} catch (JSONException e) {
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
		} else if (responseCode != 403)
			delegate.putCheckoutBillingAddressCallback(null, responseCode);
	}

	public void parse(HttpResponse httpResponse) throws JSONException, IOException {
		super.parse(httpResponse);
		if (responseCode != 403)
			delegate.putCheckoutBillingAddressCallback(errorMessage, responseCode);
	}

	public void connectionFailed() {
		// A JSON failure is reported with a null message and the status being handled, e.g. 204.
		delegate.putCheckoutBillingAddressCallback(null, responseCode);
	}

}
