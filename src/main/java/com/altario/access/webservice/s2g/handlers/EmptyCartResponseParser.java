/*
 * Reports the outcome of emptying the cart through emptyCartCallback, with a message and the
 * inherited responseCode. Only 400, 404 and 500 go through parse to pick up errorMessage. Every
 * other code except 403, including any success code, is reported with a null message, and 403 gets
 * no callback here.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.CartCallbackDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public class EmptyCartResponseParser extends MainJSONParser  {
	
	private CartCallbackDelegate delegate;
	
	public EmptyCartResponseParser(CartCallbackDelegate dl){
		super(dl);
		this.delegate = dl;
	}
	
	
	@Override
	public void handleResponse(HttpResponse httpResponse) throws IOException {
		super.handleResponse(httpResponse);
		if (responseCode == 400 ||
			responseCode == 404 ||
			responseCode == 500){
			try {
				parse(httpResponse);
			} catch (JSONException e) {
				connectionFailed();
				e.printStackTrace();
			}
		} else if(responseCode !=403){
			delegate.emptyCartCallback(null, responseCode);
		}
		
	}
	
	@Override
	public void parse(HttpResponse httpResponse) throws JSONException,
			IOException {
		super.parse(httpResponse);
		
		if(responseCode !=403){
			delegate.emptyCartCallback(errorMessage, responseCode);
		}
			
	}

	@Override
	public void connectionFailed() {
		delegate.emptyCartCallback(null, responseCode);
	}

}
