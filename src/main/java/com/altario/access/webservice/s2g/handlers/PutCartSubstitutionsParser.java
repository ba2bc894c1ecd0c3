/*
 * Reports the outcome of a cart substitutions update through putCartSubstitutionsCallback as a
 * message plus a status code, and never reads a success body. handleResponse sends 400, 404 and
 * 500 through parse, which forwards the inherited errorMessage. A 403 produces no callback, and
 * any other code, such as 200 or 204, reports a null message.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.CartCallbackDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public class PutCartSubstitutionsParser extends MainJSONParser {
	
	private CartCallbackDelegate delegate;
	
	public PutCartSubstitutionsParser(CartCallbackDelegate delegate){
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
				connectionFailed();
				e.printStackTrace();
			}
		}else if(responseCode != 403){
			delegate.putCartSubstitutionsCallback(null, responseCode);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.altario.access.webservice.s2g.handlers.MainJSONParser#parse(org.apache.http.HttpResponse)
	 */
	@Override
	public void parse(HttpResponse response) throws JSONException, IOException {
		super.parse(response);
		// parse runs only for the error codes, so this passes the errorMessage present after the
		// base parse; a 403 stays silent.
		if(responseCode != 403){
			delegate.putCartSubstitutionsCallback(errorMessage, responseCode);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.altario.access.webservice.s2g.handlers.MainJSONParser#connectionFailed()
	 */
	@Override
	public void connectionFailed() {
		delegate.putCartSubstitutionsCallback(null, responseCode);
	}

}
