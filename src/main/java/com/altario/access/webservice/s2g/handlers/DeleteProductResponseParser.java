/*
 * Reports the outcome of deleting one product from the cart through deleteCallback. Every callback
 * passes back the Product given to the constructor, so the caller can tell which item the result
 * belongs to.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.Product;
import com.altario.access.webservice.s2g.callback.CartCallbackDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public class DeleteProductResponseParser extends MainJSONParser {
	
	private CartCallbackDelegate delegate;
	
	private Product product;
	
	public DeleteProductResponseParser(CartCallbackDelegate dl, Product p){
		super(dl);
		this.delegate = dl;
		this.product = p;
	}
	
	
	@Override
	public void handleResponse(HttpResponse httpResponse) throws IOException {
		super.handleResponse(httpResponse);
		// There is no success branch. Only 400, 404 and 500 reach parse to pick up errorMessage,
		// while every other code except 403, including 200, gets a null message.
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
			delegate.deleteCallback(this.product, null, responseCode);
		}
		
	}
	
	@Override
	public void parse(HttpResponse httpResponse) throws JSONException,
			IOException {
		super.parse(httpResponse);
		
		// parse reads no body of its own; it only forwards errorMessage with the stored product.
		if(responseCode !=403){
			delegate.deleteCallback(this.product, errorMessage, responseCode);
		}
		
	}

	@Override
	public void connectionFailed() {
		delegate.deleteCallback(this.product, null, responseCode);
	}

}
