/*
 * Reads the reply to a user-authentication request and reports to AuthorizationCallbackDelegate
 * the body's Text field, if any, as an error message, together with the HTTP status. Unlike the
 * MainJSONParser-based handlers, it parses the body for every status and calls
 * authenticateUserCallback once at the end of parse.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.JSONParser;
import com.altario.access.webservice.s2g.callback.AuthorizationCallbackDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AuthenticateUserParser extends JSONParser {

	private static final String TEXT_TAG = "Text";
	private static final String CODE_TAG = "Code";

	private AuthorizationCallbackDelegate delegate;

	/**
	 * Stays null unless the body has a non-null Text, so a null message with the status means no
	 * error text was found.
	 */
	private ErrorMessage errorMessage;

	public AuthenticateUserParser(AuthorizationCallbackDelegate delegate) {

		this.delegate = delegate;
	}

	public void handleResponse(HttpResponse httpResponse) throws IOException {
		responseCode = httpResponse.getStatusLine().getStatusCode();
		try {
			this.parse(httpResponse);
		} catch (JSONException e) {
			connectionFailed();
			e.printStackTrace();
		}
	}

	public void parse(HttpResponse httpResponse) throws JSONException, IOException {
		JSONArray baseArray = null;
		JSONObject baseObject = null;
		// The response body may be either a JSON array or a single JSON object
		Object jsonRaw = new JSONTokener(read(httpResponse.getEntity().getContent())).nextValue();
		if (jsonRaw instanceof JSONArray)
			baseArray = (JSONArray) jsonRaw;
		else if (jsonRaw instanceof JSONObject)
			baseObject = (JSONObject) jsonRaw;
		// From an array only the first element's Text is used; an empty array, or a body that is
		// neither array nor object, leaves the message null.
		if (baseArray != null && baseArray.length() > 0) {
			JSONObject baseArrayObject = baseArray.getJSONObject(0);
			if (baseArrayObject.has(TEXT_TAG) && !baseArrayObject.isNull(TEXT_TAG)) {
				errorMessage = new ErrorMessage();
				errorMessage.setText(baseArrayObject.getString(TEXT_TAG));
			}
		} else if (baseObject != null) {
			if (baseObject.has(TEXT_TAG) && !baseObject.isNull(TEXT_TAG)) {
				errorMessage = new ErrorMessage();
				errorMessage.setText(baseObject.getString(TEXT_TAG));
			}
		}

		delegate.authenticateUserCallback(errorMessage, responseCode);
	}

	public void connectionFailed() {
		// A body that is not valid JSON ends here with a null message and the real status.
		delegate.authenticateUserCallback(null, responseCode);
	}

}
