/*
 * Turns the reply to a cancel-order request into a call of cancelOrderCallBack on the delegate.
 * handleResponse picks a branch from the inherited responseCode: 204, 409, 400, 404 and 500 go
 * through parse, 403 gets no callback from this class, and any other code is reported at once. A
 * JSONException while parsing is routed to connectionFailed, which reports nulls with the same
 * code.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.OrderCallbackDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CancelOrderParser parses the responses returned from the cancel order call.
 * 
 */
public class CancelOrderParser extends MainJSONParser {
	
	private OrderCallbackDelegate delegate;
	/**
	 * Holds the last Text value read from a 204 or 409 body. It stays on the instance, so a later
	 * call on the same parser starts from that value.
	 */
	private String message;

	private static final String TEXT_TAG = "Text";

	public CancelOrderParser(OrderCallbackDelegate delegate) {
		super(delegate);
		this.delegate = delegate;
	}

	@Override
	public void handleResponse(HttpResponse httpResponse) throws IOException {

		super.handleResponse(httpResponse);

		if (responseCode == 204 || responseCode == 409) {

			try {
				parse(httpResponse);
			} catch (JSONException e) {
				connectionFailed();
				e.printStackTrace();
			}

		} else if (responseCode == 400 || responseCode == 404
				|| responseCode == 500) {

			/*
			 * contains messages
			 */
			try {
				parse(httpResponse);
			} catch (JSONException e) {
				connectionFailed();
				e.printStackTrace();
			}

		} else if(responseCode != 403){
			// Codes outside the handled set skip the body and pass whatever message already holds,
			// with no error text.
			delegate.cancelOrderCallBack(message, null, responseCode);
		}
	}

	@Override
	public void parse(HttpResponse httpResponse) throws JSONException, IOException {
		super.parse(httpResponse);
		if (responseCode == 204 || responseCode == 409) {
			JSONArray baseArray = new JSONArray(read(httpResponse.getEntity().getContent()));
			for (int i = 0; i < baseArray.length(); i++) {
				JSONObject messageJSONObject = baseArray.getJSONObject(i);
				if (messageJSONObject.has(TEXT_TAG)) {
					// Each element that has Text overwrites message, so
					// [{"Text":"a"},{"Text":"b"}] leaves "b".
					message = messageJSONObject.getString(TEXT_TAG);
				}
			}
			delegate.cancelOrderCallBack(message, errorMessage, responseCode);
		} else if(responseCode != 403){
				delegate.cancelOrderCallBack(message, errorMessage, responseCode);
		}
	}
	
	@Override
	public void connectionFailed(){
		delegate.cancelOrderCallBack(null, null, responseCode);
	}
}
