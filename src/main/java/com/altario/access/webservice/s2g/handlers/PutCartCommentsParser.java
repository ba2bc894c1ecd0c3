/*
 * Handles the response to a cart comments update and reports only an optional error message and
 * the status code through putCartCommentsCallback. No success body is read. A 400, 404 or 500 goes
 * through parse, which passes the inherited errorMessage. A 403 gets no callback, and every other
 * code, 200 included, reports a null message.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.CartCallbackDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public class PutCartCommentsParser  extends MainJSONParser{
	
	private CartCallbackDelegate delegate;
	
	public PutCartCommentsParser(CartCallbackDelegate delegate){
		super(delegate);
		this.delegate = delegate;
	}

	/*
	 * (non-Javadoc)
	 * @see com.altario.access.webservice.s2g.handlers.MainJSONParser#handleResponse(org.apache.http.HttpResponse)
	 */
	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		super.handleResponse(response);
		if(responseCode == 400 || responseCode == 404 || responseCode == 500){
			try {
				parse(response);
			} catch (JSONException e) {
				// A JSONException on the error path still yields one callback, with a null message
				// and the unchanged code.
				connectionFailed();
				e.printStackTrace();
			}
		}else if(responseCode != 403){
			delegate.putCartCommentsCallback(null, responseCode);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.altario.access.webservice.s2g.handlers.MainJSONParser#parse(org.apache.http.HttpResponse)
	 */
	@Override
	public void parse(HttpResponse response) throws JSONException, IOException {
		super.parse(response);
		if(responseCode != 403){
			delegate.putCartCommentsCallback(errorMessage, responseCode);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.altario.access.webservice.s2g.handlers.MainJSONParser#connectionFailed()
	 */
	@Override
	public void connectionFailed() {
		delegate.putCartCommentsCallback(null, responseCode);
	}

}
