/*
 * Reads cart comments from a web-service reply and hands them to getCartCommentsCallback.
 * handleResponse sends 200, 400, 404 and 500 through parse, gives 403 no callback from this class,
 * and reports other codes with nulls. A JSONException during parsing falls back to
 * connectionFailed.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.CartCallbackDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class CartCommentsParser extends MainJSONParser {

	private CartCallbackDelegate delegate;
	private static final String COMMENTS = "Comments";

	public CartCommentsParser(CartCallbackDelegate delegate) {
		super(delegate);
		this.delegate = delegate;
	}

	@Override
	public void handleResponse(HttpResponse httpResponse) throws IOException {
		super.handleResponse(httpResponse);

		if (responseCode == 200) {
			try {
				parse(httpResponse);
			} catch (JSONException e) {
				connectionFailed();
				e.printStackTrace();
			}
		} else if (responseCode == 400 || responseCode == 404
				|| responseCode == 500) {
			try {
				parse(httpResponse);
			} catch (JSONException e) {
				connectionFailed();
				e.printStackTrace();
			}
		} else if (responseCode != 403) {
			delegate.getCartCommentsCallback(null, null, responseCode);

		}

	}

	@Override
	public void parse(HttpResponse httpResponse) throws JSONException,IOException {
		super.parse(httpResponse);
		if (responseCode == 200) {
			JSONObject baseObject = new JSONObject(read(httpResponse.getEntity().getContent()));
			// Starts as an empty string, so a 200 reply without Comments still delivers "" rather
			// than null; nulls appear only on the failure paths.
			String comments = "";
			if (baseObject.has(COMMENTS)) {
				comments = baseObject.getString(COMMENTS);
			}
			delegate.getCartCommentsCallback(comments, errorMessage, responseCode);
		} else if (responseCode != 403) {
			// The 400, 404 and 500 replies that handleResponse sends here pass the inherited
			// errorMessage with no comments.
			delegate.getCartCommentsCallback(null, errorMessage, responseCode);
		}
	}

	@Override
	public void connectionFailed() {
		delegate.getCartCommentsCallback(null, null, responseCode);

	}

}
